/*
 * Reads master groups, either the whole list or the records of the named groups, the names being
 * checked before any request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class MasterGroupService
{
  public static void getMasterGroups(ResponseCallback handler)
  {
    // There is nothing to check; the server's cooked answer goes straight to the handler.
    new SakashoRequest().setUrl("/v1/master_groups").send(new CookedResponseDelegate(handler));
  }


  /**
   * A null or empty name list, or an empty name in it, is answered with INVALID_ARGUMENT and no
   * request is sent. {"g1", "g2"} gives "/v1/master_groups/g1,g2".
   */
  public static void getMasterGroupRecords(String[] masterGroupNames, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmptyStrings(masterGroupNames);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    // UrlBase64Codec encodes the names and joins them with commas into one path segment.
    b.append("/v1/master_groups/").append(UrlBase64Codec.joinUrlEncoded(masterGroupNames, ","));
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }
}
