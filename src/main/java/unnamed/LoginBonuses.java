/*
 * Wraps login bonus calls: paged lists, per-group status, and receiving with POST either without
 * group IDs or for a comma-joined list of group IDs. Calls that take ID arrays validate them first
 * and answer the handler with INVALID_ARGUMENT instead of sending; the others send unchecked
 * values.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

public final class LoginBonuses
{
  /**
   * Example: page 1 with 10 per page gives /v1/login_bonuses?page=1&ipp=10.
   */
  public static void getLoginBonuses(int page, int limitPerPage, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/login_bonuses");
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * Lists one group's bonuses; e.g. group 3, page 1, 10 per page with forStarter gives
   * /v1/login_bonuses/3?page=1&ipp=10&start=head.
   */
  public static void getLoginBonusesFromStart(int groupID, boolean forStarter, int page, int limitPerPage, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/login_bonuses");
    b.append('/').append(groupID);
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    if (forStarter) {
      b.append("&start=head");
    }
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * receiveLoginBonus sends POST without group IDs. receiveLoginBonuses sends the same
   * method on a path of given group IDs.
   */
  public static void receiveLoginBonus(ResponseCallback handler)
  {
    new SakashoRequest().setUrl("/v1/login_bonuses").setHttpMethod(HttpMethod.POST).send(new CookedResponseDelegate(handler));
  }


  public static void getLoginBonusStatus(int[] groupIDs, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmptyInts(groupIDs);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/login_bonuses/");
    // IDs {1, 2} give /v1/login_bonuses/1,2/status; a comma goes before every ID but the first.
    for (int i = 0; i < groupIDs.length; i++) {
      if (i > 0) {
        b.append(',');
      }
      b.append(groupIDs[i]);
    }
    b.append("/status");
    
    // Read with the default method, since no setHttpMethod call is made.
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * Same comma-joined path as getLoginBonusStatus, but without "/status" and with POST.
   */
  public static void receiveLoginBonuses(int[] groupIDs, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmptyInts(groupIDs);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/login_bonuses/");
    // IDs {1, 2} give /v1/login_bonuses/1,2 and a POST with no body.
    for (int i = 0; i < groupIDs.length; i++) {
      if (i > 0) {
        b.append(',');
      }
      b.append(groupIDs[i]);
    }
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.POST).send(new CookedResponseDelegate(handler));
  }
}
