/*
 * Tests the ad-event path from the engine bridge and Indy's static senders into AdEventReporter
 * and AdSdk, which cannot start in this environment. The first test shows that every send ends in
 * a failure toast, with nothing sent to the server and nothing returned to the engine, and that
 * direct AdEventReporter calls each report INTERNAL_ERROR. withConfig builds a temporary asset
 * package so AdSdk.initialize can be given a missing or broken config file. The queue test fills
 * the stored resend queue past its limit, then drains it. duid checks the bridge's device id
 * against DeviceInfo.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.obtarel.indy.Indy;

import org.cocos2dx.lib.EngineRecorder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testsupport.SdkTestBase;
import unnamed.AdError;
import unnamed.AdEventReporter;
import unnamed.AdSdk;
import unnamed.AnalyticsEvent;
import unnamed.DeviceInfo;
import unnamed.LaunchEvent;
import unnamed.ResumeEvent;

/** Ad events through PlatformBridge and AdEventReporter; the ad SDK cannot start (hidden secret). */
public class AdEventsTest extends SdkTestBase {
    /**
     * The full toast text of a failed start; the config cases below reuse only its first part,
     * with other reasons after it.
     */
    private static final String START_FAILED = "Failed to initialize AdSDK: Failed to decrypt verifier";
    /**
     * SharedPreferences file and key that hold the resend queue as one JSON array string.
     */
    private static final String QUEUE = "jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue";
    private static final String EVENTS = "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events";

    @Test
    public void eventsReportTheAdSdkStartFailure() throws Exception {
        // The bridge returns 0 for the launch event even though the ad SDK never starts;
        // payloadJson is itself JSON, escaped inside the argument string.
        assertEquals(0, PlatformBridge.sakashoAdSendLaunchEvent(1, "{\"payloadJson\":\"{\\\"a\\\":1}\"}"));
        PlatformBridge.sakashoAdSendResumeEvent(2, "{}");
        PlatformBridge.sakashoAdSendAnalyticsEvent(3, "{\"eventId\":\"PLAYTIME_CAMPAIGN\",\"payloadJson\":\"{}\"}");
        PlatformBridge.sakashoAdSendLaunchEventWithoutBrowserTracking(4, "{}");
        Indy.sendLaunchEvent();
        Indy.sendResumeEvent();
        Indy.sendCustomEventForPlaytimeCampaign(1, 2, 300, 4);
        // Toasts may be posted to the main looper, so pending work runs before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Seven sends make seven toasts: four bridge calls and three Indy calls each try to start
        // the ad SDK and fail, and none of them reaches the server or gives the engine a result.
        assertEquals(7, ShadowToast.shownToastCount());
        assertEquals(START_FAILED, ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
        assertTrue(EngineRecorder.results().isEmpty());

        final List<String> errors = new ArrayList<>();
        // Called directly, each send reports failure through its callback exactly once, so three
        // sends give three identical entries and never "success".
        AdEventReporter reporter = new AdEventReporter(activity);
        // One resume callback serves both the resume send and the analytics send, since both take
        // the same callback type.
        AdEventReporter.ResumeCallback resume = new AdEventReporter.ResumeCallback() {
            public void onSuccess() { errors.add("success"); }
            public void onFailure(AdError error) { errors.add(error.toString()); }
        };
        reporter.sendLaunchEvent(new LaunchEvent(), new AdEventReporter.LaunchCallback() {
            public void onSuccess(boolean isShowBrowser, String url) { errors.add("success"); }
            public void onError(AdError error) { errors.add(error.toString()); }
        });
        reporter.sendResumeEvent(new ResumeEvent(), resume);
        reporter.sendAnalyticsEvent(new AnalyticsEvent("LEVEL_UP"), resume);
        assertEquals(3, errors.size());
        for (String error : errors) {
            assertEquals("Type=INTERNAL_ERROR,Code=0,Description=Unexpected internal error.", error);
        }
    }

    /** A context whose assets hold only the given sakasho_ad_config.xml (none for null). */
    private Context withConfig(String xml) throws Exception {
        // The temp file is a zip laid out like an APK; for null it holds an unrelated asset, so
        // the package exists but has no sakasho_ad_config.xml.
        File apk = File.createTempFile("adconfig", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry(xml == null ? "assets/other.xml" : "assets/sakasho_ad_config.xml"));
            out.write(xml == null ? new byte[0] : xml.getBytes("UTF-8"));
        }
        // A fresh AssetManager holding only that package, so no app asset can supply the config;
        // the Resources built on it reuse the activity's display metrics.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        final Resources resources = new Resources(assets, activity.getResources().getDisplayMetrics(), null);
        // Everything except getResources goes to the activity.
        return new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void configFailuresAndReservedEventIds() throws Exception {
        // Each row pairs a config with the reason expected after the toast prefix: no file, a
        // mismatched closing tag, no serverType, and a serverType of live that cannot be parsed.
        String[][] cases = {
            {null, "Failed to read sakasho_ad_config.xml"},
            {"<resources><string name=\"appId\">1</strin></resources>", "Failed to parse sakasho_ad_config.xml"},
            {"<resources><string name=\"appId\">1</string></resources>", "serverType is not found"},
            {"<resources><string name=\"appId\">1</string><string name=\"serverType\">live</string>"
                    + "<string name=\"verifier\">v</string></resources>", "Unable to parse severType: live"},
        };
        for (String[] c : cases) {
            // Every failure returns null instead of throwing and shows one toast, so the four
            // cases give four toasts.
            assertNull(AdSdk.initialize(withConfig(c[0])));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Failed to initialize AdSDK: " + c[1], ShadowToast.getTextOfLatestToast());
        }

        // refused before anything is sent: the engine gets the bridge's error on the caller's handle
        PlatformBridge.sakashoAdSendAnalyticsEvent(7, "{\"eventId\":\"_LAUNCH\"}");
        // An analytics id with a leading underscore, as in the call above, and a payloadJson that
        // is not JSON are both refused with generic_error.
        PlatformBridge.sakashoAdSendLaunchEvent(8, "{\"payloadJson\":\"not json\"}");
        for (int handle : new int[] {7, 8}) {
            EngineRecorder.Result r = result(handle);
            assertFalse(r.success);
            assertEquals("generic_error", new JSONObject(r.body).getString("error_code"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The count equals the number of cases, so the two refused sends showed no toast: they
        // never got as far as starting the ad SDK.
        assertEquals(cases.length, ShadowToast.shownToastCount());
    }

    @Test
    public void resendQueueKeepsTheNewest100AndHandsEachBack() throws Exception {
        // One launch event plus 101 events with timestamps 0 to 100 make 102 entries, so the
        // 100-entry queue must drop two.
        AdEventReporter.enqueueUnsentEvent(activity, new LaunchEvent());
        // Even timestamps add resume events and odd ones add analytics events, so timestamp 100 is
        // a resume event and 1 is an analytics event.
        for (long ts = 0; ts <= 100; ts++) {
            AnalyticsEvent event = ts % 2 == 0 ? new ResumeEvent() : new AnalyticsEvent("E" + ts);
            event.setOriginalClientTs(ts);
            AdEventReporter.enqueueUnsentEvent(activity, event);
        }
        // The newest entry comes first: entry 0 is the resume event at 100 and entry 99 the
        // analytics event at 1, so the two dropped were the launch event and the event at 0, the
        // oldest.
        JSONArray queued = new JSONArray(activity.getSharedPreferences(QUEUE, 0).getString(EVENTS, "[]"));
        assertEquals(100, queued.length());
        assertEquals("RESUME", queued.getJSONObject(0).getString("type"));
        assertEquals(100, queued.getJSONObject(0).getJSONObject("event").getLong("mOriginalClientTS"));
        assertEquals("ANALYTICS", queued.getJSONObject(99).getString("type"));
        assertEquals(1, queued.getJSONObject(99).getJSONObject("event").getLong("mOriginalClientTS"));

        final List<List<AdEventReporter.EventResult>> answers = new ArrayList<>();
        // The stored queue is already empty when this call returns, before any answer, and the
        // answer comes later, so the loop below waits for it.
        AdEventReporter.resendQueuedEvents(activity, new AdEventReporter.ResendCallback() {
            public void onResult(List<AdEventReporter.EventResult> results) { answers.add(results); }
        });
        assertEquals("[]", activity.getSharedPreferences(QUEUE, 0).getString(EVENTS, null));
        // Up to 500 rounds of idling plus 10 ms sleep, stopping as soon as the callback has run.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // All 100 queued events come back in one callback, and the stored queue is still empty
        // afterwards.
        assertEquals(100, answers.get(0).size());
        assertEquals("[]", activity.getSharedPreferences(QUEUE, 0).getString(EVENTS, null));
    }

    @Test
    public void duid() throws Exception {
        // The device id is answered even though the ad SDK never starts, and must equal the one
        // DeviceInfo builds for the same context.
        PlatformBridge.sakashoAdGetDUID(9, "{}");
        EngineRecorder.Result r = result(9);
        assertTrue(r.success);
        assertEquals(DeviceInfo.buildDeviceInfo(activity).getString("duid"), new JSONObject(r.body).getString("duid"));
    }
}
