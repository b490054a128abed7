/*
 * An analytics event carrying the reserved name "_RESUME", either built fresh or restored from its
 * JSON form through the parent constructor.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeEvent extends AnalyticsEvent {

    public ResumeEvent() {
        // AdEvent refuses names starting with "_", so the reserved name is set afterwards.
        super("dummy");
        this.name = "_RESUME";
    }

    ResumeEvent(JSONObject json) throws JSONException {
        super(json);
    }
}
