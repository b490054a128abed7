/*
 * Holds one log record for upload, filled from the JSON keys eventId and jsonData with null as
 * fallback.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEntry
{
  public String eventId;
  public String jsonData;
  
  public final void readFromJson(JSONObject json)
    throws JSONException
  {
    this.eventId = JsonHelper.getStringOr(json, "eventId", null);
    this.jsonData = JsonHelper.getStringOr(json, "jsonData", null);
  }
}
