/*
 * Builds the path for the information list or for one record. Each method sends it as a single
 * request whose cooked answer goes straight to the handler, with no argument checked first.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class InformationService
{
  /**
   * Paging values go into the query unchecked: "/v1/information?page=1&ipp=10".
   */
  public static void getInformation(int page, int limitPerPage, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/information");
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  public static void getInformationRecord(int informationID, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    // The id is appended in decimal, a negative one included: 42 gives "/v1/information/42".
    b.append("/v1/information/").append(informationID);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }
}
