/*
 * Fetches one common template by name as a SakashoRequest; an empty name gets INVALID_ARGUMENT
 * without a request.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class CommonTemplateService
{
  /**
   * A null or empty name is answered with INVALID_ARGUMENT and no request is sent.
   */
  public static void getCommonTemplate(String name, ResponseCallback handler)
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
    // The name is passed through UrlBase64Codec.urlEncode before it goes into the path.
    b.append("/v1/common_templates/").append(UrlBase64Codec.urlEncode(name));
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }
}
