/*
 * Sends launch, resume and analytics events to the ad server, and keeps events that failed to send
 * in a JSON array held in SharedPreferences so they can be sent again later. Launch and resume
 * events go through sendInstallEvent as an "app.fireInstall" call with a response handler.
 * Analytics events are POSTed straight to the analytics URL. enqueueUnsentEvent appends an event
 * to the queue and trims it to the newest maxResendEvents entries. resendQueuedEvents empties the
 * queue and hands its entries to a background ResendTask, which sends each one and waits on a
 * CountDownLatch before posting the collected results to the main looper. The static queue methods
 * are synchronized on the class, so reads and rewrites of the queue do not interleave.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports launch, resume and analytics events to the ad server, and keeps a queue of events that could not be sent
 * so they can be resent later.
 */
public final class AdEventReporter {

    /**
     * Only a weak reference is kept, so the reporter does not keep the context alive; every
     * contextRef.get() call may return null once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Upper bound on queued events, applied by trimResendQueue. Only the newest entries by
     * original client timestamp are kept.
     */
    private static int maxResendEvents = 100;

    /**
     * The launch request's onSuccess passes isShowBrowser from the response's "isLaunchBrowser"
     * field and url from its "trackingUrl" field.
     */
    public static interface LaunchCallback {
        public void onSuccess(boolean isShowBrowser, String url);

        public void onError(AdError error);
    }

    /**
     * Interface for handling the resending of saved events.
     */
    public static interface ResendCallback {
        /**
         * Perform some task with the list of event results received.
         * 
         * @param results
         *            the list of the responses from trying to send saved events
         */
        public void onResult(List<EventResult> results);
    }

    /**
     * Contains the result of sending a specific event.
     */
    public static final class EventResult {
        /**
         * Taken from event.getEventId() when the result is recorded.
         */
        private String eventId;
        /**
         * Null when the event was sent successfully, as in EventTask.recordSuccess.
         */
        AdError error;
        AdEvent event;

        protected EventResult(AdError error, String eventId, AdEvent event) {
            this.error = error;
            this.eventId = eventId;
            this.event = event;
        }
    }

    /**
     * Implemented by ResumeEventTask during resends, and wrapped by ResumeResponseHandler and
     * SendEventCallback for live sends.
     */
    public interface ResumeCallback {
        public void onSuccess();

        public void onFailure(AdError error);
    }

    /**
     * Instantiates a new reporter.
     * 
     * @param context
     *            the android context
     */
    public AdEventReporter(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * Reads the stored queue and returns its length. A missing entry falls back to "[]" and gives
     * 0, and so does malformed JSON, because the exception is caught. Being static synchronized,
     * it shares the class lock with the other queue methods. The lock is reentrant, so
     * trimResendQueue can call it.
     */
    private static synchronized int countResendEvents(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue", Context.MODE_PRIVATE);
        String jsonEventInfo = prefs.getString(
                "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events", "[]");
        int eventCount = 0;
        try {
            JSONArray events = new JSONArray(jsonEventInfo);
            eventCount = events.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventCount;
    }

    /**
     * Appends one wrapped event, {"event": ..., "type": ...}, to the stored JSON array and commits
     * it. The type tag is what ResendTask later dispatches on.
     */
    private static synchronized void enqueueEvent(Context context, AdEvent event) {
        // Note: this method should only ever be used from within this object (i.e. private)

        if (context == null || event == null) {
            SakashoSystem.log();
            return;
        }

        // The wrapper is set to null on any rejected event or JSON failure, and that null is what
        // the object != null check below uses to skip the write.
        JSONObject object = new JSONObject();
        try {
            JSONObject eventObj = new JSONObject();
            event.saveToJson(eventObj);
            object.put("event", eventObj);

            // The order of these checks matters. ResumeEvent is tested before AnalyticsEvent,
            // which sendAnalyticsEvent treats as possibly being a ResumeEvent, so resume events
            // keep the RESUME tag that ResendTask dispatches on.
            if (event instanceof CustomEvent) {
                object.put("type", "CUSTOM");
            } else if (event instanceof ResumeEvent) {
                object.put("type", "RESUME");
            } else if (event instanceof LaunchEvent) {
                SakashoSystem.log();
                // Launch events get no type tag and are never stored, so a resend can never fire a
                // second launch.
                object = null;
            } else if (event instanceof AnalyticsEvent) {
                object.put("type", "ANALYTICS");
            } else {
                object = null;
                SakashoSystem.log();
            }
        } catch (JSONException e) {
            SakashoSystem.log();
            object = null;
        }

        // This is a read-modify-write of the whole array string. The class lock keeps a concurrent
        // enqueue, trim or resend from losing entries between the read and the commit.
        if (object != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue",
                    Context.MODE_PRIVATE);
            String jsonEventInfo = prefs.getString(
                    "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events", "[]");
            try {
                JSONArray events = new JSONArray(jsonEventInfo);
                events.put(object);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events",
                        events.toString());
                // commit() writes synchronously and reports success. Either way the event stays
                // queued only if the write succeeded.
                if (!editor.commit()) {
                    SakashoSystem.log();
                } else {
                    SakashoSystem.log();
                }
            } catch (JSONException e) {
                SakashoSystem.log();
            }
        }
    }

    /**
     * Queue up an event for later sending.
     * 
     * @param context
     *            This is the Callee Context and required to access shared preferences for reading and saving event data. This
     *            is required!
     * @param unsentEvent
     *            This event that will get saved. This is required!
     */
    public static void enqueueUnsentEvent(Context context, AdEvent unsentEvent) {

        // Guard against Null values
        if (context == null || unsentEvent == null) {
            SakashoSystem.log();
            return;
        }

        // Launch events cannot be re-sent
        if (unsentEvent instanceof LaunchEvent) {
            SakashoSystem.log();
            return;
        }

        // The same null and LaunchEvent cases are also guarded inside enqueueEvent. This public
        // entry adds the trimming step after the append.
        enqueueEvent(context, unsentEvent);

        // Keep only the newest events if the queue has grown too large
        trimResendQueue(context);
    }

    /**
     * When the queue holds more than maxResendEvents entries, it rewrites the queue with only the
     * newest maxResendEvents of them. Entries are sorted by original client timestamp and copied
     * from the newest end.
     */
    private static synchronized void trimResendQueue(Context context) {

        if (context == null) {
            return;
        }

        // An unparseable queue counts as 0 here, so it is left untouched rather than rewritten.
        int currentEntries = countResendEvents(context);
        if (currentEntries <= maxResendEvents) {
            return;
        }

        // Our resend queue has too many events, thus we will need to remove some
        SharedPreferences prefs = context.getSharedPreferences(
                "jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue",
                Context.MODE_PRIVATE);
        String jsonEventInfo = prefs.getString(
                "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events", "[]");
        JSONArray events = null;
        try {
            events = new JSONArray(jsonEventInfo);
        } catch (JSONException e) {
            SakashoSystem.log();
        }

        // Entries that are not JSON objects are logged and dropped, so after the rewrite they are
        // gone from the queue.
        List<JSONObject> sortedEvents = new ArrayList<JSONObject>();
        if (events != null) {
            for (int i = 0; i < events.length(); i++) {
                JSONObject event;
                try {
                    event = events.getJSONObject(i);
                    sortedEvents.add(event);
                } catch (JSONException e) {
                    SakashoSystem.log();
                }
            }
            // We got pending events lets sort by timestamp
            Collections.sort(sortedEvents, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject obj1, JSONObject obj2) {
                    // Sorts ascending by getOriginalClientTs of the AdEvent rebuilt from each
                    // entry's "event" object. A pair whose JSON cannot be read compares as equal
                    // (0).
                    int comparison = 0;
                    try {
                        JSONObject event1 = obj1.getJSONObject("event");
                        JSONObject event2 = obj2.getJSONObject("event");

                        // A plain AdEvent is enough here, because only the timestamp is needed for
                        // ordering, whatever the stored type tag is.
                        AdEvent e1 = new AdEvent(event1);
                        AdEvent e2 = new AdEvent(event2);
                        comparison = e1.getOriginalClientTs().compareTo(e2.getOriginalClientTs());
                    } catch (JSONException e) {
                        SakashoSystem.log();
                    }
                    return comparison;
                }
            });
        }

        // The editor is created before the branch, so both paths below replace the queue string in
        // a single commit.
        SharedPreferences.Editor editor = prefs.edit();

        // Save the events at max
        if (sortedEvents.size() > 0) {
            // The copy walks from the last (newest) index downward. Example: 105 sorted entries
            // with maxResendEvents at 100 copies indices 104 down to 5, so the stored array is
            // newest first and the 5 oldest are dropped.
            int start = sortedEvents.size() - 1;
            JSONArray lastEvents = new JSONArray();
            int count = 0;
            // The loop runs exactly maxResendEvents times. It relies on sortedEvents holding at
            // least that many entries, which the count check above established for the stored
            // array.
            while (count < maxResendEvents) {
                lastEvents.put(sortedEvents.get(start));
                start = start - 1;
                count = count + 1;
            }

            editor.putString("jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events",
                    lastEvents.toString());
            if (editor.commit()) {
                SakashoSystem.log();
            } else {
                SakashoSystem.log();
            }
        } else {
            // With nothing usable left after parsing, the queue is reset to an empty array.
            editor.putString("jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events",
                    "[]");
            if (editor.commit()) {
                SakashoSystem.log();
            } else {
                SakashoSystem.log();
            }
        }
    }

    /**
     * Resend queued events.
     * 
     * These are events that were previously queued up. These events will be resent to the server.
     * 
     * @param context
     *            This is the calling Context and required to access the network. Thus, this is required!
     * @param callback
     *            This is the callback to run when events have been sent to the server. This is optional.
     * 
     */
    public static synchronized void resendQueuedEvents(Context context, ResendCallback callback) {
        // It returns early with an empty result list, delivered synchronously on the caller's
        // thread, when there is no context, the queue is empty or unreadable (count 0), or
        // ClientFactory reports no network. The queue is left in place for a later call.
        if (context == null || countResendEvents(context) <= 0
                || !ClientFactory.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onResult(new ArrayList<EventResult>());
            }
            return;
        }

        // It removes "RESEND_EVENTS_KEY" from a separate preferences file, which is not the one
        // the queue is read from below.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue",
                Context.MODE_PRIVATE).edit();
        editor.remove("RESEND_EVENTS_KEY");
        editor.commit();

        SharedPreferences prefs = context.getSharedPreferences(
                "jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue",
                Context.MODE_PRIVATE);
        editor = prefs.edit();

        List<EventResult> results = new ArrayList<EventResult>();

        // The queue is read before it is cleared, so the events parsed here are the only copy once
        // the commit below succeeds.
        String jsonEventInfo = prefs.getString(
                "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events", "[]");
        JSONArray events = null;

        try {
            events = new JSONArray(jsonEventInfo);
        } catch (JSONException e) {
            SakashoSystem.log();
        }

        // Remove all events information from preferences
        editor.putString("jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events", "[]");
        // The queue is emptied before any send starts. Events that then fail with a network error
        // are put back one at a time by EventTask.recordFailure. If this commit fails, nothing is
        // sent and the callback is not called.
        if (!editor.commit()) {
            SakashoSystem.log();
            return;
        }

        // Sending happens on an AsyncTask because ResendTask blocks on a latch until every event
        // has reported back.
        if (events != null && events.length() > 0) {
            AsyncTask<Void, Void, Void> task = new ResendTask(context, events, results, callback);
            task.execute();
        } else {
            if (callback != null) {
                // Even with nothing to send, the callback is posted to the main looper, so the
                // callback runs on the main thread here as it does for ResendTask.
                Handler h = new Handler(context.getMainLooper());
                h.post(new ResendNotifier(callback, results));
            }
        }
    }

    /**
     * The flag defaults to true until LaunchResponseHandler stores false after the first
     * successful launch response.
     */
    static boolean isFirstLaunch(Context context) {
        return context
                .getSharedPreferences(
                        "jp.obtarel.sakasho.core.ad.AdEventReporter.sentLaunchEvents",
                        Context.MODE_PRIVATE).getBoolean("isFirstLaunch", true);
    }

    /**
     * Send a Launch event
     * 
     * @param launchEvent
     *            the launch event to send
     * @param callback
     *            notified with the result
     */
    public void sendLaunchEvent(final LaunchEvent launchEvent, final LaunchCallback callback) {
        // When AdSdk.initialize returns null, onError is called with INTERNAL_ERROR and no request
        // is made.
        if (AdSdk.initialize(contextRef.get()) == null) {
            callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
            return;
        }

        // The request is built only after the advertising id fetch completes, inside onComplete.
        AdvertisingIdHelper.fetchAdvertisingId(contextRef.get(),
                new AdvertisingIdHelper.AdIdCallback() {
                    @Override
                    public void onComplete() {
                        // The check is repeated because onComplete runs later, and
                        // AdSdk.initialize is called again with whatever contextRef holds at that
                        // time.
                        if (AdSdk.initialize(contextRef.get()) == null) {
                            callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                            return;
                        }

                        try {
                            // The first-launch flag is read now and cleared only when a success
                            // response arrives. A launch that fails therefore still counts as a
                            // first launch on the next attempt.
                            sendInstallEvent(isFirstLaunch(contextRef.get()),
                                    launchEvent.buildPayload(contextRef.get()),
                                    new LaunchResponseHandler(contextRef.get(), callback));
                        } catch (JSONException e) {
                            callback.onError(new AdError(AdError.ErrorType.INVALID_REQUEST, e));
                        } catch (SdkException e) {
                            callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR, e));
                        }
                    }
                });
    }

    /**
     * Send a Resume event
     * 
     * @param resumeEvent
     *            the resume event to send
     * @param callback
     *            notified with the result
     */
    public void sendResumeEvent(final ResumeEvent resumeEvent, final ResumeCallback callback) {
        if (AdSdk.initialize(contextRef.get()) == null) {
            callback.onFailure(new AdError(AdError.ErrorType.INTERNAL_ERROR));
            return;
        }

        AdvertisingIdHelper.fetchAdvertisingId(contextRef.get(),
                new AdvertisingIdHelper.AdIdCallback() {
                    @Override
                    public void onComplete() {
                        if (AdSdk.initialize(contextRef.get()) == null) {
                            callback.onFailure(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                            return;
                        }

                        try {
                            // if no timestamp is set, use the current time
                            if (resumeEvent.getOriginalClientTs() == null) {
                                resumeEvent.setOriginalClientTs(System.currentTimeMillis());
                            }

                            // Resume events always send isFirstLaunch as false, and the payload
                            // carries the stored or freshly set original client timestamp. A
                            // resent event therefore keeps the time it first happened.
                            sendInstallEvent(false, resumeEvent
                                    .buildPayload(contextRef.get(), resumeEvent
                                            .getOriginalClientTs()), new ResumeResponseHandler(
                                    callback));
                        } catch (JSONException e) {
                            callback.onFailure(new AdError(AdError.ErrorType.INVALID_REQUEST, e));
                        } catch (SdkException e) {
                            callback.onFailure(new AdError(AdError.ErrorType.INTERNAL_ERROR, e));
                        }
                    }
                });
    }

    /**
     * Launch and resume share this request shape: app id, the "duid" from getDeviceInfo, a fixed
     * device type, the first-launch flag and the event payload under "analytics". The handler
     * receives the outcome of client.send.
     */
    private void sendInstallEvent(boolean isFirstLaunch, JSONObject analytics,
            ApiResponseHandler handler) throws SdkException, JSONException {
        String appId = AdSdk.initialize(contextRef.get()).getAppId();
        String duid = AdSdk.initialize(contextRef.get()).getDeviceInfo();
        ApiConnection client = ClientFactory.createConnection(contextRef.get(), true);

        JSONObject requestJson = new JSONObject();
        requestJson.put("appId", appId);
        requestJson.put("duid", duid);
        requestJson.put("deviceType", "androidNative");
        requestJson.put("isFirstLaunch", isFirstLaunch);
        requestJson.put("analytics", analytics);
        // The connection comes from ClientFactory.createConnection with true as its second
        // argument. The handler passed in decides which callback type is notified.
        client.send("app.fireInstall", requestJson, handler);
    }

    public void sendAnalyticsEvent(final AnalyticsEvent event,
            final ResumeCallback callback) {
        // Resume events take the install path, so a ResumeEvent passed here reaches the server the
        // same way as through sendResumeEvent.
        if (event instanceof ResumeEvent) {
            sendResumeEvent((ResumeEvent) event, callback);
            return;

        } else if (event != null
                && !event.getClass().isAssignableFrom(AnalyticsEvent.class)) {
            // A plain AnalyticsEvent passes this check. An instance of any other AnalyticsEvent
            // subclass, besides ResumeEvent, makes the call throw IllegalArgumentException at
            // once, before any callback.
            throw new IllegalArgumentException("please call proper method: "
                    + event.getClass().getCanonicalName());
        }

        if (AdSdk.initialize(contextRef.get()) == null) {
            callback.onFailure(new AdError(AdError.ErrorType.INTERNAL_ERROR));
            return;
        }
        AdvertisingIdHelper.fetchAdvertisingId(contextRef.get(),
                new AdvertisingIdHelper.AdIdCallback() {
                    @Override
                    public void onComplete() {
                        if (AdSdk.initialize(contextRef.get()) == null) {
                            callback.onFailure(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                            return;
                        }

                        // The timestamp is set only if it is missing, so a queued event being
                        // resent keeps its original time.
                        if (event.getOriginalClientTs() == null) {
                            event.setOriginalClientTs(System.currentTimeMillis());
                        }

                        Context ctx = contextRef.get();
                        ApiClient client = new ApiClient();
                        // Analytics events skip the install API. They go to the analytics URL from
                        // the host config with a trailing "/", through a separate ApiClient.
                        client.baseUrl = AdSdk.initialize(ctx).getHostConfig().getAnalyticsUrl() + "/";

                        try {
                            JSONObject params = event.buildPayload(contextRef.get(),
                                    event.getOriginalClientTs());
                            ApiClient.ApiCallback apiCallback = new SendEventCallback(
                                    AdEventReporter.this, callback);

                            try {
                                ApiRequest request = new ApiRequest();
                                // The whole payload is sent as the string body of a POST.
                                request.setBody(new StringBody(params.toString()));
                                request.setMethod("POST");

                                client.send(request, apiCallback);
                            } catch (UnsupportedEncodingException e) {
                                // An encoding failure is turned into a BAD_REQUEST ApiError and
                                // routed through the same callback, so the caller gets onFailure
                                // rather than an exception.
                                apiCallback.onFailure(new ApiError(HttpStatus.BAD_REQUEST));
                            }
                        } catch (JSONException e) {
                            callback.onFailure(new AdError(AdError.ErrorType.INVALID_REQUEST, e));
                        }

                    }
                });

    }

    /**
     * Adapts ApiResponseHandler results to a ResumeCallback. HTTP errors become SERVER_ERROR with
     * their status code, and any other throwable becomes NETWORK_ERROR. That split decides whether
     * a resent event is queued again.
     */
    static final class ResumeResponseHandler extends ApiResponseHandler {

        protected ResumeCallback callback;

        public ResumeResponseHandler(ResumeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject json) {
            SakashoSystem.log();

            callback.onSuccess();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (error instanceof HttpResponseException) {
                callback.onFailure(new AdError(AdError.ErrorType.SERVER_ERROR,
                        ((HttpResponseException) error).getStatusCode(), error.getMessage()));
            } else {
                callback.onFailure(new AdError(AdError.ErrorType.NETWORK_ERROR, error));
            }
        }

        @Override
        public void onFailure(ApiError error, JSONObject response) {
            SakashoSystem.log();

            callback.onFailure(new AdError(error));
        }
    }

    /**
     * Handles the launch response. It reads the tracking URL and browser flag, and marks first
     * launch as done before reporting success.
     */
    static final class LaunchResponseHandler extends ApiResponseHandler {

        protected Context context;
        protected LaunchCallback callback;

        public LaunchResponseHandler(Context context, LaunchCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject json) {
            SakashoSystem.log();

            try {
                // A response missing either field throws JSONException. The catch below then
                // reports INTERNAL_ERROR, and the first-launch flag stays unchanged.
                String url = json.getString("trackingUrl");
                boolean isShowBrowser = json.getBoolean("isLaunchBrowser");

                // A failed commit is only logged. The callback still gets success, and the next
                // launch would again be sent as a first launch.
                boolean committed = context
                        .getSharedPreferences(
                                "jp.obtarel.sakasho.core.ad.AdEventReporter.sentLaunchEvents",
                                Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false)
                        .commit();
                if (!committed) {
                    SakashoSystem.log();
                }

                callback.onSuccess(isShowBrowser, url);
            } catch (JSONException e) {
                SakashoSystem.log();

                callback.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR, e));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            SakashoSystem.log();
            if (error instanceof HttpResponseException) {
                callback.onError(new AdError(AdError.ErrorType.SERVER_ERROR,
                        ((HttpResponseException) error).getStatusCode(), error.getMessage()));
            } else {
                callback.onError(new AdError(AdError.ErrorType.NETWORK_ERROR, error));
            }
        }

        @Override
        public void onFailure(ApiError error, JSONObject response) {
            SakashoSystem.log();

            callback.onError(new AdError(error));
        }
    }

    /**
     * Holds the shared state for one resent event: the results list and the latch that ResendTask
     * waits on. Every outcome must call recordSuccess or recordFailure exactly once, or the latch
     * never reaches zero.
     */
    static class EventTask {
        protected AdEvent event = null;
        protected Context context = null;
        protected CountDownLatch latch = null;
        protected List<AdEventReporter.EventResult> results = null;

        public EventTask(AdEvent event, Context context, CountDownLatch latch,
                List<EventResult> results) {
            this.event = event;
            this.context = context;
            this.latch = latch;
            this.results = results;
        }

        public final void recordSuccess() {
            // A success result carries a null error.
            EventResult result = new EventResult(null, this.event.getEventId(), this.event);
            this.results.add(result);
            this.latch.countDown();
        }

        public final void recordFailure(AdError error) {
            // Network failures are queued again instead of being reported
            if (error.errorType == AdError.ErrorType.NETWORK_ERROR) {
                // On a network failure the event goes back into the queue through enqueueEvent,
                // without a trim and without a result entry. Every other error type is reported to
                // the ResendCallback instead.
                enqueueEvent(this.context, this.event);
            } else {
                EventResult result = new EventResult(error, this.event.getEventId(), this.event);
                this.results.add(result);
            }
            // The latch is counted down on both paths, so a re-queued event still lets ResendTask
            // finish.
            this.latch.countDown();
        }
    }

    /**
     * Used as the ResumeCallback for both resume and analytics resends. It forwards each outcome
     * to the matching EventTask record method.
     */
    static final class ResumeEventTask extends EventTask implements
            AdEventReporter.ResumeCallback {

        public ResumeEventTask(AdEvent event, Context context, CountDownLatch latch,
                List<EventResult> results) {
            super(event, context, latch, results);
        }

        @Override
        public void onSuccess() {
            recordSuccess();
        }

        @Override
        public void onFailure(AdError error) {
            recordFailure(error);
        }
    }

    /**
     * Runs the resends off the main thread. It rebuilds each queued entry into its event type,
     * sends it through a fresh reporter, and waits until every entry has either been skipped or
     * has reported back.
     */
    private static final class ResendTask extends AsyncTask<Void, Void, Void> {

        final Context context;
        final JSONArray events;
        final List<AdEventReporter.EventResult> results;
        final AdEventReporter.ResendCallback callback;

        ResendTask(Context context, JSONArray events, List<EventResult> results,
                AdEventReporter.ResendCallback callback) {
            this.context = context;
            this.events = events;
            this.results = results;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The reporter gets the same context that was passed to resendQueuedEvents.
            AdEventReporter reporter = new AdEventReporter(context);

            // The count equals the number of entries, and every path below must count down once
            // per entry. These paths are the skip branches here, or recordSuccess and
            // recordFailure in the task callbacks.
            CountDownLatch latch = new CountDownLatch(events.length());

            for (int i = 0; i < events.length(); i++) {
                JSONObject jsonInfo = null;
                String eventType = null;
                JSONObject eventObject = null;

                try {
                    jsonInfo = events.getJSONObject(i);

                    // optString with a null fallback returns null when "type" is absent. This lets
                    // the null check below catch entries with a missing tag or a missing event
                    // object.
                    eventType = jsonInfo.optString("type", null);
                    eventObject = jsonInfo.optJSONObject("event");

                    // We may have an invalid or bogus entry

                    if (eventType == null || eventObject == null) {
                        SakashoSystem.log();
                        latch.countDown();
                        continue;
                    }

                } catch (JSONException e) {
                    SakashoSystem.log();
                    latch.countDown();
                    continue;
                }

                try {
                    // Only "RESUME" and "ANALYTICS" are dispatched. The reconstructed event is
                    // also given to the ResumeEventTask, so it can be re-queued or reported with
                    // its id.
                    if (eventType.equals("RESUME")) {
                        ResumeEvent resumeEvent = new ResumeEvent(eventObject);
                        reporter.sendResumeEvent(resumeEvent, new ResumeEventTask(resumeEvent,
                                context, latch, results));

                    } else if (eventType.equals("ANALYTICS")) {
                        AnalyticsEvent analyticsEvent = new AnalyticsEvent(eventObject);
                        reporter.sendAnalyticsEvent(analyticsEvent, new ResumeEventTask(analyticsEvent,
                                context, latch, results));

                    } else {
                        // Entries tagged CUSTOM, which enqueueEvent writes for CustomEvent, reach
                        // this branch. They are logged and counted down with no EventResult.
                        SakashoSystem.log();
                        latch.countDown();
                    }
                } catch (JSONException e) {
                    SakashoSystem.log();
                    latch.countDown();
                }
            }

            try {
                // This blocks the background thread until all entries are accounted for. If
                // interrupted, it goes on to notify with whatever results have been collected so
                // far.
                latch.await();
            } catch (InterruptedException e) {
                SakashoSystem.log();
            }

            // Now we can notify our listener
            if (callback != null) {
                // The result is posted to the main looper, so onResult runs on the main thread.
                Handler h = new Handler(context.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(results);
                    }
                });
            }

            return null;
        }
    }

    /**
     * Converts ApiClient outcomes for analytics sends into ResumeCallback calls. It uses the same
     * SERVER_ERROR and NETWORK_ERROR split as the response handlers, so resent analytics events
     * are re-queued under the same rule.
     */
    static final class SendEventCallback implements ApiClient.ApiCallback {
        final AdEventReporter eventReporter;
        final AdEventReporter.ResumeCallback callback;

        SendEventCallback(AdEventReporter eventReporter, AdEventReporter.ResumeCallback callback) {
            this.eventReporter = eventReporter;
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            callback.onSuccess();
        }

        @Override
        public void onFailure(ApiError error) {
            callback.onFailure(new AdError(error));
        }

        @Override
        public void onFailure(Throwable error) {
            if (error instanceof HttpResponseException) {
                callback.onFailure(new AdError(AdError.ErrorType.SERVER_ERROR,
                        ((HttpResponseException) error).getStatusCode(), error.getMessage()));
            } else {
                callback.onFailure(new AdError(AdError.ErrorType.NETWORK_ERROR, error));
            }
        }
    }

    /**
     * Delivers a result list to a ResendCallback as a Runnable. It is posted when the parsed queue
     * holds no events.
     */
    static final class ResendNotifier implements Runnable {
        final ResendCallback callback;
        final List<EventResult> results;

        ResendNotifier(ResendCallback callback, List<EventResult> results) {
            this.callback = callback;
            this.results = results;
        }

        @Override
        public void run() {
            callback.onResult(results);
        }
    }

}
