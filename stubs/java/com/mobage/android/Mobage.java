/*
 * Stand-in for the Mobage SDK's sign-in (com.mobage.android.Mobage), which is not rebuilt here: only
 * the members MobageLogin calls. There is no Mobage server and no dialog: signing in signs in the
 * one local user of the app (its user id is made at the first sign-in and kept while the process
 * lives) and hands on a fresh session token; the dialog flags have no screen to act on. A silent
 * sign-in succeeds only while the user is signed in; logout signs the user out.
 */
package com.mobage.android;

import android.app.Activity;

import java.util.UUID;

public final class Mobage {
    private Mobage() {}

    /** Told the outcome of a sign-in. */
    public interface LoginListener {
        void onLoginComplete(String userId, String token);

        /** The user is not signed in and a silent sign-in cannot sign in. */
        void onLoginRequired();
    }

    private static int appId;
    private static String userId;
    private static String token;

    public static synchronized void initialize(Activity activity, int appId, String gameId, String consumerKey, String consumerSecret) {
        Mobage.appId = appId;
    }

    /** The SDK hides its dialogs while the activity is paused; the stand-in shows none. */
    public static void onPause() {}

    public static void onResume() {}

    /** Shows the sign-in dialog (skipped for a known user with autoSkip) and signs the user in. */
    public static void login(boolean autoSkip, boolean showResultScreen, LoginListener listener) {
        String u;
        String t;
        synchronized (Mobage.class) {
            if (appId == 0) {
                throw new IllegalStateException("Mobage is not initialized");
            }
            if (userId == null) {
                userId = String.valueOf(appId) + "-" + UUID.randomUUID();
            }
            token = UUID.randomUUID().toString();
            u = userId;
            t = token;
        }
        listener.onLoginComplete(u, t);
    }

    /** Signs in without a dialog: only a user who is still signed in completes. */
    public static void checkLoginStatus(LoginListener listener) {
        String u;
        String t;
        synchronized (Mobage.class) {
            u = userId;
            t = token;
        }
        if (t == null) {
            listener.onLoginRequired();
        } else {
            listener.onLoginComplete(u, t);
        }
    }

    public static synchronized boolean isLoggedIn() {
        return token != null;
    }

    public static synchronized void logout() {
        token = null;
    }
}
