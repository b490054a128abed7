/*
 * Validates up to ten log entries and uploads them in one POST to the multi-log path, each as an
 * object with event_id and parsed json_data, plus device data from SakashoSystem. Every entry is
 * checked in order and the first bad one ends the whole upload with an error code, so nothing is
 * sent for a partly valid batch.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HadoopLogs
{

  private static final String TAG = HadoopLogs.class.getSimpleName();
  
  private HadoopLogs()
  {}
  
  /**
   * Uploads multiple logs to be analyzed with Hadoop.
   * At most 10 LogEntry items can be uploaded in one call.
   * 
   * @param logEntries Array of LogEntry to upload
   * @param handler Response event handler
   */
  public static void uploadLogs(LogEntry[] logEntries, ResponseCallback handler)
  {
    // A null array becomes empty, so the upload is still sent with an empty logs array.
    if (logEntries == null) {
      logEntries = new LogEntry[0];
    }
    JSONArray logsJsonArray = new JSONArray();

    // Eleven entries or more fail here before any entry is checked.
    if (logEntries.length > 10) {
      ErrorResponder.respondErrorCode(handler, ErrorCode.TOO_MANY_LOGS, null);
      return;
    }
    
    for (LogEntry entry : logEntries)
    {
      String eventID = entry.eventId;
      String jsonData = entry.jsonData;
      // An event ID such as "_start", beginning with an underscore, is refused like an empty one.
      if ((eventID == null) || (eventID.length() == 0) || (eventID.startsWith("_")))
      {
        ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_EVENT_ID, null);
        return;
      }
      boolean invalidJson = false;
      if (jsonData == null) {
        invalidJson = true;
      } else {
        try {
          // Parsed only to validate; the entry is parsed again below to nest it as an object.
          new JSONObject(jsonData);
        }
        catch (JSONException e) {
          invalidJson = true;
        }
      }
      if (invalidJson)
      {
        ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_JSON, null);
        return;
      }
      
      try
      {
        JSONObject entJson = new JSONObject();
        JSONObject jsonDataJSONObject = new JSONObject(entry.jsonData);
        entJson.put("event_id", entry.eventId);
        entJson.put("json_data", jsonDataJSONObject);
        logsJsonArray.put(entJson);
      }
      catch (JSONException e) {}
    }
    
    
    JSONObject body = new JSONObject();
    JSONObject deviceData = SakashoSystem.getDeviceData();
    try {
      body.put("logs", logsJsonArray);
      body.put("device_data", deviceData);
    } catch (JSONException e) {
      ErrorResponder.respondError(handler, e.getMessage());
      return;
    }
    
    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/hadoop_log/multi");
    req.setHttpMethod(HttpMethod.POST);
    req.setBody(new CookedRequestBody(body.toString()));
    req.send(new CookedResponseDelegate(handler, true));
  }
  
}
