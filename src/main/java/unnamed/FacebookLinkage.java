/*
 * Three static calls on the same linkage path: linkFacebook validates a token and POSTs it with an
 * overwrite flag, unlinkFacebook clears the account cache namespace and sends DELETE, and
 * getFacebookLinkage reads with the request's default method. The link request is cached under the
 * namespace that unlink clears.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLinkage
{

  private static final String TAG = FacebookLinkage.class.getSimpleName();
  
  private FacebookLinkage()
  {
  }


  public static void linkFacebook(String accessToken, boolean isOverwritable, ResponseCallback callback)
  {
    JSONObject json = new JSONObject();
    try
    {
      // A rejected token ends the call with INVALID_ARGUMENT before any JSON or request is built.
      ArgValidator.requireNonEmpty(accessToken);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    try
    {
      json.put("access_token", accessToken);
      json.put("is_overwritable", isOverwritable);
    }
    catch (JSONException e) {
      ErrorResponder.respondError(callback, "Can't create JSON");
      return;
    }
    String body = json.toString();
    
    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/facebook_linkage");
    req.setHttpMethod(HttpMethod.POST);
    req.setBody(new CookedRequestBody(body));
    
    req.enableCache(true);
    req.setCacheNamespace("facebook");
    
    // The callback receives the response through CommonResponseUpdater rather than directly.
    req.send(new CookedResponseDelegate(new CommonResponseUpdater(callback), true));
  }

  /**
   * Disconnect Facebook account.
   * 
   * @param handler Response event handler.
   */
  public static void unlinkFacebook(ResponseCallback handler)
  {
    // The cache is cleared before the request is sent, so it is gone even if the DELETE fails.
    AccountCache.instance.clear("facebook");

    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/facebook_linkage");
    req.setHttpMethod(HttpMethod.DELETE);
    req.send(new CookedResponseDelegate(handler));
  }

  /**
   * Get Facebook account.
   * 
   * @param handler Response event handler.
   */
  public static void getFacebookLinkage(ResponseCallback handler)
  {
    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/facebook_linkage");
    
    req.send(new CookedResponseDelegate(handler));
  }
  
}
