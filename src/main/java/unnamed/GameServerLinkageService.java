/*
 * Sends one request to the linkage token path and hands the server's cooked answer straight to the
 * caller's handler, with nothing checked first.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class GameServerLinkageService
{
  private GameServerLinkageService()
  {
  }

  /** The token by which the game's own server learns the player from the Sakasho server. */
  public static void getLinkagePlayerToken(ResponseCallback handler)
  {
    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/game_server_linkage/player_token");
    req.send(new CookedResponseDelegate(handler));
  }
}
