/*
 * Sends message queue requests: list, send and delete, plus the AndSave forms, which add player
 * data to the same body. Every method checks its arguments first. The AndSave forms also parse the
 * saved data text through PlayerDataService; any failure goes to the callback through
 * ErrorResponder, and no request is sent. Only the AndSave requests carry the caller's CDRF token.
 * messageBody builds the fields that both send forms share.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message queues between players. The "AndSave" forms also save player data (the names, the saved
 * data as a JSON object and the CDRF token, as in PlayerDataService.savePlayerData) in the same
 * request.
 */
public final class MessageQueueService
{
  private MessageQueueService()
  {
  }

  /**
   * (DELETE) A null or empty id array is answered with INVALID_ARGUMENT and no request is sent.
   */
  public static void deleteMessageQueues(int[] ids, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmptyInts(ids);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    // The ids are joined into one path segment: {4, 9} gives "/v1/message_queues/4,9".
    url.append("/v1/message_queues/").append(ByteStrings.joinInts(ids, ","));

    new SakashoRequest().setUrl(url.toString()).setHttpMethod(HttpMethod.DELETE).send(new CookedResponseDelegate(callback));
  }

  /**
   * (POST) A DELETE carries no body, so the delete that also saves is a POST on the queues'
   * "/delete" path.
   */
  public static void deleteMessageQueuesAndSave(int[] ids, String[] names, String playerSaveData, String token, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmptyInts(ids);
      ArgValidator.requireNonEmptyStrings(names);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    // The saved data is parsed only after the id and name checks pass, so bad arguments are
    // reported before bad data; a null result gives INVALID_SAVED_DATA.
    JSONObject savedData = PlayerDataService.parseSavedData(playerSaveData);
    if (savedData == null) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_SAVED_DATA, null);
      return;
    }

    JSONObject body = new JSONObject();
    try
    {
      // The saved data goes as a nested JSON object, not as text:
      // {"names":["a"],"player_saved_data":{...}}.
      body.put("names", PlayerDataService.toJsonArray(names));
      body.put("player_saved_data", savedData);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    StringBuilder url = new StringBuilder();
    // {4, 9} gives "/v1/message_queues/4,9/delete".
    url.append("/v1/message_queues/").append(ByteStrings.joinInts(ids, ",")).append("/delete");

    new SakashoRequest()
      .setUrl(url.toString())
      .setHttpMethod(HttpMethod.POST)
      .setCdrfToken(token)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) There is no page: the server answers up to ipp queued messages. A null label is left
   * out of the query.
   */
  public static void getMessageQueues(Integer label, int ipp, ResponseCallback callback)
  {
    StringBuilder url = new StringBuilder();
    url.append("/v1/message_queues");
    // ipp always comes first, and the label is added after "&" only when given: ipp 10 with label
    // 2 gives "?ipp=10&label=2".
    url.append("?ipp=").append(ipp);
    if (label != null) {
      url.append("&label=").append(label);
    }

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (POST) The recipients and the message are required. A null label or expiry is left out of the
   * body; expiredAt is sent as the caller's text.
   */
  public static void sendMessageQueues(int[] playerIds, String message, Integer label, String expiredAt, boolean serverDeleteFlag, ResponseCallback callback)
  {
    try
    {
      // Only the recipients and the message are checked; label, expiredAt and the flag are sent
      // without a check.
      ArgValidator.requireNonEmptyInts(playerIds);
      ArgValidator.requireNonEmpty(message);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    JSONObject body;
    try
    {
      // A failure while building the body ends the call with "Can't make JSON." and no request.
      body = messageBody(playerIds, message, label, expiredAt, serverDeleteFlag);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    new SakashoRequest()
      .setUrl("/v1/message_queues")
      .setHttpMethod(HttpMethod.POST)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * (POST) sendMessageQueues plus a player data save in the same body.
   */
  public static void sendMessageQueuesAndSave(int[] playerIds, String message, Integer label, String expiredAt, boolean serverDeleteFlag,
      String[] names, String playerSaveData, String token, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmptyInts(playerIds);
      ArgValidator.requireNonEmpty(message);
      // The checks run in order, and the first failure ends the call; every failure gives the same
      // INVALID_ARGUMENT.
      ArgValidator.requireNonEmptyStrings(names);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    JSONObject savedData = PlayerDataService.parseSavedData(playerSaveData);
    if (savedData == null) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_SAVED_DATA, null);
      return;
    }

    JSONObject body;
    try
    {
      // The save fields are added to the message body, so one POST carries player_ids, message,
      // server_delete_flag, names and player_saved_data together.
      body = messageBody(playerIds, message, label, expiredAt, serverDeleteFlag);
      body.put("names", PlayerDataService.toJsonArray(names));
      body.put("player_saved_data", savedData);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    // Same path as sendMessageQueues; only the token and the extra fields differ.
    new SakashoRequest()
      .setUrl("/v1/message_queues")
      .setHttpMethod(HttpMethod.POST)
      .setCdrfToken(token)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * Null label and expiry are left out rather than sent as JSON null: ids {1, 2}, "hi", null, null
   * and false give {"player_ids":[1,2],"message":"hi","server_delete_flag":false}.
   */
  private static JSONObject messageBody(int[] playerIds, String message, Integer label, String expiredAt, boolean serverDeleteFlag)
    throws JSONException
  {
    JSONObject body = new JSONObject();
    body.put("player_ids", PlayerDataService.toJsonArray(playerIds));
    body.put("message", message);
    if (label != null) {
      body.put("label", label.intValue());
    }
    if (expiredAt != null) {
      body.put("expired_at", expiredAt);
    }
    body.put("server_delete_flag", serverDeleteFlag);
    return body;
  }
}
