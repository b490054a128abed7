/*
 * Routes every login, logout and session call to MobageLogin when SakashoSystem.dependsOnMobage()
 * is true, and otherwise answers locally. In the local case, queries report the player as logged
 * in, login variants send MOBAGE_UNAVAILABLE to the callback, and plain logout only logs. The
 * login entry points share doLogin, whose boolean says whether the callback has been or will be
 * answered; the two void variants add a LOGIN_FAILED error when it returns false. Session clearing
 * works on SakashoRequest's HTTP client and SakashoSystem's session id rather than on MobageLogin.
 */
package jp.obtarel.sakasho.core.aoitsuru;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import unnamed.ByteStrings;
import unnamed.ErrorCode;
import unnamed.ErrorResponder;
import unnamed.HttpHeader;
import unnamed.MobageLogin;
import unnamed.ResponseCallback;

/**
 * Provides login/logoff operations.
 */
public class SakashoLogin {
    private static final String TAG = SakashoLogin.class.getSimpleName();
    static {
        // A missing native library is only logged, so the class still loads; updateSessionId then
        // throws UnsatisfiedLinkError when it is called.
        try {
            System.loadLibrary("sakasho");
        }
        catch (UnsatisfiedLinkError e) {
            SakashoSystem.log();
        }
    }

    private SakashoLogin() {}

    /**
     * Check whether player already logs in.
     *
     * <p>
     * Returns: true if player already logs in; otherwise, returns false.
     * </p>
     */
    public static boolean isLoggedIn()
    {
        // Without the MobageLogin dependency there is no login step, so the player always counts
        // as logged in.
        if (!SakashoSystem.dependsOnMobage()) {
            return true;
        }

        return MobageLogin.isLoggedIn();
    }

    /**
     * Logout a player.
     */
    public static void logout()
    {
        if (!SakashoSystem.dependsOnMobage()) {
            SakashoSystem.log();
            return;
        }

        MobageLogin.logout();
    }

    /**
     * Login a player.
     *
     * <p>
     * If the login cannot be started, the callback receives an error.
     * </p>
     * @param callback The callback for the response.
     */
    public static void login(ResponseCallback callback)
    {
        // A false result means nothing has been sent to the callback, so the error is reported
        // here; on true, answering the callback is left to the branch doLogin took.
        boolean success = doLogin(callback, false, true);
        if (!success) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.LOGIN_FAILED, null);
        }
    }

    /**
     * Same as login, but lets the caller decide whether to skip the session check.
     * @param callback The callback for the response.
     * @param skipSessionCheck Whether to skip the session check.
     */
    public static boolean loginKeepingSession(ResponseCallback callback, boolean skipSessionCheck)
    {
        // Unlike login, a false result goes back to the caller and no LOGIN_FAILED error is sent,
        // so the caller must answer the callback itself.
        return doLogin(callback, skipSessionCheck, true);
    }

    /**
     * autoSkip is passed on as the session-check skip flag, and isShowResultScreen chooses the
     * result screen: login uses true, loginWithoutUi uses false.
     */
    private static boolean doLogin(ResponseCallback callback, boolean autoSkip, boolean isShowResultScreen)
    {
        boolean result = true;
        if (!SakashoSystem.dependsOnMobage()) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.MOBAGE_UNAVAILABLE, null);

            // forcibly define result as true because the given callback is already invoked here.
            result = true;
        }
        else {
            result = MobageLogin.login(callback, autoSkip, isShowResultScreen);
        }

        return result;
    }

    /**
     * Login a player silently.
     *
     * @param callback The callback for the response.
     */
    public static void loginSilently(ResponseCallback callback)
    {
        // There is no LOGIN_FAILED fallback here; MobageLogin.loginSilently receives the callback
        // directly.
        if (!SakashoSystem.dependsOnMobage()) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.MOBAGE_UNAVAILABLE, null);
            return;
        }

        MobageLogin.loginSilently(callback);
    }

    /**
     * Login a player without showing the result screen.
     *
     * <p>
     * If the login cannot be started, the callback receives an error.
     * </p>
     * @param callback The callback for the response.
     */
    public static void loginWithoutUi(ResponseCallback callback)
    {
        // Same as login except that the result-screen flag is false.
        boolean success = doLogin(callback, false, false);
        if (!success) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.LOGIN_FAILED, null);
        }
    }

    /**
     * Logout session with response callback
     *
     * @param callback The callback for the response.
     */
    public static void logoutWithCallback(ResponseCallback callback)
    {
        if (!SakashoSystem.dependsOnMobage()) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.MOBAGE_UNAVAILABLE, null);
            return;
        }

        MobageLogin.logoutWithCallback(callback);
    }

    /**
     * Clear session and sessionID manually.
     * @param callback The callback for the response.
     */
    public static void clearSession(ResponseCallback callback)
    {
        // Requires SakashoRequest.initialize to have created the HTTP client; the client's session
        // is cleared before the stored session id is set to null.
        SakashoRequest.clearSession();
        SakashoSystem.setSessionId(null);

        if (callback != null) {
            // A non-null callback always gets status 200, no headers and an empty JSON body.
            callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.EMPTY_JSON);
        }
    }

    /**
     * Return whether the current cookie has session or not.
     */
    public static boolean hasSession()
    {
        // Asks MobageLogin even when dependsOnMobage() is false, unlike the other members.
        return MobageLogin.hasSession();
    }

    /**
     * Native; implemented in the sakasho library loaded above.
     */
    public static native void updateSessionId(String newSessionId);
}
