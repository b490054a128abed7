/*
 * Stand-in for the Crittercism crash reporter (com.crittercism.app.Crittercism, not served by any
 * registry). Sends nothing: it records what the app hands it (the app id and config it was
 * started with, the user name) so an example or a test can read it.
 */
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {
    public static String appId;
    public static CrittercismConfig config;
    public static String username;

    private Crittercism() {
    }

    public static synchronized void initialize(Context context, String appId, CrittercismConfig config) {
        Crittercism.appId = appId;
        Crittercism.config = config;
    }

    public static synchronized void setUsername(String username) {
        Crittercism.username = username;
    }
}
