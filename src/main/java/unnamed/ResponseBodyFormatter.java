package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a response body into the JSON object whose keys an error answer keeps. */
public final class ResponseBodyFormatter {

  private ResponseBodyFormatter() {}

  /** The body as a JSON object, or null when it is empty or not a JSON object. */
  public static JSONObject format(byte[] body) {
    if (body == null || body.length == 0) {
      return null;
    }
    try {
      return new JSONObject(ByteStrings.toUtf8String(body));
    } catch (JSONException e) {
      return null;
    }
  }
}
