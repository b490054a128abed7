package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.EngineRecorder;
import org.json.JSONObject;
import org.junit.Test;

import stubs.server.StubServer;
import testsupport.SdkTestBase;

/** Job 3: device login and re-login on 401, passphrase, linkage token, Mobage login through PlatformBridge. */
public class LoginTest extends SdkTestBase {
    /** What the game server answers a login with (the stand-in stores and echoes, so the test gives it). */
    private static final String SESSION = "{\"player_id\":7,\"session_id\":\"s7\"}";

    @Override
    protected String seed() {
        return "/seeds/login.json";
    }

    private JSONObject ok(int handle) throws Exception {
        EngineRecorder.Result r = result(handle);
        assertTrue(r.body, r.success);
        return new JSONObject(r.body);
    }

    private JSONObject error(int handle, int status) throws Exception {
        EngineRecorder.Result r = result(handle);
        assertFalse(r.body, r.success);
        assertEquals(status, r.status);
        return new JSONObject(r.body);
    }

    private JSONObject lastBody(String path) throws Exception {
        List<StubServer.Request> all = server.requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return new JSONObject(all.get(i).body);
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private List<String> pathsSince(int from) {
        List<String> paths = new ArrayList<>();
        for (StubServer.Request r : server.requests().subList(from, server.requests().size())) {
            paths.add(r.method + " " + r.path);
        }
        return paths;
    }

    @Test
    public void deviceLoginThenReloginOn401() throws Exception {
        server.respondWith("/v1/player", 200, SESSION, 1);
        PlatformBridge.sakashoUserTokenCreatePlayer(1, "{}");
        assertEquals(7, ok(1).getInt("player_id"));
        String userToken = lastBody("/v1/player").getString("user_token");

        server.respondWith("/v1/session", 200, "{\"player_id\":7,\"session_id\":\"s8\"}", 3);
        PlatformBridge.sakashoUserTokenCreatePlayerSession(2, "{}");
        ok(2);
        assertEquals(userToken, lastBody("/v1/session").getString("user_token"));
        PlatformBridge.sakashoUserTokenGetPlayerStatus(3, "{}");
        assertEquals("active", ok(3).getString("status"));
        StubServer.Request status = server.requests().get(server.requests().size() - 1);
        assertTrue(status.headers.get("Cookie"), status.headers.get("Cookie").contains("sakasho_session=s8"));

        // One 401: logged in again with the device login data, then the request is resent once.
        server.respondWith("/v1/player/status", 401, "{\"error_code\":\"session_expired\"}", 1);
        int sent = server.requests().size();
        PlatformBridge.sakashoUserTokenGetPlayerStatus(4, "{}");
        assertEquals("active", ok(4).getString("status"));
        assertEquals(List.of("GET /v1/player/status", "POST /v1/session", "GET /v1/player/status"), pathsSince(sent));

        // A 401 again after the resend: AUTHENTICATION_FAILED with the server's detail kept.
        server.respondWith("/v1/player/status", 401,
                "{\"error_code\":\"session_expired\",\"error_detail\":{\"message\":\"expired\"},\"retry\":false}", 2);
        PlatformBridge.sakashoUserTokenGetPlayerStatus(5, "{}");
        JSONObject failed = error(5, 401);
        assertEquals("authentication_failed", failed.getString("error_code"));
        assertEquals("expired", failed.getJSONObject("error_detail").getString("message"));
        assertFalse(failed.getBoolean("retry"));
    }

    @Test
    public void deviceLoginDataPassphraseAndLinkageToken() throws Exception {
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PlatformBridge.sakashoUserTokenSetDeviceName(0, "{\"deviceName\":\"dev1\",\"gameId\":\"game1\"}");
        PlatformBridge.sakashoUserTokenSetUserToken(0, "{\"userToken\":\"tok1\",\"gameId\":\"game1\"}");
        PlatformBridge.sakashoUserTokenGetUserToken(1, "{\"gameId\":\"game1\"}");
        assertEquals("tok1", ok(1).getString("user_token"));
        server.respondWith("/v1/session", 200, SESSION, 2);
        PlatformBridge.sakashoUserTokenCreatePlayerSession(2, "{}");
        ok(2);
        assertEquals("dev1", lastBody("/v1/session").getString("device_name"));

        PlatformBridge.sakashoUserTokenClearDeviceLoginData(0, "{}");
        PlatformBridge.sakashoUserTokenGetDeviceName(3, "{\"gameId\":\"game1\"}");
        assertTrue(ok(3).isNull("device_name"));
        PlatformBridge.sakashoUserTokenCreatePlayerSession(4, "{}");
        assertEquals("not_logged_in", error(4, 401).getString("error_code"));

        PlatformBridge.sakashoPassphraseGetPassphrase(5, "{}");
        String passphrase = ok(5).getString("passphrase");
        server.respondWith("/v1/player/passphrase", 200, SESSION, 1);
        PlatformBridge.sakashoUserTokenCreatePlayerFromPassphrase(6, "{\"passphrase\":\"" + passphrase + "\"}");
        ok(6);
        JSONObject moved = lastBody("/v1/player/passphrase");
        assertEquals(passphrase, moved.getString("passphrase"));
        PlatformBridge.sakashoUserTokenCreatePlayerSession(7, "{}");
        ok(7);
        assertEquals(moved.getString("user_token"), lastBody("/v1/session").getString("user_token"));

        PlatformBridge.sakashoGameServerLinkageGetLinkagePlayerToken(8, "{}");
        assertEquals("lt-7", ok(8).getString("player_token"));
    }

    @Test
    public void mobageLoginWithAndWithoutMobage() throws Exception {
        PlatformBridge.sakashoLoginMakeSureLogin(1, "{}");
        PlatformBridge.sakashoLoginCreateSession(2, "{}");
        PlatformBridge.sakashoLoginSetLoginHandlers(3, "{}");
        PlatformBridge.sakashoLoginTryToLogout(4, "{}");
        for (int h = 1; h <= 4; h++) {
            assertEquals("mobage_unavailable", error(h, 400).getString("error_code"));
        }

        PlatformBridge.sakashoSystemInitializeMobage(12, "game1", "key", "secret", activity);
        PlatformBridge.sakashoLoginTryToLogout(5, "{}");
        ok(5);
        PlatformBridge.sakashoLoginCreateSession(6, "{}");
        assertEquals("not_logged_in", error(6, 401).getString("error_code"));

        server.respondWith("/v1/session", 200, SESSION, 3);
        PlatformBridge.sakashoLoginMakeSureLogin(7, "{}");
        assertEquals(7, ok(7).getInt("player_id"));
        assertTrue(lastBody("/v1/session").has("mobage_token"));
        int sent = server.requests().size();
        PlatformBridge.sakashoLoginMakeSureLogin(8, "{}");
        assertEquals(7, ok(8).getInt("player_id"));
        assertEquals(sent, server.requests().size());
        PlatformBridge.sakashoLoginCreateSession(9, "{}");
        ok(9);
        assertEquals(sent + 1, server.requests().size());

        PlatformBridge.sakashoLoginInvalidateSession(10, "{}");
        ok(10);
        PlatformBridge.sakashoLoginSetLoginHandlers(11, "{}");
        ok(11);
        assertEquals(sent + 2, server.requests().size());
        PlatformBridge.sakashoLoginTryToLogout(12, "{}");
        ok(12);
        PlatformBridge.sakashoLoginCreateSession(13, "{}");
        assertEquals("not_logged_in", error(13, 401).getString("error_code"));
    }
}
