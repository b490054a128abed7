/*
 * Turns the game's payload JSON into LaunchEvent, ResumeEvent or AnalyticsEvent objects and adds
 * the stored launch URL to launch and resume events. Each event goes to a new AdEventReporter on
 * the SDK activity's UI thread. The payload is parsed on the calling thread, so a malformed one
 * throws IllegalArgumentException to the caller before any thread hop. When SakashoSystem has no
 * activity, the event is dropped after a log call.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad events of the game: launch, resume and analytics events built from the game's payload JSON
 * and sent through AdEventReporter on the SDK activity's main thread, with the URL the app was
 * last opened with. Events that failed for the network are queued by the reporter's resend queue
 * and sent again after the next event that gets through. The "WithFOX" forms have no FOX SDK
 * beside them here and are the plain forms.
 */
public final class AdService {
    /**
     * Written by setLaunchURL and read by withLaunchUrl; it stays until replaced, so every later
     * launch and resume event carries it.
     */
    private static String launchURL;

    private AdService() {}

    public static void sendLaunchEvent(String payloadJson) {
        sendLaunch(payloadJson, true);
    }

    /** Like sendLaunchEvent, but never opens the tracking URL. */
    public static void sendLaunchEventWithoutBrowserTracking(String payloadJson) {
        sendLaunch(payloadJson, false);
    }

    public static void sendLaunchEventWithFOX(String payloadJson) {
        sendLaunchEvent(payloadJson);
    }

    public static void sendResumeEvent(String payloadJson) {
        ResumeEvent event = new ResumeEvent();
        // The resume event is sent through sendAnalytics, so a network failure queues it like any
        // analytics event, unlike launch events.
        event.params = withLaunchUrl(parsePayload(payloadJson));
        sendAnalytics(event);
    }

    public static void sendResumeEventWithFOX(String payloadJson) {
        sendResumeEvent(payloadJson);
    }

    /** eventId must not be empty nor start with "_" (IllegalArgumentException, as AdEvent says). */
    public static void sendAnalyticsEvent(String eventId, String payloadJson) {
        AnalyticsEvent event = new AnalyticsEvent(eventId);
        event.params = parsePayload(payloadJson);
        sendAnalytics(event);
    }

    /** Keeps the URL the app was opened with (null for none); launch and resume events carry it. */
    public static void setLaunchURL(String url) {
        launchURL = url;
    }

    public static void setLaunchURLWithFOX(String url) {
        setLaunchURL(url);
    }

    /** Answers {"duid": the device's id} on the callback. */
    public static void getDUID(ResponseCallback callback) {
        // Needs the SDK started, since getContext uses the stored activity; optString gives an
        // empty duid when the device info has none.
        String duid = DeviceInfo.buildDeviceInfo(SakashoSystem.getContext()).optString("duid");
        try {
            // Answers status 200 with no headers and a UTF-8 JSON body of the form {"duid":"..."}.
            callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.toUtf8Bytes(new JSONObject().put("duid", duid).toString()));
        } catch (JSONException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    private static void sendLaunch(String payloadJson, final boolean browserTracking) {
        final LaunchEvent event = new LaunchEvent();
        // The payload is parsed and stamped before the activity check, so a malformed payload
        // throws even when the SDK has not started.
        event.params = withLaunchUrl(parsePayload(payloadJson));
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            // the SDK has not started: there is no context to send with
            SakashoSystem.log();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AdEventReporter(activity).sendLaunchEvent(event, new AdEventReporter.LaunchCallback() {
                    @Override
                    public void onSuccess(boolean isShowBrowser, String url) {
                        // The browser opens only when the caller asked for tracking and the
                        // reporter's answer says to show it, so
                        // sendLaunchEventWithoutBrowserTracking never opens it.
                        if (browserTracking && isShowBrowser) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        // After a launch event gets through, the queued events are sent again with
                        // no callback.
                        AdEventReporter.resendQueuedEvents(activity, null);
                    }

                    @Override
                    public void onError(AdError error) {
                        // A failed launch event is only logged and never queued.
                        SakashoSystem.log();
                    }
                });
            }
        });
    }

    private static void sendAnalytics(final AnalyticsEvent event) {
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            SakashoSystem.log();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AdEventReporter(activity).sendAnalyticsEvent(event, new AdEventReporter.ResumeCallback() {
                    @Override
                    public void onSuccess() {
                        AdEventReporter.resendQueuedEvents(activity, null);
                    }

                    @Override
                    public void onFailure(AdError error) {
                        SakashoSystem.log();
                        // Only network errors queue the event for resending; any other failure
                        // drops it after the log call.
                        if (error.errorType == AdError.ErrorType.NETWORK_ERROR) {
                            AdEventReporter.enqueueUnsentEvent(activity, event);
                        }
                    }
                });
            }
        });
    }

    /** null for an empty payload; a malformed one is an IllegalArgumentException. */
    private static JSONObject parsePayload(String payloadJson) {
        // TextUtils.isEmpty treats null and "" alike, so both give null params; "{}" gives an
        // empty object and "[1]" an IllegalArgumentException.
        if (TextUtils.isEmpty(payloadJson)) {
            return null;
        }
        try {
            return new JSONObject(payloadJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("payloadJson is not a JSON object", e);
        }
    }

    private static JSONObject withLaunchUrl(JSONObject params) {
        if (launchURL == null) {
            // Without a launch URL the params pass through unchanged and may be null.
            return params;
        }
        try {
            return (params != null ? params : new JSONObject()).put("launchUrl", launchURL);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
