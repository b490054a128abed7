/*
 * Builds inventory requests: a paged list with optional type filters, a read of chosen IDs and a
 * PUT that receives chosen IDs. ID lists are joined with commas into one path segment, e.g. {4, 9}
 * gives /v1/inventories/4,9.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

public final class Inventories
{
  public static void getInventories(int page, int limitPerPage, boolean onlyUnreceived, int typeID, int[] gachaIDs, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/inventories");
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    // A non-empty gachaIDs array overrides typeID; if any of its IDs is negative no type filter is
    // sent at all, so {3, -1} with typeID 5 adds nothing.
    if ((gachaIDs != null) && (gachaIDs.length > 0)) {
      if (!containsNegative(gachaIDs)) {
        String joinedList = ByteStrings.joinInts(gachaIDs, ",");
        b.append("&type=").append(joinedList);
      }
    } else if (typeID >= 0) {
      b.append("&type=").append(typeID);
    }
    // The flag is sent only when false; when true the query omits it.
    if (!onlyUnreceived) {
      b.append("&only_unreceived=false");
    }
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  public static void getInventoriesByIds(int[] inventoryIDs, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    try
    {
      ArgValidator.requireNonEmptyInts(inventoryIDs);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    b.append("/v1/inventories/");
    for (int i = 0; i < inventoryIDs.length; i++) {
      if (i > 0) {
        b.append(',');
      }
      b.append(inventoryIDs[i]);
    }
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  public static void receiveInventories(int[] inventoryIDs, ResponseCallback handler)
  {
    // When this system check reports true the call ends with an error code before the IDs are
    // validated.
    if (SakashoSystem.dependsOnMobage())
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.MOBAGE_NOT_SUPPORTED, null);
      return;
    }
    try
    {
      ArgValidator.requireNonEmptyInts(inventoryIDs);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/inventories/");
    for (int i = 0; i < inventoryIDs.length; i++) {
      if (i > 0) {
        b.append(',');
      }
      b.append(inventoryIDs[i]);
    }
    
    // Same path as getInventoriesByIds, but PUT with no body.
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.PUT).send(new CookedResponseDelegate(handler));
  }


  private static boolean containsNegative(int[] values)
  {
    for (int value : values) {
      if (value < 0) {
        return true;
      }
    }
    return false;
  }
}
