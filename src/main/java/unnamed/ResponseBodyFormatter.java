/*
 * Decodes a response body as UTF-8 and parses it as a JSON object. A body that is not a JSON
 * object throws JSONException to the caller.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a response body into the JSON object whose keys an error answer keeps. */
public final class ResponseBodyFormatter {

  private ResponseBodyFormatter() {}

  /**
   * The body as a JSON object.
   *
   * @throws JSONException when the body is not a JSON object
   */
  public static JSONObject format(byte[] body) throws JSONException {
    return new JSONObject(ByteStrings.toUtf8String(body));
  }
}
