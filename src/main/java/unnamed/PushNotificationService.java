/*
 * Sends push notification requests to the game server. Accept and block share putStatus. The three
 * send variants differ only in URL and all go through send, which checks the message and the
 * extras text and builds one JSON body. Every method answers through the caller's callback via
 * CookedResponseDelegate, except setDeviceToken and registerSettings. Those take no callback and
 * only call SakashoSystem.log() on their outcomes.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push notifications through the game server: the player's accept/block status, the device token
 * the server pushes to, and sends to players, friends or all users. The SDK holds no push client
 * of its own; the token comes from the game.
 */
public final class PushNotificationService
{
  private PushNotificationService()
  {
  }

  /**
   * (PUT) Blocking and accepting write the same status resource that getPushNotificationStatus
   * reads.
   */
  public static void blockPushNotifications(ResponseCallback callback)
  {
    // Both public methods come down to one PUT of {"accept":false} or {"accept":true}.
    putStatus(false, callback);
  }

  public static void acceptPushNotifications(ResponseCallback callback)
  {
    putStatus(true, callback);
  }

  /**
   * (GET)
   */
  public static void getPushNotificationStatus(ResponseCallback callback)
  {
    // Reads the same resource that putStatus writes, using the default method.
    new SakashoRequest().setUrl("/v1/push_notification/status").send(new CookedResponseDelegate(callback));
  }

  /**
   * (PUT) Registers the device token with the server. The bridge gives no callback, so the answer
   * only reaches the debug log; a null or empty token has nothing to register and sends nothing.
   */
  public static void setDeviceToken(String deviceToken)
  {
    try
    {
      // A failed check returns before any JSON is built, and the caller gets no signal because
      // there is no callback.
      ArgValidator.requireNonEmpty(deviceToken);
    }
    catch (IllegalArgumentException e)
    {
      SakashoSystem.log();
      return;
    }

    JSONObject body = new JSONObject();
    try
    {
      body.put("device_token", deviceToken);
    }
    catch (JSONException e)
    {
      SakashoSystem.log();
      return;
    }

    // The anonymous callback discards the response: both forms only call SakashoSystem.log().
    new SakashoRequest()
      .setUrl("/v1/push_notification/device_token")
      .setHttpMethod(HttpMethod.PUT)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(new ResponseCallback() {
        @Override
        public final void onResponse(int responseCode, HttpHeader[] headers, byte[] body) {
          SakashoSystem.log();
        }

        @Override
        public final void onResponse(int responseCode, String reasonPhrase, byte[] body) {
          SakashoSystem.log();
        }

        @Override
        public final int getCode() {
          return 0;
        }
      }));
  }

  /**
   * (POST) To the given recipients. Recipients and message are required; extras, when given, must
   * be a JSON object text.
   */
  public static void sendPushNotification(int[] recipientIds, String message, Integer timeToLive, String iOSCategory, Integer iOSBadgeNumber,
      String iOSSoundPath, String androidMessageTitle, String androidCollapseKey, String androidLargeIconName, String androidLargeIconUrl,
      String androidSmallIconName, String extras, ResponseCallback callback)
  {
    try
    {
      // Recipients are checked here, before send checks the message. An empty list and an empty
      // message both answer INVALID_ARGUMENT, but the list is tested first.
      ArgValidator.requireNonEmptyInts(recipientIds);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    // Example: ids {2, 6} give "/v1/push_notification/players/2,6"; the ids travel in the path,
    // not the body.
    send("/v1/push_notification/players/" + ByteStrings.joinInts(recipientIds, ","), message, timeToLive, iOSCategory, iOSBadgeNumber,
        iOSSoundPath, androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, callback);
  }

  /**
   * (POST) To all friends of the own player.
   */
  public static void sendPushNotificationToFriends(String message, Integer timeToLive, String iOSCategory, Integer iOSBadgeNumber,
      String iOSSoundPath, String androidMessageTitle, String androidCollapseKey, String androidLargeIconName, String androidLargeIconUrl,
      String androidSmallIconName, String extras, ResponseCallback callback)
  {
    // No recipient list is taken, so only the checks in send apply.
    send("/v1/push_notification/friends", message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle,
        androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, callback);
  }

  /**
   * (POST) To every user of the game.
   */
  public static void sendPushNotificationToAllUsers(String message, Integer timeToLive, String iOSCategory, Integer iOSBadgeNumber,
      String iOSSoundPath, String androidMessageTitle, String androidCollapseKey, String androidLargeIconName, String androidLargeIconUrl,
      String androidSmallIconName, String extras, ResponseCallback callback)
  {
    // Same as the friends variant apart from the URL.
    send("/v1/push_notification/all", message, timeToLive, iOSCategory, iOSBadgeNumber, iOSSoundPath, androidMessageTitle,
        androidCollapseKey, androidLargeIconName, androidLargeIconUrl, androidSmallIconName, extras, callback);
  }

  /**
   * On iOS this step registers the alert/badge/sound settings with the system before a device
   * token is issued. Android has no such step, and the SDK holds no push client whose settings
   * could be registered, so there is nothing to do here beyond the debug log.
   */
  public static void registerSettings()
  {
    SakashoSystem.log();
  }

  /**
   * Shared by block and accept. A JSON failure here answers the callback with a generic error, not
   * INVALID_ARGUMENT.
   */
  private static void putStatus(boolean accept, ResponseCallback callback)
  {
    JSONObject body = new JSONObject();
    try
    {
      body.put("accept", accept);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    new SakashoRequest()
      .setUrl("/v1/push_notification/status")
      .setHttpMethod(HttpMethod.PUT)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * The three sends share one body. A null option is left out; the message is required.
   */
  private static void send(String url, String message, Integer timeToLive, String iOSCategory, Integer iOSBadgeNumber,
      String iOSSoundPath, String androidMessageTitle, String androidCollapseKey, String androidLargeIconName, String androidLargeIconUrl,
      String androidSmallIconName, String extras, ResponseCallback callback)
  {
    try
    {
      // The message is checked before extras, so a missing message is reported ahead of a bad
      // extras text.
      ArgValidator.requireNonEmpty(message);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    JSONObject extrasObj = null;
    // Extras are parsed up front, so malformed text answers INVALID_JSON with no request. "{}" is
    // accepted, but "[]" is not.
    if (extras != null) {
      try
      {
        extrasObj = new JSONObject(extras);
      }
      catch (JSONException e)
      {
        ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_JSON, null);
        return;
      }
    }

    // The body is built only after both checks pass; every failure above returns before this
    // point.
    JSONObject body = new JSONObject();
    try
    {
      // org.json drops a key whose value is null, so absent options are not sent.
      body.put("message", message);
      // Integers stay numbers in the JSON: a timeToLive of 3600 is sent as 3600, not "3600".
      body.put("time_to_live", timeToLive);
      body.put("ios_category", iOSCategory);
      body.put("ios_badge_number", iOSBadgeNumber);
      body.put("ios_sound_path", iOSSoundPath);
      body.put("android_message_title", androidMessageTitle);
      body.put("android_collapse_key", androidCollapseKey);
      body.put("android_large_icon_name", androidLargeIconName);
      body.put("android_large_icon_url", androidLargeIconUrl);
      body.put("android_small_icon_name", androidSmallIconName);
      // Extras go in as a nested object, not as the caller's string, so {"k":1} arrives as an
      // object under extras.
      body.put("extras", extrasObj);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    new SakashoRequest()
      .setUrl(url)
      .setHttpMethod(HttpMethod.POST)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }
}
