/*
 * Builds the campaign requests: list, single record, serial code use and lookup by names. Each is
 * sent as a SakashoRequest whose answer reaches the handler through CookedResponseDelegate.
 * Invalid arguments are answered with INVALID_ARGUMENT without a request.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignService
{
  /**
   * page and limitPerPage go into the query without checks; page 2 with 20 per page gives
   * "/v1/campaigns?page=2&ipp=20".
   */
  public static void getCampaigns(int page, int limitPerPage, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/campaigns");
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * The id goes into the path as a plain decimal number.
   */
  public static void getCampaignRecord(int campaignID, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/campaigns/").append(campaignID);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * A null or empty serial code is answered with INVALID_ARGUMENT and no request is sent. The code
   * and its group go in a JSON body posted to "/v1/campaigns/<id>/serial_codes".
   */
  public static void useCampaignSerialCode(int campaignID, String serialCode, int serialCodeGroupID, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmpty(serialCode);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    JSONObject data = new JSONObject();
    // A JSON build failure is reported with the exception's own message.
    try {
      data.put("serial_code", serialCode);
      data.put("serial_code_group_id", serialCodeGroupID);
    } catch (JSONException e) {
      ErrorResponder.respondError(handler, e.getMessage());
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/campaigns/").append(campaignID).append("/serial_codes");
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.POST)
      .setBody(new CookedRequestBody(data.toString())).send(new CookedResponseDelegate(handler));
  }


  /**
   * A null or empty name list, or an empty name in it, is answered with INVALID_ARGUMENT and no
   * request is sent. {"spring", "summer"} gives "/v1/campaigns/names/spring,summer".
   */
  public static void getCampaignRecordsFromNames(String[] campaignNames, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmptyStrings(campaignNames);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    b.append("/v1/campaigns/names/").append(UrlBase64Codec.joinUrlEncoded(campaignNames, ","));
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }
}
