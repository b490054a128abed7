/*
 * Wraps a ResponseCallback so that a success response carrying the cached-response header is
 * patched with fresh data before it reaches the wrapped callback. Success responses without the
 * header pass straight through. For a cached response, a second GET is sent, and the top-level
 * keys of its JSON object overwrite those in the original body. The code and headers from the
 * first response are kept. Error responses and getCode go directly to the delegate.
 */
package unnamed;

import java.util.Iterator;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リクエストに成功した際、レスポンスヘッダに`X-Sakasho-Cached-Response`
 * ヘッダが含まれていた場合にGET common_response.jsonを行い、その内容をレスポンスに上書きする。
  */
public class CommonResponseUpdater implements ResponseCallback {
  private static final String TAG = CommonResponseUpdater.class.getSimpleName();

  private ResponseCallback delegate;

  public CommonResponseUpdater(ResponseCallback delegate) {
    this.delegate = delegate;
  }

  public final void onResponse(final int code, final HttpHeader[] header, final byte[] body) {
    boolean cached = false;
    // Header names are compared case-sensitively with equals, and the scan stops at the first
    // match.
    for (final HttpHeader h : header) {
      if (!"X-Sakasho-Cached-Response".equals(h.name)) {
        continue;
      }
      cached = true;
      break;
    }

    if (!cached) {
      SakashoSystem.isDebugEnabled();
      delegate.onResponse(code, header, body);
    } else {
      SakashoSystem.isDebugEnabled();
      final ResponseCallback updater = new ResponseCallback() {
        public void onResponse(final int c, final HttpHeader[] h, final byte[] b) {
          try {
            // The original body is parsed only when the second response arrives; code, header and
            // body are the outer call's captured values, not the inner c, h and b.
            final String before = ByteStrings.toUtf8String(body);
            SakashoSystem.isDebugEnabled();
            final JSONObject beforeJson = new JSONObject(before);
            final String jsonString = ByteStrings.toUtf8String(b);
            final JSONObject json = new JSONObject(jsonString);
            final Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
              final String key = keys.next();
              final Object value = json.get(key);
              // put replaces only top-level keys: original {"a":1,"b":{"x":1}} and fresh
              // {"b":{"y":2}} give {"a":1,"b":{"y":2}}, so nested objects are replaced whole, not
              // merged.
              beforeJson.put(key, value);
            }
            final String after = beforeJson.toString();
            SakashoSystem.isDebugEnabled();
            delegate.onResponse(code, header, ByteStrings.toUtf8Bytes(after));
          } catch (final JSONException e) {
            // A parse failure in either body turns the whole success into INVALID_RESPONSE, and
            // the delegate receives no body at all.
            ErrorResponder.respondErrorCode(delegate, ErrorCode.INVALID_RESPONSE, "Can't parse response JSON");
          }
        }
        // An error from the second request reaches the delegate in place of the original success.
        public void onResponse(final int c, final String r, final byte[] b) {
          delegate.onResponse(c, r, b);
        }
        public int getCode() {
          return delegate.getCode();
        }
      };
      final SakashoRequest r = new SakashoRequest();
      r.setUrl("/v1/common_response.json");
      r.send(new CookedResponseDelegate(updater));
    }

  }

  public final void onResponse(final int code, final String reasonPhrase, final byte[] body) {
    delegate.onResponse(code, reasonPhrase, body);
  }

  public final int getCode() {
    return delegate.getCode();
  }


}
