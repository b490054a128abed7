/*
 * Stand-in for the game engine's receiving end of the SDK's results (the cocos2d-x C++ game that
 * libsakasho's sendToPlatform hands each answer to). The sakasho native stand-in calls
 * platformResult for the success form and platformError for the error form; this class records
 * what arrives so an example or a test can read it.
 * The libIndyCppLib stand-in hands WebViewController's native callbacks (link click, close, load
 * error) here too.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public final class EngineRecorder {
    /** One answer that reached the engine. */
    public static final class Result {
        public final int handle;
        public final int status;
        public final String body;
        /** true for the success form of sendToPlatform, false for the error form. */
        public final boolean success;

        Result(int handle, int status, String body, boolean success) {
            this.handle = handle;
            this.status = status;
            this.body = body;
            this.success = success;
        }
    }

    private static final List<Result> RESULTS = new ArrayList<>();

    private EngineRecorder() {
    }

    /** Called by libsakasho's sendToPlatform(handle, body): status is 200. */
    public static synchronized void platformResult(int handle, int status, String body) {
        record(new Result(handle, status, body, true));
    }

    /** Called by libsakasho's sendToPlatform(handle, responseCode, body). */
    public static synchronized void platformError(int handle, int status, String body) {
        record(new Result(handle, status, body, false));
    }

    private static void record(Result result) {
        RESULTS.add(result);
        EngineRecorder.class.notifyAll();
    }

    public static synchronized List<Result> results() {
        return new ArrayList<>(RESULTS);
    }

    public static synchronized void clear() {
        RESULTS.clear();
        LINKS.clear();
        WEB_VIEW_ERRORS.clear();
        webViewCloses = 0;
        allowLinks = true;
    }

    /** The first result on the handle, waiting up to timeoutMs for it; null if none came. */
    public static synchronized Result await(int handle, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Result r : RESULTS) {
                if (r.handle == handle) {
                    return r;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            EngineRecorder.class.wait(left);
        }
    }

    // WebViewController's native callbacks, received by the libIndyCppLib stand-in.

    /** The engine's answer to a link click: true lets the web view load the link. Tests may set it. */
    public static volatile boolean allowLinks = true;
    private static final List<String[]> LINKS = new ArrayList<>();
    private static final List<Integer> WEB_VIEW_ERRORS = new ArrayList<>();
    private static int webViewCloses;

    public static synchronized boolean linkClicked(String schema, String url) {
        LINKS.add(new String[] {schema, url});
        return allowLinks;
    }

    public static synchronized void webViewClosed() {
        webViewCloses++;
    }

    public static synchronized void webViewError(int code) {
        WEB_VIEW_ERRORS.add(code);
    }

    /** Each link click as {schema, url}. */
    public static synchronized List<String[]> linkClicks() {
        return new ArrayList<>(LINKS);
    }

    public static synchronized int webViewCloses() {
        return webViewCloses;
    }

    public static synchronized List<Integer> webViewErrors() {
        return new ArrayList<>(WEB_VIEW_ERRORS);
    }
}
