/*
 * Builds master data read paths under "/v1/masters" and "/v1/distribution_schedules" and sends
 * each as one request whose cooked answer goes to the handler. Names and queries are checked
 * first; a rejection gives the handler INVALID_ARGUMENT through ErrorResponder, and no request is
 * sent. Names are URL-encoded into the path or query, while ids and labels are appended as
 * decimals.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class MasterService
{
  /**
   * Null names read every master ("/v1/masters"). A given array must be non-empty with no empty
   * name, else INVALID_ARGUMENT and no request; {"a b", "c"} gives "/v1/masters/a+b,c".
   */
  public static void getMasters(String[] names, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/masters");
    // Only a non-null array is checked, so null and an empty array differ: null reads every
    // master, while {} gets INVALID_ARGUMENT.
    if (names != null) {
      try
      {
        ArgValidator.requireNonEmptyStrings(names);
      }
      catch (IllegalArgumentException e)
      {
        ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
        return;
      }
      b.append("/").append(UrlBase64Codec.joinUrlEncoded(names, ","));
    }
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  public static void getMasterRecord(String name, int id, ResponseCallback handler)
  {
    try
    {
      // Only the name is checked; the id, zero or negative included, goes in as is: "items" with 5
      // gives "/v1/masters/items/records/5".
      ArgValidator.requireNonEmpty(name);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/masters/").append(UrlBase64Codec.urlEncode(name));
    b.append("/records/").append(id);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * The label filter is sent only when given.
   */
  public static void getDistributionSchedules(Integer label, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/distribution_schedules");
    // A label of 3 gives "/v1/distribution_schedules?label=3".
    if (label != null) {
      b.append("?label=").append(label);
    }
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * The ids are joined into one path segment: "items" with {3, 7} gives
   * "/v1/masters/items/records/3,7".
   */
  public static void getMasterRecords(String name, int[] ids, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(name);
      // Both checks share one try, so a bad name and a bad id list both end in the same
      // INVALID_ARGUMENT.
      ArgValidator.requireNonEmptyInts(ids);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/masters/").append(UrlBase64Codec.urlEncode(name));
    b.append("/records/").append(ByteStrings.joinInts(ids, ","));
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * The masters whose names match the glob query, e.g. "item_*" with onlyPermitted true gives
   * "/v1/masters?glob=item_*&only_permitted=true".
   */
  public static void getMastersWithGlob(String query, boolean onlyPermitted, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(query);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/masters");
    // The glob is URL-encoded, and the flag is appended as "true" or "false".
    b.append("?glob=").append(UrlBase64Codec.urlEncode(query));
    b.append("&only_permitted=").append(onlyPermitted);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }
}
