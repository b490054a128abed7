/*
 * Checks the request path that all calls share: lifecycle calls through PlatformBridge,
 * cancellation, the active game id header, the linkage cache, and how bad arguments and server
 * errors become results. Each test calls the bridge with a handle and JSON arguments, then reads
 * the outcome with success or failure. It also inspects what the StubServer recorded, and for
 * cancellation what EngineRecorder received.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.EngineRecorder;
import org.json.JSONObject;
import org.junit.Test;

import stubs.server.StubServer;
import testsupport.SdkTestBase;

public class RequestPathTest extends SdkTestBase {
    @Override
    protected String seed() {
        return "/seeds/request-path.json";
    }

    @Test
    public void lifecycleThroughTheBridge() throws Exception {
        // Finishing first lets initialisation run again through the bridge, where it must return
        // true.
        SakashoSystem.finish();
        assertTrue(PlatformBridge.sakashoSystemInitialize(activity, "game1", "key1", 1, null, null));
        assertEquals("game1", PlatformBridge.sakashoSystemGetConnectingGameId());
        // The active game id takes the place of the connecting game id and is sent as
        // X-Sakasho-Active-Gameid on later requests, as the check after handle 2 shows.
        PlatformBridge.sakashoSystemSetActiveGameId("game2");
        assertEquals("game2", PlatformBridge.sakashoSystemGetConnectingGameId());
        PlatformBridge.sakashoSystemSetLogger(true);
        assertTrue(SakashoSystem.isLogging());
        PlatformBridge.sakashoSystemSetLogger(false);
        assertFalse(SakashoSystem.isLogging());
        assertNotNull(PlatformBridge.getRequestHandle());
        PlatformBridge.sakashoSystemPause();
        PlatformBridge.sakashoSystemResume();

        // The bridge returns a positive request id for a started call, and cancellation takes that
        // id.
        int cancelled = PlatformBridge.sakashoFriendGetFriends(1, "{\"page\":1,\"ipp\":10}");
        assertTrue(cancelled > 0);
        PlatformBridge.sakashoSystemCancelAPICall(cancelled);
        PlatformBridge.sakashoFriendGetFriends(2, "{\"page\":1,\"ipp\":10}");
        success(2);
        assertEquals("game2", last().headers.get("X-Sakasho-Active-Gameid"));
        // The cancelled call never delivers: waiting on handle 1 with a limit of 500 returns null.
        assertNull(EngineRecorder.await(1, 500));
        // With handle 0 the same call returns 0 instead of a request id.
        assertEquals(0, PlatformBridge.sakashoFriendGetFriends(0, "{\"page\":1,\"ipp\":10}"));
    }

    @Test
    public void friendsAndInviteCodes() throws Exception {
        PlatformBridge.sakashoFriendGetFriends(1, "{\"page\":1,\"ipp\":10}");
        assertEquals("bob", success(1).getJSONArray("friends").getJSONObject(0).getString("nickname"));
        PlatformBridge.sakashoFriendSendFriendRequest(2, "{\"id\":2,\"autoAcception\":false}");
        success(2);
        PlatformBridge.sakashoFriendAcceptFriendRequest(3, "{\"id\":2}");
        success(3);
        PlatformBridge.sakashoInviteCodeGetInviteCode(4, "{}");
        assertEquals("ABC123", success(4).getString("invite_code"));
        PlatformBridge.sakashoInviteCodeUseInviteCode(5, "{\"inviteCode\":\"XYZ\"}");
        assertEquals("XYZ", success(5).getString("invite_code"));
        assertEquals("PUT", last().method);
    }

    @Test
    public void facebookLinkageIsCachedAndMerged() throws Exception {
        String link = "{\"accessToken\":\"tok\",\"isOverwritable\":true}";
        PlatformBridge.sakashoFacebookLinkWithFacebook(1, link);
        assertEquals("tok", success(1).getString("access_token"));
        int sent = server.requests().size();
        // The second identical link is answered from the cache. Exactly one request goes out, to
        // /v1/common_response.json, and the result carries linked "merged".
        PlatformBridge.sakashoFacebookLinkWithFacebook(2, link);
        JSONObject cached = success(2);
        assertEquals("tok", cached.getString("access_token"));
        assertEquals("merged", cached.getString("linked"));
        assertEquals("/v1/common_response.json", server.requests().get(sent).path);
        assertEquals(sent + 1, server.requests().size());

        PlatformBridge.sakashoFacebookGetFacebookLinkageStatus(3, "{}");
        success(3);
        PlatformBridge.sakashoFacebookUnlinkFacebook(4, "{}");
        success(4);
        // After unlinking, the same link is sent to /v1/facebook_linkage again instead of being
        // served from the cache.
        PlatformBridge.sakashoFacebookLinkWithFacebook(5, link);
        success(5);
        assertEquals("/v1/facebook_linkage", last().path);

        // another player logs in: the cached link was the first player's, so it is sent again
        server.respondWith("/v1/player", 200, "{\"player_id\":8,\"session_id\":\"s-other\"}", 1);
        PlatformBridge.sakashoUserTokenCreatePlayer(6, "{}");
        success(6);
        PlatformBridge.sakashoFacebookLinkWithFacebook(7, link);
        success(7);
        assertEquals("/v1/facebook_linkage", last().path);
    }

    @Test
    public void errorPaths() throws Exception {
        // The missing ipp is caught before anything is sent, giving a 400 whose message names
        // invalid JSON.
        PlatformBridge.sakashoFriendGetFriends(1, "{\"page\":1}");
        assertEquals("System error: Invalid JSON", failure(1, 400).getJSONObject("error_detail").getString("message"));

        PlatformBridge.sakashoItemSetGetItemSetRecord(2, "{\"itemSetName\":\"\"}");
        assertEquals("invalid_argument", failure(2, 400).getString("error_code"));
        // The request list is still empty, so neither bad argument reached the server.
        assertTrue(server.requests().isEmpty());

        server.respondWith("/v1/invite_code", 503, "{\"error_code\":\"maintenance\",\"until\":5}", 1);
        PlatformBridge.sakashoInviteCodeGetInviteCode(3, "{}");
        // A 503 passes the server's body through, including the extra until field.
        JSONObject body = failure(3, 503);
        assertEquals("maintenance", body.getString("error_code"));
        assertEquals(5, body.getInt("until"));

        server.respondWith("/v1/invite_code", 400, "{\"error_code\":\"invalid_parameter_error\"}", 1);
        PlatformBridge.sakashoInviteCodeGetInviteCode(4, "{}");
        // The server's invalid_parameter_error is mapped to invalid_argument and keeps status 400.
        assertEquals("invalid_argument", failure(4, 400).getString("error_code"));
    }

    @Test
    public void mismatchedReqidIsDeliveredAndLogged() throws Exception {
        // The server answers with a request id that differs from the one the SDK sent, and the
        // call's result is still delivered.
        server.setReqidOverride("999999");
        PlatformBridge.sakashoInviteCodeGetInviteCode(1, "{}");
        assertEquals("ABC123", success(1).getString("invite_code"));
        StubServer.Request log = null;
        // Polls up to 50 × 100 ms, about 5 s, for the hadoop log batch, keeping the last match on
        // each pass. The mismatch is reported in that batch.
        for (int i = 0; i < 50 && log == null; i++) {
            for (StubServer.Request r : server.requests()) {
                if (r.path.equals("/v1/hadoop_log/multi")) {
                    log = r;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(log);
        assertTrue(log.body.contains("response_replay_attack"));
    }
}
