/*
 * Player creation, session start and the locally stored device login data work together.
 * createPlayerWith makes fresh credentials, and startSession sends them. Once the answer carries a
 * player id and a session id, the credentials are stored under the game id. createPlayerSession
 * later reads that stored entry and sends it back to open a session. All device login data sits in
 * one JSON string in the SDK store, keyed by game id, so every write reads, changes and rewrites
 * the whole string.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.UUID;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device login (user token): creates the player and its session on the server with the device
 * login data (device name and user token per game id) kept in the SDK's store.
 */
public final class UserTokenService
{
  /** The store key of the device login data: {gameId: {"device_name": ..., "user_token": ...}}. */
  private static final String DEVICE_LOGIN_DATA = "device_login_data";

  private UserTokenService()
  {
  }

  /** Creates a new player with new device login data, kept once the server has created it. */
  public static void createPlayer(ResponseCallback callback)
  {
    createPlayerWith("/v1/player", new JSONObject(), callback);
  }

  public static void createPlayerFromPassphrase(String passphrase, ResponseCallback callback)
  {
    // A passphrase that ArgValidator rejects sends nothing. An accepted passphrase shares the
    // request body with the generated device name and user token.
    try {
      ArgValidator.requireNonEmpty(passphrase);
      createPlayerWith("/v1/player/passphrase", new JSONObject().put("passphrase", passphrase), callback);
    }
    catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
    }
    catch (JSONException e) {
      ErrorResponder.respondError(callback, "Can't create JSON");
    }
  }

  public static void createPlayerFromFacebookToken(String accessToken, ResponseCallback callback)
  {
    try {
      ArgValidator.requireNonEmpty(accessToken);
      createPlayerWith("/v1/player/facebook", new JSONObject().put("access_token", accessToken), callback);
    }
    catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
    }
    catch (JSONException e) {
      ErrorResponder.respondError(callback, "Can't create JSON");
    }
  }

  /** Opens a session for the player of this device's login data (also the re-login after a 401). */
  public static void createPlayerSession(ResponseCallback callback)
  {
    String gameId = SakashoSystem.getConnectingGameId();
    // A stored entry missing either value counts as no login data and is answered with
    // NOT_LOGGED_IN, without a request.
    JSONObject login = deviceLoginData(gameId);
    if (login == null) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.NOT_LOGGED_IN, "No device login data");
      return;
    }
    // The stored entry itself is the request body, so every key it holds is sent. No onSession
    // step runs, because the entry is already stored.
    startSession("/v1/session", login, callback, null);
  }

  public static void getPlayerStatus(ResponseCallback callback)
  {
    SakashoRequest req = new SakashoRequest();
    req.setUrl("/v1/player/status");
    // Only a URL is set, so the request keeps SakashoRequest's default method and has no body.
    req.send(new CookedResponseDelegate(callback));
  }

  public static void clearDeviceLoginData()
  {
    // All games share one stored value, so this clears the login data of every game at once.
    SakashoSystem.putString(DEVICE_LOGIN_DATA, null);
  }

  public static void setDeviceName(String deviceName, String gameId)
  {
    putDeviceLoginValue(gameId, "device_name", deviceName);
  }

  public static void setUserToken(String userToken, String gameId)
  {
    // Passing null removes the key, because JSONObject.put with a null value drops the mapping;
    // createPlayerSession then answers NOT_LOGGED_IN for that game.
    putDeviceLoginValue(gameId, "user_token", userToken);
  }

  public static void getDeviceName(String gameId, ResponseCallback callback)
  {
    respondDeviceLoginValue(gameId, "device_name", callback);
  }

  public static void getUserToken(String gameId, ResponseCallback callback)
  {
    respondDeviceLoginValue(gameId, "user_token", callback);
  }

  private static void respondDeviceLoginValue(String gameId, String key, ResponseCallback callback)
  {
    JSONObject login = allDeviceLoginData().optJSONObject(gameOrConnecting(gameId));
    try {
      // A game or key with nothing stored is answered with the key mapped to null. For example,
      // getUserToken(null, cb) with an empty store gives {"user_token":null}.
      JSONObject answer = new JSONObject().put(key, login != null && !login.isNull(key) ? login.get(key) : JSONObject.NULL);
      callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.toUtf8Bytes(answer.toString()));
    }
    catch (JSONException e) {
      ErrorResponder.respondError(callback, "Can't create JSON");
    }
  }

  private static void createPlayerWith(String path, JSONObject body, ResponseCallback callback)
  {
    // The game id is captured now. The credentials are therefore stored under the game that was
    // connected when the request started, even if that changes before the answer arrives.
    final String gameId = SakashoSystem.getConnectingGameId();
    final JSONObject login = new JSONObject();
    try {
      // The device name is a dashed random UUID of 36 characters. The user token is a random UUID
      // with its dashes removed, 32 hex digits.
      login.put("device_name", UUID.randomUUID().toString());
      login.put("user_token", UUID.randomUUID().toString().replace("-", ""));
      body.put("device_name", login.get("device_name"));
      body.put("user_token", login.get("user_token"));
    }
    catch (JSONException e) {
      ErrorResponder.respondError(callback, "Can't create JSON");
      return;
    }
    // Storing happens only inside onSession, after the answer yields a player id and a session id.
    // On a failure status or an unreadable answer, the generated credentials are never saved.
    startSession(path, body, callback, new Runnable() {
      @Override
      public void run() {
        putDeviceLoginData(gameId, login);
      }
    });
  }

  /**
   * Sends a login request: the answer's player_id and session_id become the SDK's player and
   * session (the HTTP client's session cookie and the native side's session id), then onSession
   * runs and the callback gets the answer. It is sent without re-login on 401, as it is the login.
   */
  static void startSession(String path, JSONObject body, final ResponseCallback callback, final Runnable onSession)
  {
    SakashoRequest req = new SakashoRequest();
    req.setUrl(path);
    req.setHttpMethod(HttpMethod.POST);
    req.setBody(new CookedRequestBody(body.toString()));
    req.sendDirect(new CookedResponseDelegate(new ResponseCallback() {
      @Override
      public void onResponse(int code, HttpHeader[] headers, byte[] bytes) {
        try {
          JSONObject answer = new JSONObject(ByteStrings.toUtf8String(bytes));
          // The player id is set before the session id is read. An answer with a player_id but no
          // session_id therefore still changes the player id before INVALID_RESPONSE is answered.
          SakashoRequest.updatePlayerId(answer.getInt("player_id"));
          SakashoRequest.setSessionId(answer.getString("session_id"));
        }
        catch (JSONException e) {
          ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_RESPONSE, "No player_id or session_id");
          return;
        }
        // The session id is copied here, then onSession runs, then the answer is forwarded. In
        // that order, the callback sees the new session and the stored login data already in
        // place.
        SakashoSystem.setSessionId(SakashoRequest.getSessionId());
        if (onSession != null) {
          onSession.run();
        }
        callback.onResponse(code, headers, bytes);
      }

      @Override
      public void onResponse(int code, String reasonPhrase, byte[] bytes) {
        // Failure answers pass through unchanged, with no session or stored data touched.
        callback.onResponse(code, reasonPhrase, bytes);
      }

      @Override
      public int getCode() {
        return callback.getCode();
      }
    }));
  }

  /** The given game id, or the game the SDK connects to when none is given. */
  private static String gameOrConnecting(String gameId)
  {
    return gameId != null ? gameId : SakashoSystem.getConnectingGameId();
  }

  private static JSONObject allDeviceLoginData()
  {
    String stored = SakashoSystem.getString(DEVICE_LOGIN_DATA);
    try {
      // Stored text that is not JSON is logged and treated as empty. The next put then replaces it
      // with only the new game's entry.
      return stored != null ? new JSONObject(stored) : new JSONObject();
    }
    catch (JSONException e) {
      SakashoSystem.log();
      return new JSONObject();
    }
  }

  /** The device login data of the game, or null when it lacks a device name or a user token. */
  private static JSONObject deviceLoginData(String gameId)
  {
    JSONObject login = allDeviceLoginData().optJSONObject(gameId);
    if (login == null || login.isNull("device_name") || login.isNull("user_token")) {
      return null;
    }
    return login;
  }

  /**
   * Both writers synchronize on the class, so one read-modify-write of the whole store finishes
   * before another starts. putDeviceLoginValue re-enters this lock when it calls here.
   */
  private static synchronized void putDeviceLoginData(String gameId, JSONObject login)
  {
    JSONObject all = allDeviceLoginData();
    try {
      all.put(gameId, login);
    }
    catch (JSONException e) {
      throw new RuntimeException("Can't happen!", e);
    }
    SakashoSystem.putString(DEVICE_LOGIN_DATA, all.toString());
  }

  private static synchronized void putDeviceLoginValue(String gameId, String key, String value)
  {
    String game = gameOrConnecting(gameId);
    // A game with no entry yet gets a new object holding just this key.
    JSONObject login = allDeviceLoginData().optJSONObject(game);
    try {
      putDeviceLoginData(game, (login != null ? login : new JSONObject()).put(key, value));
    }
    catch (JSONException e) {
      throw new RuntimeException("Can't happen!", e);
    }
  }
}
