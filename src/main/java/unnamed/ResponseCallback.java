/*
 * Two onResponse forms, one with a reason phrase and one with headers, plus getCode.
 */
package unnamed;

/** HTTPレスポンスをうけとるコールバック */
public interface ResponseCallback {

  void onResponse(int code, String reasonPhrase, byte[] body);
  void onResponse(int code, HttpHeader[] responseHeaders, byte[] body);

  int getCode();

}
