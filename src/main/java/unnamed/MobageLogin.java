/*
 * Links Mobage sign-in to the game server session. The lifecycle calls pass straight to Mobage.
 * login and loginSilently hand a SessionStarter to Mobage. For a signed-in user it posts the
 * Mobage user id and token to "/v1/session" through UserTokenService and forwards that answer to
 * the caller. loginInProgress, guarded by the class lock, lets one login() run at a time, and
 * SessionStarter clears it when such a login answers. logout clears Mobage, the request session
 * and the system session id.
 */
package unnamed;

import android.app.Activity;

import com.mobage.android.Mobage;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobage sign-in: after the Mobage user signs in, the game server's session is made with the
 * Mobage token; that answer (player and session) goes to the callback.
 */
public final class MobageLogin
{
  /**
   * It is read and written only under the class monitor: the synchronized block in login and the
   * static synchronized loginFinished share it.
   */
  private static boolean loginInProgress;

  private MobageLogin()
  {
  }

  public static void initialize(Activity activity, int appId, String gameId, String consumerKey, String consumerSecret)
  {
    Mobage.initialize(activity, appId, gameId, consumerKey, consumerSecret);
  }

  public static void onPause()
  {
    Mobage.onPause();
  }

  public static void onResume()
  {
    Mobage.onResume();
  }

  /** Signed in to Mobage with a game server session. */
  public static boolean isLoggedIn()
  {
    // Both must hold, so a Mobage user whose game server session has been cleared counts as logged
    // out.
    return Mobage.isLoggedIn() && hasSession();
  }

  /** Signs out of Mobage and forgets the session. */
  public static void logout()
  {
    // Mobage is signed out first, then the request session and the system session id are cleared,
    // after which hasSession is false.
    Mobage.logout();
    SakashoRequest.clearSession();
    SakashoSystem.setSessionId(null);
  }

  public static void logoutWithCallback(ResponseCallback callback)
  {
    logout();
    // Answers success at once, with no headers and EMPTY_JSON as the body, without calling the
    // server.
    callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.EMPTY_JSON);
  }

  public static boolean hasSession()
  {
    return SakashoRequest.getSessionId() != null;
  }

  /**
   * Signs in through Mobage and makes the session. Without autoSkip a player who is logged in
   * already gets the current player at once.
   *
   * @return false when another login is in process, so this one did not start
   */
  public static boolean login(final ResponseCallback callback, boolean autoSkip, boolean isShowResultScreen)
  {
    // The check and the set share one lock, so two callers can't both start; the second gets false
    // and its callback is not called.
    synchronized (MobageLogin.class) {
      if (loginInProgress) {
        return false;
      }
      loginInProgress = true;
    }
    // With autoSkip false and a live session, the answer is built from the stored player id with
    // no Mobage call or request; with autoSkip true, Mobage is always asked.
    if (!autoSkip && isLoggedIn()) {
      // The flag is cleared before the callback runs, so the callback can start a new login.
      loginFinished();
      try {
        JSONObject answer = new JSONObject().put("player_id", SakashoRequest.getPlayerId());
        callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.toUtf8Bytes(answer.toString()));
      }
      catch (JSONException e) {
        ErrorResponder.respondError(callback, "Can't create JSON");
      }
      return true;
    }
    // true marks this SessionStarter as the one that clears loginInProgress when its flow answers.
    Mobage.login(autoSkip, isShowResultScreen, new SessionStarter(callback, true));
    return true;
  }

  /** Makes the session only for a Mobage user who is still signed in; otherwise NOT_LOGGED_IN. */
  public static void loginSilently(ResponseCallback callback)
  {
    // It leaves loginInProgress alone and can run beside login(); its SessionStarter is made with
    // inProgress false.
    Mobage.checkLoginStatus(new SessionStarter(callback, false));
  }

  private static synchronized void loginFinished()
  {
    loginInProgress = false;
  }

  /** Takes the Mobage sign-in on to the game server's session. */
  private static final class SessionStarter implements Mobage.LoginListener
  {
    private final ResponseCallback callback;
    /** Whether this is the login that login() marked as in process. */
    private final boolean inProgress;

    SessionStarter(ResponseCallback callback, boolean inProgress)
    {
      this.callback = callback;
      this.inProgress = inProgress;
    }

    private void finished()
    {
      // Only a flow started by login() clears the flag, so a silent check can't end another
      // caller's login.
      if (inProgress) {
        loginFinished();
      }
    }

    @Override
    public void onLoginComplete(String userId, String token)
    {
      JSONObject body = new JSONObject();
      try {
        body.put("mobage_user_id", userId);
        body.put("mobage_token", token);
      }
      catch (JSONException e) {
        finished();
        ErrorResponder.respondError(callback, "Can't create JSON");
        return;
      }
      // The wrapper clears the flag before forwarding either form of answer, and it passes getCode
      // through unchanged.
      UserTokenService.startSession("/v1/session", body, new ResponseCallback() {
        @Override
        public void onResponse(int code, HttpHeader[] headers, byte[] bytes) {
          finished();
          callback.onResponse(code, headers, bytes);
        }

        @Override
        public void onResponse(int code, String reasonPhrase, byte[] bytes) {
          finished();
          callback.onResponse(code, reasonPhrase, bytes);
        }

        @Override
        public int getCode() {
          return callback.getCode();
        }
      }, null);
    }

    @Override
    public void onLoginRequired()
    {
      // The flag is cleared before NOT_LOGGED_IN is sent, so the callback can try login() again.
      finished();
      ErrorResponder.respondErrorCode(callback, ErrorCode.NOT_LOGGED_IN, null);
    }
  }
}
