/*
 * Drives login through PlatformBridge against the StubServer and checks both the outcome each
 * handle receives and the exact sequence of requests sent. Each test scripts answers with
 * respondWith, starts calls by handle, and reads results with success or failure. lastBody and
 * pathsSince turn the recorded request list into request bodies and "METHOD path" sequences. The
 * re-login tests depend on the order in which calls reach the SDK thread, so one of them holds
 * that thread with a posted task until a second call is waiting.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.cocos2dx.lib.EngineRecorder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import testsupport.SdkTestBase;

/** Device login and re-login on 401, passphrase, linkage token, Mobage login through PlatformBridge. */
public class LoginTest extends SdkTestBase {
    /** What the game server answers a login with (the stand-in stores and echoes, so the test gives it). */
    private static final String SESSION = "{\"player_id\":7,\"session_id\":\"s7\"}";

    @Override
    protected String seed() {
        // Paths that no test scripts with respondWith still succeed, such as the player status
        // call that returns "active", so their answers come from this seed.
        return "/seeds/login.json";
    }

    /**
     * Scans from the newest request backwards, so when a path was called more than once the latest
     * body is read. A path that was never called fails the test with an AssertionError instead of
     * returning null.
     */
    private JSONObject lastBody(String path) throws Exception {
        List<StubServer.Request> all = server.requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return new JSONObject(all.get(i).body);
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /**
     * Gives "METHOD path" for every request at index from or later. A test takes the request count
     * before a call and then compares the exact sequence that call caused; a from equal to the
     * current size gives an empty list.
     */
    private List<String> pathsSince(int from) {
        List<String> paths = new ArrayList<>();
        for (StubServer.Request r : server.requests().subList(from, server.requests().size())) {
            paths.add(r.method + " " + r.path);
        }
        return paths;
    }

    @Test
    public void deviceLoginThenReloginOn401() throws Exception {
        // The last argument is the number of requests that get this answer, as the 401 steps below
        // show: one scripted 401 lets the resend succeed, and two make the resend fail too.
        server.respondWith("/v1/player", 200, SESSION, 1);
        PlatformBridge.sakashoUserTokenCreatePlayer(1, "{}");
        assertEquals(7, success(1).getInt("player_id"));
        // Keeps the user token that the SDK sent when creating the player, so the later session
        // login can be checked to reuse it.
        String userToken = lastBody("/v1/player").getString("user_token");

        server.respondWith("/v1/session", 200, "{\"player_id\":7,\"session_id\":\"s8\"}", 3);
        PlatformBridge.sakashoUserTokenCreatePlayerSession(2, "{}");
        success(2);
        assertEquals(userToken, lastBody("/v1/session").getString("user_token"));
        PlatformBridge.sakashoUserTokenGetPlayerStatus(3, "{}");
        assertEquals("active", success(3).getString("status"));
        // last() is the status request itself, so its Cookie header shows that the session id s8
        // from the newer session is the one sent; the header is also the assertion message.
        StubServer.Request status = last();
        assertTrue(status.headers.get("Cookie"), status.headers.get("Cookie").contains("sakasho_session=s8"));

        // One 401: logged in again with the device login data, then the request is resent once.
        server.respondWith("/v1/player/status", 401, "{\"error_code\":\"session_expired\"}", 1);
        // Counting from here isolates the requests caused by handle 4: the failed GET, the
        // re-login POST and the single resend.
        int sent = server.requests().size();
        PlatformBridge.sakashoUserTokenGetPlayerStatus(4, "{}");
        assertEquals("active", success(4).getString("status"));
        assertEquals(List.of("GET /v1/player/status", "POST /v1/session", "GET /v1/player/status"), pathsSince(sent));

        // A 401 again after the resend: AUTHENTICATION_FAILED with the server's detail kept.
        server.respondWith("/v1/player/status", 401,
                "{\"error_code\":\"session_expired\",\"error_detail\":{\"message\":\"expired\"},\"retry\":false}", 2);
        PlatformBridge.sakashoUserTokenGetPlayerStatus(5, "{}");
        // Both tries of handle 5 get a 401, so the failure reports authentication_failed as
        // error_code but keeps the server's error_detail and retry fields unchanged.
        JSONObject failed = failure(5, 401);
        assertEquals("authentication_failed", failed.getString("error_code"));
        assertEquals("expired", failed.getJSONObject("error_detail").getString("message"));
        assertFalse(failed.getBoolean("retry"));
    }

    /** A task waits on the SDK's Unity thread, as a call waiting for another call's login does. */
    private static boolean waitingOnUnityThread() {
        // Finds the Unity thread by name among all Robolectric loopers. A non-zero next scheduled
        // task time means something is queued there, which in this test is a call waiting for
        // another call's login.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("unity") && !shadowOf(looper).getNextScheduledTaskTime().isZero()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoCallsWithA401UnderMobageShareOneLogin() throws Exception {
        // Mobage mode is initialised first. The two scripted 401 answers go one to each call's
        // first status request.
        PlatformBridge.sakashoSystemInitializeMobage(12, "game1", "key", "secret", activity);
        server.respondWith("/v1/player/status", 401, "{\"error_code\":\"session_expired\"}", 2);
        server.respondWith("/v1/session", 200, SESSION, 1);
        PlatformBridge.sakashoUserTokenGetPlayerStatus(1, "{}");
        PlatformBridge.sakashoUserTokenGetPlayerStatus(2, "{}");
        // the SDK thread sends the one login only once the other call waits for it
        SakashoSystem.post(() -> {
            // Polls up to 100 times with 100 ms parks, about 10 s at most, and holds the SDK
            // thread meanwhile so that no login goes out before the second call has queued its
            // wait.
            for (int i = 0; i < 100 && !waitingOnUnityThread(); i++) {
                LockSupport.parkNanos(100_000_000L);
            }
        });
        // Waits up to 100 × 100 ms for a first result to be recorded, then idles the main looper
        // for a simulated second so that anything posted to it runs before the results are read.
        for (int i = 0; i < 100 && EngineRecorder.results().isEmpty(); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("active", success(1).getString("status"));
        assertEquals("active", success(2).getString("status"));
        // The expected order shows the login is shared: both first requests fail, a single POST
        // /v1/session follows, and each call resends once.
        assertEquals(List.of("GET /v1/player/status", "GET /v1/player/status", "POST /v1/session",
                "GET /v1/player/status", "GET /v1/player/status"), pathsSince(0));
    }

    @Test
    public void deviceLoginDataPassphraseAndLinkageToken() throws Exception {
        // Marks the app debuggable before the device name and user token are written directly
        // through the bridge.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PlatformBridge.sakashoUserTokenSetDeviceName(0, "{\"deviceName\":\"dev1\",\"gameId\":\"game1\"}");
        PlatformBridge.sakashoUserTokenSetUserToken(0, "{\"userToken\":\"tok1\",\"gameId\":\"game1\"}");
        PlatformBridge.sakashoUserTokenGetUserToken(1, "{\"gameId\":\"game1\"}");
        assertEquals("tok1", success(1).getString("user_token"));
        server.respondWith("/v1/session", 200, SESSION, 2);
        PlatformBridge.sakashoUserTokenCreatePlayerSession(2, "{}");
        success(2);
        // The session login sends the device name set above, which shows that the stored device
        // login data is used.
        assertEquals("dev1", lastBody("/v1/session").getString("device_name"));

        PlatformBridge.sakashoUserTokenClearDeviceLoginData(0, "{}");
        PlatformBridge.sakashoUserTokenGetDeviceName(3, "{\"gameId\":\"game1\"}");
        // After the data is cleared, the device name reads back as JSON null and a session login
        // fails with not_logged_in 401.
        assertTrue(success(3).isNull("device_name"));
        PlatformBridge.sakashoUserTokenCreatePlayerSession(4, "{}");
        assertEquals("not_logged_in", failure(4, 401).getString("error_code"));

        // The passphrase handed out to handle 5 is embedded in the next call's JSON, so the
        // transfer can be checked to send exactly that value.
        PlatformBridge.sakashoPassphraseGetPassphrase(5, "{}");
        String passphrase = success(5).getString("passphrase");
        server.respondWith("/v1/player/passphrase", 200, SESSION, 1);
        PlatformBridge.sakashoUserTokenCreatePlayerFromPassphrase(6, "{\"passphrase\":\"" + passphrase + "\"}");
        success(6);
        JSONObject moved = lastBody("/v1/player/passphrase");
        assertEquals(passphrase, moved.getString("passphrase"));
        PlatformBridge.sakashoUserTokenCreatePlayerSession(7, "{}");
        success(7);
        // The session login uses the user token sent with the passphrase transfer, so the transfer
        // replaced the stored login data.
        assertEquals(moved.getString("user_token"), lastBody("/v1/session").getString("user_token"));

        PlatformBridge.sakashoGameServerLinkageGetLinkagePlayerToken(8, "{}");
        assertEquals("lt-7", success(8).getString("player_token"));
    }

    @Test
    public void mobageLoginWithAndWithoutMobage() throws Exception {
        // Before Mobage is initialised, all four Mobage login calls fail with mobage_unavailable
        // 400; the loop checks handles 1 to 4.
        PlatformBridge.sakashoLoginMakeSureLogin(1, "{}");
        PlatformBridge.sakashoLoginCreateSession(2, "{}");
        PlatformBridge.sakashoLoginSetLoginHandlers(3, "{}");
        PlatformBridge.sakashoLoginTryToLogout(4, "{}");
        for (int h = 1; h <= 4; h++) {
            assertEquals("mobage_unavailable", failure(h, 400).getString("error_code"));
        }

        PlatformBridge.sakashoSystemInitializeMobage(12, "game1", "key", "secret", activity);
        // Logging out with no login still succeeds, and creating a session afterwards fails with
        // not_logged_in 401.
        PlatformBridge.sakashoLoginTryToLogout(5, "{}");
        success(5);
        PlatformBridge.sakashoLoginCreateSession(6, "{}");
        assertEquals("not_logged_in", failure(6, 401).getString("error_code"));

        server.respondWith("/v1/session", 200, SESSION, 3);
        PlatformBridge.sakashoLoginMakeSureLogin(7, "{}");
        assertEquals(7, success(7).getInt("player_id"));
        assertTrue(lastBody("/v1/session").has("mobage_token"));
        // makeSureLogin with a live session sends nothing, so the count stays at sent.
        // createSession sends one new request even so.
        int sent = server.requests().size();
        PlatformBridge.sakashoLoginMakeSureLogin(8, "{}");
        assertEquals(7, success(8).getInt("player_id"));
        assertEquals(sent, server.requests().size());
        PlatformBridge.sakashoLoginCreateSession(9, "{}");
        success(9);
        assertEquals(sent + 1, server.requests().size());

        // Invalidating the session and then setting the login handlers add exactly one request
        // between them, which brings the count to sent + 2.
        PlatformBridge.sakashoLoginInvalidateSession(10, "{}");
        success(10);
        PlatformBridge.sakashoLoginSetLoginHandlers(11, "{}");
        success(11);
        assertEquals(sent + 2, server.requests().size());
        PlatformBridge.sakashoLoginTryToLogout(12, "{}");
        success(12);
        PlatformBridge.sakashoLoginCreateSession(13, "{}");
        assertEquals("not_logged_in", failure(13, 401).getString("error_code"));

        // a login without UI while another login waits for its session is refused
        CountDownLatch busy = new CountDownLatch(1);
        // The posted task blocks the SDK thread on the latch, so handles 14 and 15 are both queued
        // before either runs. countDown then releases them.
        SakashoSystem.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.respondWith("/v1/session", 200, SESSION, 1);
        PlatformBridge.sakashoLoginMakeSureLogin(14, "{}");
        PlatformBridge.sakashoLoginSetLoginHandlers(15, "{}");
        busy.countDown();
        // Handle 15 is refused while handle 14 still waits for its session; handle 14 then
        // completes with the player id from SESSION.
        assertEquals("login_failed", failure(15, 401).getString("error_code"));
        assertEquals(7, success(14).getInt("player_id"));
    }
}
