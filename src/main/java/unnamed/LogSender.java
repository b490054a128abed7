/*
 * Sends labelled logs in two steps: it first requests the verbosity settings, cached in the "log"
 * namespace, and the anonymous settingHandler then checks each entry, keeps those the settings
 * allow and posts them either together or only the first one. Errors from the settings request
 * reach the caller's handler unchanged, and every local failure answers the handler with an error
 * code and sends nothing more.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogSender
{


  private static final String TAG = LogSender.class.getSimpleName();
  
  private LogSender()
  {
  }
  
  /**
   * Send logs to server.
   * The verbosity settings are downloaded from the server first. Every label must
   * appear in the downloaded verbosity map. A log is sent when its label verbosity
   * is 100 or not greater than the player verbosity; other logs are skipped.
   * When no log remains, the handler's success callback is called without sending.
   *
   * @param logs Labelled JSON logs, at most 10
   * @param sendMulti Send all remaining logs in one request, or only the first one
   * @param handler Response event callback
   */
  public static void sendLogs(LogDataEntry[] logs, boolean sendMulti, ResponseCallback handler)
  {
    try {
      // Only the array itself is checked here; labels and data are checked after the settings
      // arrive.
      ArgValidator.requireNonEmptyObjects(logs);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    
    if (logs.length > 10) {
      ErrorResponder.respondErrorCode(handler, ErrorCode.TOO_MANY_LOGS, null);
      return;
    }
    
    // Captures logs and handler, so both must stay effectively final; its replies go to the outer
    // handler, never back through this object.
    ResponseCallback settingHandler = new ResponseCallback()
    {
      @Override
      public final void onResponse(int code, HttpHeader[] messageHeaders, byte[] bytes)
      {
        String responseBody = ByteStrings.toUtf8String(bytes);
        SakashoSystem.isDebug();
        
        try {
          JSONObject responseJSONObject = new JSONObject(responseBody);
          // The response must hold an integer verbosity and an object verbosity_map; if not, the
          // JSONException is caught at the end and the raw body is reported.
          int verboseLevel = responseJSONObject.getInt("verbosity");
          JSONObject currentSetting = responseJSONObject.getJSONObject("verbosity_map");
          List<LogDataEntry> filteredList = new ArrayList<LogDataEntry>();
          
          for (LogDataEntry param : logs)
          {
            String label = param.label;
            String data = param.jsonData;
            
            try {
              // One empty label or data fails the whole batch, even if earlier entries already
              // passed the filter.
              ArgValidator.requireNonEmpty(label);
              ArgValidator.requireNonEmpty(data);
            }
            catch (IllegalArgumentException e)
            {
              ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
              return;
            }
            
            if (!currentSetting.has(label))
            {
              ErrorResponder.respondErrorCode(handler, ErrorCode.UNKNOWN_LABEL, null);
              return;
            }
            
            // A label value that is not an integer throws JSONException, handled like a malformed
            // response.
            int currentVerbosityForLabel = currentSetting.getInt(label);
            // Example with player verbosity 2: a label at 3 is skipped, a label at 2 or 1 is kept,
            // and a label at 100 is always kept.
            if ((currentVerbosityForLabel != 100) && (verboseLevel < currentVerbosityForLabel))
            {
              SakashoSystem.isDebug();
            } else {
              filteredList.add(param);
            }
            
          }
          

          if (filteredList.size() > 0) {
            if (sendMulti)
            {
              // This array shadows the outer logs parameter inside this block.
              JSONArray logs = new JSONArray();
              for (LogDataEntry param : filteredList)
              {
                String data = param.jsonData;
                // The 65536-byte limit on the UTF-8 data applies only in multi mode; the
                // single-entry path below has no size check.
                if (ByteStrings.toUtf8Bytes(data).length > 65536)
                {
                  ErrorResponder.respondErrorCode(handler, ErrorCode.LOG_DATA_TOO_LARGE, null);
                  return;
                }
                try
                {
                  JSONObject log = new JSONObject();
                  // Data that passed the non-empty check can still fail to parse here, which
                  // aborts with LOG_JSON_PARSE_ERROR.
                  JSONObject jsonData = new JSONObject(param.jsonData);
                  log.put("label", param.label);
                  log.put("json_data", jsonData);
                  logs.put(log);
                }
                catch (JSONException e)
                {
                  ErrorResponder.respondErrorCode(handler, ErrorCode.LOG_JSON_PARSE_ERROR, null);
                  return;
                }
              }
              
              
              JSONObject log = new JSONObject();
              try {
              	log.put("logs", logs);
              } catch (JSONException e) {
                ErrorResponder.respondError(handler, e.getMessage());
                return;
              }
              SakashoRequest req = new SakashoRequest();
              req.setUrl("/v1/log/multi");
              req.setHttpMethod(HttpMethod.POST);
              req.setBody(new CookedRequestBody(log.toString()));
              // One POST carries every kept entry as a label and json_data pair inside a logs
              // array.
              req.send(new CookedResponseDelegate(handler));
            }
            else
            {
              // Only the first kept entry is sent; any other kept entries are dropped without
              // error.
              LogDataEntry param = filteredList.get(0);
              JSONObject jsonData;
              try {
                jsonData = new JSONObject(param.jsonData);
              }
              catch (JSONException e) {
                ErrorResponder.respondErrorCode(handler, ErrorCode.LOG_JSON_PARSE_ERROR, null);
                return;
              }
              JSONObject body = new JSONObject();
              try {
                body.put("label", param.label);
                body.put("json_data", jsonData);
              } catch (JSONException e1) {
                ErrorResponder.respondError(handler, "System error");
                return;
              }
              
              
              SakashoRequest req = new SakashoRequest();
              req.setUrl("/v1/log");
              req.setHttpMethod(HttpMethod.POST);
              req.setBody(new CookedRequestBody(body.toString()));
              req.send(new CookedResponseDelegate(handler));
            }
          }
          else {
            // The caller receives the settings response's code and headers with
            // ByteStrings.EMPTY_JSON as the body, as if the send had succeeded.
            handler.onResponse(code, messageHeaders, ByteStrings.EMPTY_JSON);
          }
        }
        catch (JSONException e)
        {
          ErrorResponder.respondError(handler, "Can't parse response JSON or Label value not integer: " + responseBody);
        }
      }
      
      @Override
      public final void onResponse(int statusCode, String errorMessage, byte[] body)
      {
        // Error responses of the settings request pass straight to the caller's handler.
        handler.onResponse(statusCode, errorMessage, body);
      }
      
      @Override
      public final int getCode() {
        return handler.getCode();
      }
    };



    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/log/settings");
    req.enableCache(true);
    req.setCacheNamespace("log");
    req.send(new CookedResponseDelegate(settingHandler, true));
  }
  
}
