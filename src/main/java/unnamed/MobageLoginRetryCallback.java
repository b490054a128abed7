/*
 * Wraps a ResponseCallback so that an HTTP 401 error triggers a re-login and a resend of the
 * original SakashoRequest. Success responses and non-401 errors pass straight to the delegate. On
 * one branch the callback logs out, logs in again while keeping the session, and checks the player
 * id before resending. If that login call returns false, it polls for a session once per second.
 * On the other branch it creates a player session and then resends.
 */
package unnamed;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MobageLoginRetryCallback implements ResponseCallback {
  static final String TAG = MobageLoginRetryCallback.class.getSimpleName();

  private int playerId;
  ResponseCallback delegate;
  /**
   * The request that received the 401; it is kept so it can be sent again with sendDirect after
   * login.
   */
  private SakashoRequest request;

  public MobageLoginRetryCallback(final ResponseCallback delegate, final SakashoRequest request, final int playerId) {
    this.delegate = delegate;
    this.request = request;
    this.playerId = playerId;
  }

  public final void onResponse(final int code, final HttpHeader[] header, final byte[] body) {
    forwardResponse(code, header, body);
  }

  public final void onResponse(final int code, final String reasonPhrase, final byte[] body) {
    if (isUnauthorized(code)) {
      SakashoSystem.isDebugEnabled();
      if (SakashoSystem.dependsOnMobage()) {
        SakashoLogin.logout();
        // 再ログイン後、セッションが変わっていなければリクエストを再送する
        final ResponseCallback callback = new ResponseCallback() {
          @Override public void onResponse(final int c, final HttpHeader[] h, final byte[] b) {
            // A playerId of 0 skips this check; otherwise a player that changed during re-login
            // gives SESSION_MISMATCH instead of resending a request made for the old session.
            if (playerId != 0 && SakashoRequest.getPlayerId() != playerId) {
              ErrorResponder.respondErrorCode(delegate, ErrorCode.SESSION_MISMATCH, null);
            } else {
              resendRequest();
            }
          }

          @Override public void onResponse(final int c, final String r, final byte[] b) {
            handleLoginError(c, r, b);
          }

          @Override public int getCode() {
            return delegate.getCode();
          }
        };
        // A false result means no resend comes from the login callback, so retryAfterLogin polls
        // hasSession() up to 10 times instead.
        final boolean success = SakashoLogin.loginKeepingSession(callback, true);
        if (!success) {
          retryAfterLogin(10);
        }
      } else {
        final ResponseCallback callback = new ResponseCallback() {
          @Override public void onResponse(final int c, final HttpHeader[] h, final byte[] b) {
            resendRequest();
          }

          @Override public void onResponse(final int c, final String r, final byte[] b) {
            handleLoginError(c, r, b);
          }

          @Override public int getCode() {
            return delegate.getCode();
          }
        };
        // No player-id check is made on this path, so any successful session creation resends the
        // request.
        UserTokenService.createPlayerSession(callback);
      }
    } else {
      delegate.onResponse(code, reasonPhrase, body);
    }
  }

  public final int getCode() {
    return delegate.getCode();
  }

  /**
   * The message is extracted before parsing so both paths can use it. If the error detail parses,
   * the message is added to that JSON and sent with the formatted body; otherwise only the message
   * is sent. Both paths report AUTHENTICATION_FAILED.
   */
  private void handleLoginError(final int code, final String reasonPhrase, final byte[] body) {
    final String message = ErrorResponseParser.extractMessage(reasonPhrase, body);
    try {
      final JSONObject json = ErrorResponseParser.parseErrorDetail(body);
      json.put("message", message);
      ErrorResponder.respondErrorCodeWithJson(delegate, ErrorCode.AUTHENTICATION_FAILED, json,
          ResponseBodyFormatter.format(body));
    } catch (final JSONException e) {
      SakashoSystem.isDebugEnabled();
      ErrorResponder.respondErrorCode(delegate, ErrorCode.AUTHENTICATION_FAILED, message);
    }
  }

  private void resendRequest() {
    SakashoSystem.isDebugEnabled();
    request.sendDirect(new ResponseCallback() {
      @Override public void onResponse(final int c, final HttpHeader[] h, final byte[] b) {
        forwardResponse(c, h, b);
      }

      @Override public void onResponse(final int c, final String r, final byte[] b) {
        // A second 401 after re-login is not retried but ends in handleLoginError, so at most one
        // login-and-resend happens per original failure.
        if (isUnauthorized(c)) {
          handleLoginError(c, r, b);
        } else {
          delegate.onResponse(c, r, b);
        }
      }

      @Override public int getCode() {
        return delegate.getCode();
      }
    });
  }

  private void retryAfterLogin(final int retries) {
    SakashoSystem.isDebugEnabled();
    // Each pass waits 1000 ms on the Unity thread. With 10, the request is resent on the first
    // pass where hasSession() is true; after 10 waits, about 10 s, LOGIN_WAIT_TIMEOUT is
    // reported.
    if (retries > 0) {
      final Runnable rerun = new Runnable() {
        @Override public void run() {
          if (!SakashoLogin.hasSession()) {
            retryAfterLogin(retries - 1);
          } else {
            SakashoSystem.isDebugEnabled();
            resendRequest();
          }
        }
      };
      SakashoSystem.runOnUnityThreadDelayed(rerun, true, 1000L);
    } else {
      SakashoSystem.isDebugEnabled();
      ErrorResponder.respondErrorCode(delegate, ErrorCode.LOGIN_WAIT_TIMEOUT, null);
    }
  }

  /**
   * Only 401 counts; 403 and every other code passes through as a plain error.
   */
  static boolean isUnauthorized(int code) {
    return code == HttpURLConnection.HTTP_UNAUTHORIZED;
  }

  /**
   * Shared by onResponse and the resend callback to hand success responses to the delegate
   * unchanged.
   */
  final void forwardResponse(final int code, final HttpHeader[] header, final byte[] body) {
    delegate.onResponse(code, header, body);
  }

}
