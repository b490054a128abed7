/*
 * Wraps the blacklist endpoints. Every method sends one SakashoRequest and answers through
 * CookedResponseDelegate. The two writes first reject bad id lists locally, while the reads never
 * check their ints.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

/**
 * The player's blacklist. Player ids go into the path, joined with commas, so adding and removing
 * address the same "/v1/blacklist/<ids>" with POST and DELETE, and isBlacklisted reads one of them.
 */
public final class PlayerBlacklistService
{
  private PlayerBlacklistService()
  {
  }

  /**
   * (GET) Paging values go into the query unchecked.
   */
  public static void getBlacklist(int page, int ipp, ResponseCallback callback)
  {
    StringBuilder url = new StringBuilder();
    url.append("/v1/blacklist");
    // Example: page 2 and ipp 50 give "/v1/blacklist?page=2&ipp=50". Zero or negative values are
    // not caught here.
    url.append("?page=").append(page);
    url.append("&ipp=").append(ipp);

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) Whether the player is on the own blacklist.
   */
  public static void isBlacklisted(int playerId, ResponseCallback callback)
  {
    StringBuilder url = new StringBuilder();
    // One id on the same path the writes use: id 4 gives "/v1/blacklist/4", read with the default
    // method.
    url.append("/v1/blacklist/").append(playerId);

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) Whether the own player is on the given player's blacklist.
   */
  public static void isOnBlacklistOf(int playerId, ResponseCallback callback)
  {
    StringBuilder url = new StringBuilder();
    // The reverse direction: the given player's list is asked about "me", so the own id is never
    // sent.
    url.append("/v1/player/").append(playerId).append("/blacklist/me");

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (POST) A null or empty array is answered with INVALID_ARGUMENT and no request is sent.
   */
  public static void addToBlacklist(int[] playerIds, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmptyInts(playerIds);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    // Example: ids {4, 8} give "/v1/blacklist/4,8".
    url.append("/v1/blacklist/").append(ByteStrings.joinInts(playerIds, ","));

    new SakashoRequest().setUrl(url.toString()).setHttpMethod(HttpMethod.POST).send(new CookedResponseDelegate(callback));
  }

  /**
   * (DELETE) Same check as addToBlacklist.
   */
  public static void removeFromBlacklist(int[] playerIds, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmptyInts(playerIds);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    // Same URL as addToBlacklist; only the DELETE method tells removal apart.
    url.append("/v1/blacklist/").append(ByteStrings.joinInts(playerIds, ","));

    new SakashoRequest().setUrl(url.toString()).setHttpMethod(HttpMethod.DELETE).send(new CookedResponseDelegate(callback));
  }
}
