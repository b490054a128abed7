/*
 * Stand-in for the engine library's app check class (org.cocos2dx.lib.a, shipped obfuscated in the
 * cocos2d-x Java lib, not rebuilt here).
 * b(Context): the app's signing signature, read from the package manager.
 * a(Context): the engine's check. Its rule is not known here, so this stand-in answers a
 * plain false (the check does not hold) unless a test sets ANSWER.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class a {
    /** The stand-in answer of a(Context). */
    public static volatile boolean ANSWER = false;

    private a() {
    }

    public static boolean a(Context context) {
        return ANSWER;
    }

    /** The app's first signing signature as hex characters, or null if the package has none. */
    public static String b(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? null : signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
