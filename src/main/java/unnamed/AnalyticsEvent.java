/*
 * Builds the JSON body for one analytics event and lets the event live in the resend queue.
 * buildPayload joins the event's own name and params with app, device and advertising details read
 * while it builds, whereas saveToJson and restoreFromJson carry only the name and params on top of
 * AdEvent's fields.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event sent to the ad platform: its name and the game's own parameters. Launch and
 * resume events are subclasses with reserved names. It is stored in the resend queue with the
 * AdEvent fields plus "mName" and "mParams".
 */
public class AnalyticsEvent extends AdEvent {
    String name;
    /** The game's payload JSON; null when the event has none. */
    JSONObject params;

    public AnalyticsEvent(String name) {
        super(name);
        this.name = name;
    }

    /**
     * Does not set name or params itself; they come only through restoreFromJson.
     */
    protected AnalyticsEvent(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Sent as the payload's isLaunch field; false unless a subclass overrides it.
     */
    protected boolean isLaunch() {
        return false;
    }

    public final JSONObject buildPayload(Context context) throws JSONException {
        // Stamps the payload with the wall clock at the moment it is built.
        return buildPayload(context, System.currentTimeMillis());
    }

    /** The event as the platform receives it, stamped with clientTs (epoch millis). */
    public final JSONObject buildPayload(Context context, Long clientTs) throws JSONException {
        AdSdk sdk = AdSdk.initialize(context);
        JSONObject payload = new JSONObject();
        payload.put("name", name);
        payload.put("isLaunch", isLaunch());
        payload.put("clientTs", clientTs);
        payload.put("retryCount", retryCount);
        payload.put("appId", sdk.getAppId());
        payload.put("appVersion", sdk.getVersionName());
        payload.put("appVersionCode", sdk.getVersionCode());
        payload.put("sdkVersion", AdSdk.getSdkVersion());
        payload.put("osVersion", AdSdk.getOsVersion());
        payload.put("cpuAbi", AdSdk.getCpuAbi());
        payload.put("carrier", sdk.getCarrierName());
        payload.put("advertisingId", AdvertisingIdHelper.getAdvertisingId());
        // org.json removes a key put with null, so an event without params, or a null carrier or
        // advertising id, gives a payload without that key rather than a JSON null.
        payload.put("params", params);
        return payload;
    }

    @Override
    protected void restoreFromJson(JSONObject input) throws JSONException {
        super.restoreFromJson(input);
        this.name = input.getString("mName");
        // optJSONObject gives null when mParams is absent, which matches saveToJson dropping the
        // key for null params; getString throws for a missing mName instead, so such an entry
        // fails to restore.
        this.params = input.optJSONObject("mParams");
    }

    @Override
    protected void saveToJson(JSONObject output) throws JSONException {
        super.saveToJson(output);
        output.put("mName", this.name);
        output.put("mParams", this.params);
    }
}
