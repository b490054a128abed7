/*
 * Reads a server's error body as UTF-8 JSON and picks out its error_detail object. extractMessage
 * gets that object through ErrorBodyBuilder and reads its "message" through JsonHelper, using the
 * reason phrase when there is none. parseErrorDetail does the parsing itself and lets a
 * JSONException through.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the message and the error detail of a server's error response. */
public final class ErrorResponseParser {

  private ErrorResponseParser() {}

  /** The error_detail's "message" of the body; without one, the reason phrase. */
  public static String extractMessage(String reasonPhrase, byte[] body) {
    return JsonHelper.getStringOr(ErrorBodyBuilder.errorDetailOf(body), "message", reasonPhrase);
  }

  /**
   * The error_detail object of the body (empty when the body has none).
   *
   * @throws JSONException when the body is not a JSON object
   */
  public static JSONObject parseErrorDetail(byte[] body) throws JSONException {
    // A null body becomes empty text, which the org.json constructor rejects with a JSONException.
    String text = body != null ? ByteStrings.toUtf8String(body) : "";
    JSONObject json = new JSONObject(text);
    JSONObject detail = json.optJSONObject("error_detail");
    // An absent or non-object error_detail gives a fresh empty object, so callers never get null.
    return detail != null ? detail : new JSONObject();
  }
}
