/*
 * Keeps the SDK's process-wide static state. initialize stores the activity and game id and
 * starts, once, an "sakasho" and a "unity" HandlerThread and a cached worker pool. It then reads
 * the server base URL from the manifest meta-data and sets up SakashoRequest with device data and
 * a user agent. finish quits the threads and nulls the handlers, so a later initialize starts
 * fresh ones. Tasks reach the threads through runOn, which runs them inline or posts them. Getters
 * that use the stored activity, and the post methods, need initialize first.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.MobageLogin;
import unnamed.SakashoLogger;

/**
 * The SDK's state and threads: the SDK thread that requests and results are posted to, the
 * "Unity" thread that results are handed on, workers, request ids, preferences and settings.
 */
public final class SakashoSystem {
    /** The manifest meta-data that holds the game server's base URL. */
    public static final String SERVER_BASE_URL_KEY = "jp.obtarel.sakasho.SERVER_BASE_URL";
    private static final String PREFS_NAME = "jp.obtarel.sakasho";

    private static Activity activity;
    private static String gameId;
    /**
     * When set, overrides gameId in getConnectingGameId; finish clears it.
     */
    private static String activeGameId;
    private static JSONObject deviceData;
    private static boolean mobage;
    private static SakashoLogger logger;

    private static Handler sdkHandler;
    private static Handler unityHandler;
    private static ExecutorService workers;

    /**
     * Two separate counters: requestIds numbers API calls handed to the engine, reqids numbers
     * server requests. Both hand out 1 first and are not reset by finish.
     */
    private static final AtomicInteger requestIds = new AtomicInteger();
    private static final AtomicInteger reqids = new AtomicInteger();
    /**
     * Synchronized so that cancellation and the check can come from different threads.
     */
    private static final Set<Integer> cancelledCalls = Collections.synchronizedSet(new HashSet<Integer>());

    private SakashoSystem() {}

    public static boolean initialize(Activity activity, String gameId, String gameKey, int platform, String introductionURL, String redirectFromPayment) {
        // The activity and gameId are stored and the threads started before the URL check, so a
        // false return still leaves them set.
        SakashoSystem.activity = activity;
        SakashoSystem.gameId = gameId;
        startThreads();

        Bundle metaData = activity.getApplicationInfo().metaData;
        String baseUrl = metaData != null ? metaData.getString(SERVER_BASE_URL_KEY) : null;
        if (baseUrl == null) {
            // Records the calling place when a logger is set, then reports failure to the engine.
            log();
            return false;
        }
        deviceData = DeviceInfo.buildDeviceInfo(activity);
        // Gives, for example, "Sakasho/Android (<release>; <model>) <package>/<app_ver>"; app_ver
        // comes from optString, so it is empty when the device data lacks it.
        String ua = "Sakasho/Android (" + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
                + activity.getPackageName() + "/" + deviceData.optString("app_ver");
        SakashoRequest.initialize(activity, gameId, ua, deviceData, baseUrl, null);
        return true;
    }

    public static void initializeMobage(int mobageAppId, String gameId, String consumerKey, String consumerSecret, Activity activity) {
        mobage = true;
        MobageLogin.initialize(activity, mobageAppId, gameId, consumerKey, consumerSecret);
    }

    /**
     * The null check under the class lock makes repeated initialize calls reuse the running
     * threads instead of starting more.
     */
    private static synchronized void startThreads() {
        if (sdkHandler == null) {
            HandlerThread sdk = new HandlerThread("sakasho");
            sdk.start();
            sdkHandler = new Handler(sdk.getLooper());
            HandlerThread unity = new HandlerThread("unity");
            unity.start();
            unityHandler = new Handler(unity.getLooper());
            workers = Executors.newCachedThreadPool();
        }
    }

    /** Stops the SDK's threads and forgets the session and the NG-word validator. */
    public static synchronized void finish() {
        if (sdkHandler != null) {
            // quitSafely lets messages already due run before each looper ends; nulling the
            // handlers lets the next startThreads create new threads.
            sdkHandler.getLooper().quitSafely();
            unityHandler.getLooper().quitSafely();
            workers.shutdown();
            sdkHandler = null;
            unityHandler = null;
        }
        SakashoNgWords.finish();
        // Cancelled ids are dropped, and since requestIds keeps counting, an old cancelled id
        // cannot match a new call.
        cancelledCalls.clear();
        mobage = false;
        activeGameId = null;
        activity = null;
    }

    public static void pause() {
        if (mobage) {
            MobageLogin.onPause();
        }
    }

    public static void resume() {
        if (mobage) {
            MobageLogin.onResume();
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity.getApplicationContext();
    }

    /**
     * Defaults to queued, so the task always goes through the SDK thread's queue, even from that
     * thread.
     */
    public static void post(Runnable task) {
        post(task, true);
    }

    /** Runs the task on the SDK thread; queued says whether it is queued even when already there. */
    public static void post(Runnable task, boolean queued) {
        runOn(sdkHandler, task, queued, 0L);
    }

    public static void runOnUnityThread(Runnable task, boolean queued) {
        runOn(unityHandler, task, queued, 0L);
    }

    public static void runOnUnityThreadDelayed(Runnable task, boolean queued, long delayMillis) {
        runOn(unityHandler, task, queued, delayMillis);
    }

    public static boolean isOnUnity() {
        Handler h = unityHandler;
        // Reads the handler once into a local so a concurrent finish cannot null it between the
        // check and the use.
        return h != null && h.getLooper() == Looper.myLooper();
    }

    public static void runOnWorkerThread(Runnable task) {
        workers.execute(task);
    }

    private static void runOn(Handler handler, Runnable task, boolean queued, long delayMillis) {
        // Runs inline only when not queued, with no delay and already on the handler's looper. For
        // example, post(task, false) runs at once on the SDK thread but is posted from the main
        // thread. A null handler, before initialize or after finish, throws NullPointerException.
        if (!queued && delayMillis == 0L && handler.getLooper() == Looper.myLooper()) {
            task.run();
        } else {
            handler.postDelayed(task, delayMillis);
        }
    }

    /** The id of a new tracked API call, handed back to the engine. */
    public static int getNextRequestId() {
        return requestIds.incrementAndGet();
    }

    /** The reqid of a new request to the game server. */
    public static int nextRequestId() {
        return reqids.incrementAndGet();
    }

    /** The result of a cancelled call does not reach its callback. */
    public static void cancelApiCall(int requestId) {
        cancelledCalls.add(requestId);
    }

    public static boolean isCancelled(int requestId) {
        // Id 0 is never treated as cancelled; getNextRequestId never hands out 0, since it starts
        // at 1.
        return requestId != 0 && cancelledCalls.contains(requestId);
    }

    public static void setActiveGameId(String gameId) {
        activeGameId = gameId;
    }

    public static String getConnectingGameId() {
        return activeGameId != null ? activeGameId : gameId;
    }

    /** Hands the new session id to the native library; null when the session is cleared. */
    public static void setSessionId(String sessionId) {
        SakashoLogin.updateSessionId(sessionId);
    }

    public static JSONObject getDeviceData() {
        return deviceData;
    }

    private static SharedPreferences prefs() {
        // Uses the stored activity, so the preference methods need initialize first and fail after
        // finish.
        return activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        // commit writes to storage before returning.
        prefs().edit().putString(key, value).commit();
    }

    /** Whether the value stored under key holds the given text. */
    public static boolean contains(String text, String key) {
        String value = getString(key);
        // A plain substring test: a stored "a,bb" contains "b" just as "a,b,c" does.
        return value != null && value.contains(text);
    }

    public static boolean dependsOnMobage() {
        return mobage;
    }

    public static boolean isDebugBuild() {
        // False before initialize and after finish, since the activity is null then.
        return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setLogger(SakashoLogger newLogger) {
        logger = newLogger;
    }

    /** Debug log: with a logger set, notes the calling place. */
    public static void log() {
        trace();
    }

    public static void logSystemError() {
        trace();
    }

    public static void onLoadLibraryFailed() {
        trace();
    }

    private static void trace() {
        SakashoLogger l = logger;
        if (l != null) {
            // Frame 2 skips trace and the public method that called it, giving the place that
            // called log, logSystemError or onLoadLibraryFailed. This holds only while trace is
            // called exactly one level below those methods.
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            l.log(caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }

    public static boolean isDebug() {
        return logger != null;
    }

    public static boolean isDebugEnabled() {
        return logger != null;
    }

    public static boolean isLogging() {
        return logger != null;
    }
}
