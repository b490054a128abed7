/*
 * Reads and updates player counters. Each method checks its arguments first; when a check fails it
 * answers INVALID_ARGUMENT through the callback and sends no request. Otherwise it builds the URL
 * and any JSON body and sends one SakashoRequest via CookedResponseDelegate. The single read and
 * the single update put the URL-encoded master name and the player ids into the path. The batch
 * forms carry the same data in JSON lists, where names are not URL-encoded.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player counters. One counter is "/v1/player_counters/<master name>/<player id>": the single
 * update writes it and getPlayerCounters reads one or more of them. The batch forms carry their
 * entries in a JSON body.
 */
public final class PlayerCounterService
{
  private PlayerCounterService()
  {
  }

  /**
   * (GET) A null label is left out of the query.
   */
  public static void getPlayerCounterMasters(Integer label, int page, int ipp, ResponseCallback callback)
  {
    StringBuilder url = new StringBuilder();
    url.append("/v1/player_counter_masters");
    // Example: page 1, ipp 10 and label 3 give "/v1/player_counter_masters?page=1&ipp=10&label=3".
    url.append("?page=").append(page);
    url.append("&ipp=").append(ipp);
    if (label != null) {
      url.append("&label=").append(label);
    }

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) The master name and the player ids both go into the path, so both are required.
   */
  public static void getPlayerCounters(String playerCounterMasterName, int[] playerIds, ResponseCallback callback)
  {
    try
    {
      // The name is checked before the ids, but either failure gives the same error code.
      ArgValidator.requireNonEmpty(playerCounterMasterName);
      ArgValidator.requireNonEmptyInts(playerIds);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    url.append("/v1/player_counters/").append(UrlBase64Codec.urlEncode(playerCounterMasterName));
    // Example: ids {5, 7} produce "/v1/player_counters/<encoded name>/5,7".
    url.append("/").append(ByteStrings.joinInts(playerIds, ","));

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (PUT) The delta's sign is sent unchanged.
   */
  public static void updatePlayerCounter(String playerCounterMasterName, int playerId, int countDelta, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmpty(playerCounterMasterName);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    JSONObject body = new JSONObject();
    try
    {
      // With countDelta -3 the body is {"count_delta":-3}.
      body.put("count_delta", countDelta);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    StringBuilder url = new StringBuilder();
    url.append("/v1/player_counters/").append(UrlBase64Codec.urlEncode(playerCounterMasterName));
    // One player per call; updatePlayerCounters is the batch form.
    url.append("/").append(playerId);

    new SakashoRequest()
      .setUrl(url.toString())
      .setHttpMethod(HttpMethod.PUT)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * (POST) Counters for several criteria in one call. The list and every criterion's master name
   * and player ids must be non-empty.
   */
  public static void getPlayersCounters(PlayerCounterCriteria[] criteria, ResponseCallback callback)
  {
    try
    {
      // If any single criterion fails, the whole batch is rejected and nothing is sent, not even
      // for the valid ones.
      ArgValidator.requireNonEmptyObjects(criteria);
      for (int i = 0; i < criteria.length; i++) {
        ArgValidator.requireNonEmpty(criteria[i].playerCounterMasterName);
        ArgValidator.requireNonEmptyInts(criteria[i].playerIds);
      }
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    JSONObject body = new JSONObject();
    try
    {
      JSONArray list = new JSONArray();
      for (int i = 0; i < criteria.length; i++) {
        JSONObject item = new JSONObject();
        item.put("player_counter_master_name", criteria[i].playerCounterMasterName);
        // Here the ids go into a JSON array rather than being joined into the path as in
        // getPlayerCounters.
        item.put("player_ids", PlayerDataService.toJsonArray(criteria[i].playerIds));
        list.put(item);
      }
      body.put("criteria", list);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    new SakashoRequest()
      .setUrl("/v1/player_counters/search")
      .setHttpMethod(HttpMethod.POST)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * (PUT) Several updates in one call, in the caller's order. The list and every entry's master
   * name must be non-empty.
   */
  public static void updatePlayerCounters(PlayerCounterUpdate[] playerCounterInfo, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmptyObjects(playerCounterInfo);
      // Only names are checked; player ids and deltas, including 0, are sent as given.
      for (int i = 0; i < playerCounterInfo.length; i++) {
        ArgValidator.requireNonEmpty(playerCounterInfo[i].playerCounterMasterName);
      }
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    JSONObject body = new JSONObject();
    try
    {
      JSONArray list = new JSONArray();
      // Duplicate entries for the same counter are not merged; each becomes its own list item.
      for (int i = 0; i < playerCounterInfo.length; i++) {
        JSONObject item = new JSONObject();
        item.put("player_counter_master_name", playerCounterInfo[i].playerCounterMasterName);
        item.put("player_id", playerCounterInfo[i].playerId);
        item.put("count_delta", playerCounterInfo[i].countDelta);
        list.put(item);
      }
      body.put("player_counters", list);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    new SakashoRequest()
      .setUrl("/v1/player_counters")
      .setHttpMethod(HttpMethod.PUT)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }
}
