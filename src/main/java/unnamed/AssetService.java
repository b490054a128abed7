/*
 * Wraps the asset-list endpoints. Each method checks its arguments, answers bad ones through
 * ErrorResponder without sending anything, and otherwise builds a path under /v1 and sends a
 * SakashoRequest whose answer reaches the caller's callback through CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class AssetService
{
  /**
   * A null or empty name is answered with INVALID_ARGUMENT and no request is sent.
   */
  public static void getAssetList(String name, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(name);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/asset_lists/").append(UrlBase64Codec.urlEncode(name));
    
    // No HTTP method is set, so the request uses SakashoRequest's default; the name is the only
    // input.
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * The current asset list is the JSON text the game holds (an object or an array); it is posted
   * as "current_asset_list" so the server can answer what differs. Text that is not JSON gives
   * INVALID_JSON and no request is sent.
   */
  public static void getAssetListDifference(String name, String currentAssetList, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(name);
      ArgValidator.requireNonEmpty(currentAssetList);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    Object current;
    try
    {
      // nextValue also accepts a bare string, number, boolean or null, so the type check rejects
      // those: "42" gives INVALID_JSON just like malformed text.
      current = new JSONTokener(currentAssetList).nextValue();
      if (!(current instanceof JSONObject) && !(current instanceof JSONArray)) {
        throw new JSONException("not an object or array");
      }
    }
    catch (JSONException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_JSON, null);
      return;
    }
    
    JSONObject data = new JSONObject();
    try {
      // The parsed value is put, not the text, so the server receives nested JSON rather than a
      // quoted string.
      data.put("current_asset_list", current);
    } catch (JSONException e) {
      // Only the exception's message is passed on, not an error code.
      ErrorResponder.respondError(handler, e.getMessage());
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/asset_lists/").append(UrlBase64Codec.urlEncode(name)).append("/difference");
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.POST)
      .setBody(new CookedRequestBody(data.toString())).send(new CookedResponseDelegate(handler));
  }


  /**
   * Takes no arguments, so there is nothing to validate before sending.
   */
  public static void getBaseUrl(ResponseCallback handler)
  {
    new SakashoRequest().setUrl("/v1/assets/base_url").send(new CookedResponseDelegate(handler));
  }
}
