/*
 * Stand-in for the Adjust SDK's entry point (com.adjust.sdk.e under the SDK's short names: a(config)
 * starts it, b() on resume, c() on pause; not served by any registry). Tracks nothing: it records
 * the config it was started with and whether the app is resumed, so an example or a test can read it.
 */
package com.adjust.sdk;

public final class e {
    public static g config;
    public static boolean resumed;

    private e() {
    }

    /** Starts the SDK with the config. */
    public static synchronized void a(g config) {
        e.config = config;
    }

    /** The app came to the foreground. */
    public static synchronized void b() {
        resumed = true;
    }

    /** The app went to the background. */
    public static synchronized void c() {
        resumed = false;
    }
}
