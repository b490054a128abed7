/*
 * Asks the server for the player's passphrase with one GET, answered through the caller's
 * callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class PassphraseService
{
  private PassphraseService()
  {
  }

  /** The passphrase that moves the player to another device (UserTokenService.createPlayerFromPassphrase). */
  public static void getPassphrase(ResponseCallback handler)
  {
    // No method or body is set; the request goes out with SakashoRequest's defaults.
    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/passphrase");
    req.send(new CookedResponseDelegate(handler));
  }
}
