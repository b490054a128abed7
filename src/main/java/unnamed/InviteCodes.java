/*
 * Reads and submits an invite code on one path: the default-method request reads it, and PUT sends
 * the code in a JSON body under invite_code.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class InviteCodes
{
  
  public static void getInviteCode(ResponseCallback handler)
  {
    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/invite_code");
    
    req.send(new CookedResponseDelegate(handler));
  }

  public static void submitInviteCode(String inviteCode, ResponseCallback handler)
  {
    JSONObject requestObj = new JSONObject();
    try {
      // With org.json, a null code removes the key instead of failing, so the body becomes {}.
      requestObj.put("invite_code", inviteCode);
    }
    catch (JSONException e) {
      // The handler gets a fixed message, not the exception text.
      ErrorResponder.respondError(handler, "System error");
      return;
    }
    String body = requestObj.toString();
    
    // PUT on the same path that getInviteCode reads with the default method.
    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/invite_code");
    req.setHttpMethod(HttpMethod.PUT);
    req.setBody(new CookedRequestBody(body));
    req.send(new CookedResponseDelegate(handler));
  }
  
}
