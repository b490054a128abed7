/*
 * Holds a named ad event with a retry count and two optional millisecond timestamps, and
 * round-trips those fields through a JSONObject under fixed m-prefixed keys; saveToJson and
 * restoreFromJson must keep the same key names.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEvent implements Serializable {
    String eventId;
    int retryCount = 0;
    Long originalClientTs = null;
    Long createdTs = null; // epoch millis at creation

    protected AdEvent() {}

    protected AdEvent(JSONObject jsonObject) throws JSONException {
        restoreFromJson(jsonObject);
    }

    /**
     * Rejects null or empty ids and any id beginning with an underscore, then stamps createdTs
     * with the current time; for example "_start" throws IllegalArgumentException.
     */
    public AdEvent(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventId has no content.");
        } else if (eventId.startsWith("_")) {
            throw new IllegalArgumentException("eventId which starts with '_' is reserved by SDK");
        }

        this.eventId = eventId;
        this.createdTs = System.currentTimeMillis();
    }

    public final String getEventId() {
        return this.eventId;
    }

    public final Long getOriginalClientTs() {
        return this.originalClientTs;
    }

    public final void setOriginalClientTs(Long originalClientTs) {
        this.originalClientTs = originalClientTs;
    }

    /**
     * mEventId and mRetryCount are required, and a missing one throws out of this method. The two
     * timestamps are optional, so a missing key is only logged and the field keeps its current
     * value, which is null when restoring through the JSON constructor.
     */
    protected void restoreFromJson(JSONObject input) throws JSONException {
        this.eventId = input.getString("mEventId");
        this.retryCount = input.getInt("mRetryCount");

        try {
            this.originalClientTs = input.getLong("mOriginalClientTS");
        } catch (JSONException e) {
            SakashoSystem.log();
        }

        try {
            this.createdTs = input.getLong("mCreatedTS");
        } catch (JSONException e) {
            SakashoSystem.log();
        }
    }

    protected void saveToJson(JSONObject output) throws JSONException {
        output.put("mEventId", this.eventId);
        output.put("mRetryCount", this.retryCount);

        if (this.originalClientTs != null) {
            output.put("mOriginalClientTS", this.originalClientTs.longValue());
        }
        if (this.createdTs != null) {
            output.put("mCreatedTS", this.createdTs.longValue());
        }
    }
}
