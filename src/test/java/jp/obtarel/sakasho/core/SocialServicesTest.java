/*
 * Tests the SDK's player-data and social functions end to end. Each test hands a bridge function
 * its JSON arguments, checks the HTTP method and path of the request it sends, and then looks at
 * the recorded request (headers, query, body) or at the JSON answer. Several tests write a value
 * and read it back through a second function, then check that a delete or removal makes the next
 * read fail with 404. The last test checks that bad arguments are rejected locally and that no
 * request reaches the server.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.SdkTestBase;

/** Player data and social services through PlatformBridge, the stand-in server and the engine. */
public class SocialServicesTest extends SdkTestBase {
    @Override
    protected String seed() {
        // Resource path the base class seeds the server from. Tests that read values they never
        // wrote, such as schedule key k1 or age zone 2, depend on what it holds.
        return "/seeds/social.json";
    }

    @Test
    public void playerDataSaveLoadGetSearchDelete() throws Exception {
        // playerData is itself a JSON string inside the JSON arguments, which is why its quotes
        // are escaped twice.
        call("PlayerDataSavePlayerData", "{\"names\":[\"bag\"],\"playerData\":\"{\\\"bag\\\":{\\\"gold\\\":5}}\","
                + "\"replace\":true,\"inventoryIds\":[7],\"token\":\"t1\"}", "PUT /v1/player/bag");
        // The token argument does not travel in the body. It is sent as this header.
        assertEquals("t1", last().headers.get("X-Sakasho-CDRFToken"));
        JSONObject loaded = call("PlayerDataLoadPlayerData", "{\"names\":[\"bag\"],\"withToken\":true}", "GET /v1/player/bag");
        // withToken becomes the first query parameter, with_token=true.
        assertTrue(last().query.startsWith("with_token=true"));
        // The gold 5 and inventory id 7 written by the save come back under player_saved_data and
        // inventory_ids.
        assertEquals(5, loaded.getJSONObject("player_saved_data").getJSONObject("bag").getInt("gold"));
        assertEquals(7, loaded.getJSONArray("inventory_ids").getInt(0));
        // Both the player ids and the data names go into the path, giving player 3 and data bag.
        call("PlayerDataGetPlayerData", "{\"ids\":[3],\"names\":[\"bag\"]}", "GET /v1/players/3/bag");
        call("PlayerDataSearchForPlayer", "{\"key\":\"lv\",\"numberFrom\":2,\"onlyFriends\":true,\"excludeAccountBan\":false,"
                + "\"order\":1,\"page\":1,\"ipp\":10}", "GET /v1/players/search");
        // camelCase arguments become snake_case query parameters in this order, followed by a
        // _reqid. A false flag is still sent, not dropped. Only this prefix is checked, so the
        // order, page and ipp parameters are not checked here.
        assertTrue(last().query.contains("only_friends=true&exclude_account_ban=false&key=lv&number_from=2&_reqid="));
        call("PlayerDataDeletePlayerData", "{\"names\":[\"bag\"]}", "DELETE /v1/player/bag");
        // bridge is used here instead of call so that the 404 answer for the deleted name can be
        // checked.
        failure(bridge("PlayerDataLoadPlayerData", "{\"names\":[\"bag\"],\"withToken\":false}"), 404);
    }

    @Test
    public void everyOtherFriendCall() throws Exception {
        // Each row holds the function, its arguments, and the expected method and path. Several
        // ids are joined by commas in the path, so 3 and 4 become 3,4. FriendRefuseFriendsRequest
        // takes snake_case player_ids, and the argument checks below reject playerIds for it.
        String[][] calls = {
            {"FriendGetReceivedRequests", "{\"page\":1,\"ipp\":10}", "GET /v1/friend_requests/received_request"},
            {"FriendGetSentRequests", "{\"page\":1,\"ipp\":10}", "GET /v1/friend_requests/sent_request"},
            {"FriendRefuseFriendRequest", "{\"id\":4}", "PUT /v1/friend_requests/4/refusal"},
            {"FriendBlockFriendRequest", "{\"id\":4}", "PUT /v1/friend_requests/4/block"},
            {"FriendUnblockFriendRequest", "{\"id\":4}", "PUT /v1/friend_requests/4/unblock"},
            {"FriendGetBlockedRequests", "{\"page\":1,\"ipp\":10}", "GET /v1/friend_requests/blocked_request"},
            {"FriendDeleteFriendRequest", "{\"id\":5}", "DELETE /v1/friend_requests/5"},
            {"FriendDeleteFriend", "{\"id\":3}", "DELETE /v1/friends/3"},
            {"FriendSetFriendsLimit", "{\"friendLimit\":50}", "PUT /v1/friends/limit"},
            {"FriendSetFriendsFavoriteValue", "{\"playerIds\":[3,4],\"favorite\":1}", "PUT /v1/friends/3,4/favorite"},
            {"FriendRefuseFriendsRequest", "{\"player_ids\":[5,6]}", "PUT /v1/friend_requests/5,6/refusal"},
            {"FriendSetFriendsLimitAndSave", "{\"names\":[\"bag\"],\"playerData\":\"{}\",\"replace\":false,\"limit\":60}",
                "POST /v1/player/bag/friends/limit"},
        };
        for (String[] c : calls) {
            call(c[0], c[1], c[2]);
        }
        // The last request in the loop, the limit-and-save POST, carries a method override of
        // PATCH.
        assertEquals("PATCH", last().headers.get("X-HTTP-Method-Override"));
        // The limit read back is 50 from FriendSetFriendsLimit, not the 60 sent with the later
        // save form.
        assertEquals(50, call("FriendGetFriendsLimit", "{}", "GET /v1/friends/limit").getInt("friend_limit"));
    }

    @Test
    public void blacklistAddListCheckRemove() throws Exception {
        call("PlayerBlacklistAddToBlacklist", "{\"playerIds\":[5]}", "POST /v1/blacklist/5");
        // The blacklist answer is keyed by the player id as a string.
        assertTrue(call("PlayerBlacklistGetBlacklist", "{\"page\":1,\"ipp\":10}", "GET /v1/blacklist").has("5"));
        call("PlayerBlacklistIsBlacklisted", "{\"playerId\":5}", "GET /v1/blacklist/5");
        // This checks the other direction: whether this player is on player 5's blacklist.
        call("PlayerBlacklistIsOnBlacklistOf", "{\"playerId\":5}", "GET /v1/player/5/blacklist/me");
        call("PlayerBlacklistRemoveFromBlacklist", "{\"playerIds\":[5]}", "DELETE /v1/blacklist/5");
        // Once player 5 is removed, the check answers 404.
        failure(bridge("PlayerBlacklistIsBlacklisted", "{\"playerId\":5}"), 404);
    }

    @Test
    public void playerCounters() throws Exception {
        call("PlayerCounterGetPlayerCounterMasters", "{\"label\":2,\"page\":1,\"ipp\":10}", "GET /v1/player_counter_masters");
        // page and ipp come before label in the query.
        assertTrue(last().query.startsWith("page=1&ipp=10&label=2"));
        // A negative delta is accepted, and the next read returns it as count_delta -2.
        call("PlayerCounterUpdatePlayerCounter", "{\"playerCounterMasterName\":\"wins\",\"playerId\":3,\"countDelta\":-2}",
                "PUT /v1/player_counters/wins/3");
        assertEquals(-2, call("PlayerCounterGetPlayerCounters", "{\"playerCounterMasterName\":\"wins\",\"playerIds\":[3]}",
                "GET /v1/player_counters/wins/3").getInt("count_delta"));
        // The batch form sends every counter change in one PUT, and the answer lists them under
        // player_counters with snake_case keys.
        JSONObject update = call("PlayerCounterUpdatePlayerCounters",
                "{\"playerCounterInfo\":[{\"playerId\":3,\"playerCounterMasterName\":\"wins\",\"countDelta\":1}]}",
                "PUT /v1/player_counters").getJSONArray("player_counters").getJSONObject(0);
        assertEquals(3, update.getInt("player_id"));
        // Search criteria go in a POST body. The order of ids is kept, so index 1 is player 4.
        JSONObject criterion = call("PlayerCounterGetPlayersCounters",
                "{\"criteria\":[{\"playerCounterMasterName\":\"wins\",\"playerIds\":[3,4]}]}",
                "POST /v1/player_counters/search").getJSONArray("criteria").getJSONObject(0);
        assertEquals(4, criterion.getJSONArray("player_ids").getInt(1));
    }

    @Test
    public void messageQueuesAndTheirSaveForms() throws Exception {
        call("MessageQueueSendMessageQueues", "{\"playerIds\":[3],\"message\":\"hi\",\"label\":1,\"serverDeleteFlag\":true}",
                "POST /v1/message_queues");
        JSONObject queued = call("MessageQueueGetMessageQueues", "{\"ipp\":10}", "GET /v1/message_queues");
        assertEquals("hi", queued.getString("message"));
        // The send gave no expiry, so the queued message has no expired_at key.
        assertFalse(queued.has("expired_at"));
        // The save form POSTs to the same path as a plain send, but it also carries player save
        // data and sends its token as the CDRF header.
        JSONObject sent = call("MessageQueueSendMessageQueuesAndSave", "{\"playerIds\":[3],\"message\":\"m\",\"serverDeleteFlag\":false,"
                + "\"names\":[\"bag\"],\"playerSaveData\":\"{\\\"bag\\\":{}}\",\"token\":\"t2\"}", "POST /v1/message_queues");
        assertTrue(sent.getJSONObject("player_saved_data").has("bag"));
        assertEquals("t2", last().headers.get("X-Sakasho-CDRFToken"));
        call("MessageQueueDeleteMessageQueues", "{\"ids\":[9]}", "DELETE /v1/message_queues/9");
        // The delete-and-save form is a POST to the comma-joined ids plus /delete, and it echoes
        // the saved names.
        assertEquals("bag", call("MessageQueueDeleteMessageQueuesAndSave", "{\"ids\":[9,10],\"names\":[\"bag\"],"
                + "\"playerSaveData\":\"{}\"}", "POST /v1/message_queues/9,10/delete").getJSONArray("names").getString(0));
    }

    @Test
    public void birthdayAndAgeChecks() throws Exception {
        // The month set, 4, is echoed in the answer.
        assertEquals(4, call("BirthdaySetBirthday", "{\"year\":2001,\"month\":4}", "PUT /v1/birthday").getInt("month"));
        assertEquals(2, call("BirthdayGetAgeZone", "{}", "GET /v1/birthday/age_zone").getInt("age_zone"));
        call("BirthdayJudgeAgeMatching", "{\"player_ids\":[3,4]}", "GET /v1/birthday/age_matching/3,4");
    }

    @Test
    public void pushNotifications() throws Exception {
        call("PushNotificationAcceptPushNotifications", "{}", "PUT /v1/push_notification/status");
        assertTrue(call("PushNotificationGetPushNotificationStatus", "{}", "GET /v1/push_notification/status").getBoolean("accept"));
        call("PushNotificationBlockPushNotifications", "{}", "PUT /v1/push_notification/status");
        assertFalse(call("PushNotificationGetPushNotificationStatus", "{}", "GET /v1/push_notification/status").getBoolean("accept"));

        // Neither takes a callback: settings register nothing on Android, the token goes to the server.
        int before = server.requests().size();
        // These two return 0 at once. The device-token request is sent later, so the loop below
        // waits for it.
        assertEquals(0, PlatformBridge.sakashoPushNotificationRegisterPushNotificationSettings(1, "{}"));
        assertEquals(0, PlatformBridge.sakashoPushNotificationSetPushNotificationDeviceTokenInternal(1, "{\"deviceToken\":\"dt1\"}"));
        // This polls for at most 100 × 50 ms, 5 s, until one new request has been recorded.
        for (int i = 0; i < 100 && server.requests().size() == before; i++) {
            Thread.sleep(50);
        }
        // Exactly one request arrived, so the settings registration sent nothing.
        assertEquals(before + 1, server.requests().size());
        assertEquals("PUT /v1/push_notification/device_token", last().method + " " + last().path);
        // deviceToken reaches the body as device_token.
        assertEquals("dt1", new JSONObject(last().body).getString("device_token"));

        // The extras string is parsed into a JSON object, so k comes back as the number 1.
        JSONObject sent = call("PushNotificationSendPushNotification", "{\"recipientIds\":[3,4],\"message\":\"hi\",\"timeToLive\":60,"
                + "\"extras\":\"{\\\"k\\\":1}\"}", "POST /v1/push_notification/players/3,4");
        assertEquals(1, sent.getJSONObject("extras").getInt("k"));
        // No badge number was given, and the request has no ios_badge_number key.
        assertFalse(sent.has("ios_badge_number"));
        call("PushNotificationSendPushNotificationToFriends", "{\"message\":\"hi\"}", "POST /v1/push_notification/friends");
        call("PushNotificationSendPushNotificationToAllUsers", "{\"message\":\"hi\",\"androidMessageTitle\":\"t\"}",
                "POST /v1/push_notification/all");
    }

    @Test
    public void voting() throws Exception {
        // Active schedules are keyed by their unique key.
        assertTrue(call("VotingGetActiveSchedules", "{}", "GET /v1/voting/schedules").has("k1"));
        call("VotingGetActiveSchedulesByKeys", "{\"uniqueKeys\":[\"k1\"]}", "GET /v1/voting/schedules/k1");
        call("VotingGetVoteCounts", "{\"uniqueKey\":\"k1\",\"fromDatetimeUnixtime\":100,\"toDatetimeUnixtime\":200}",
                "GET /v1/voting/schedules/k1/counts");
        // The unix times 100 and 200 become the query parameters from and to, in that order.
        assertTrue(last().query.startsWith("from=100&to=200"));
        assertEquals(3, call("VotingVote", "{\"uniqueKey\":\"k1\",\"boxKey\":\"b1\",\"currencyId\":1,\"numOfVotes\":3}",
                "POST /v1/voting/schedules/k1/votes").getInt("num_of_votes"));
        call("VotingGetMyVoteCounts", "{\"uniqueKey\":\"k1\"}", "GET /v1/voting/schedules/k1/counts/me");
    }

    @Test
    public void argumentChecksAnswerWithoutRequest() throws Exception {
        rejected("PlayerDataSavePlayerData", "{\"names\":[\"bag\"],\"playerData\":\"[1]\",\"replace\":true}", "invalid_saved_data");
        rejected("FriendRefuseFriendsRequest", "{\"playerIds\":[5]}", "invalid_argument");
        rejected("PlayerBlacklistAddToBlacklist", "{\"playerIds\":[]}", "invalid_argument");
        rejected("PlayerCounterGetPlayerCounters", "{\"playerCounterMasterName\":\"wins\"}", "invalid_argument");
        rejected("MessageQueueDeleteMessageQueues", "{}", "invalid_argument");
        rejected("BirthdayJudgeAgeMatching", "{\"playerIds\":[3]}", "invalid_argument");
        rejected("PushNotificationSendPushNotificationToFriends", "{\"message\":\"hi\",\"extras\":\"x\"}", "invalid_json");
        rejected("VotingVote", "{\"uniqueKey\":\"k1\",\"currencyId\":1,\"numOfVotes\":3}", "invalid_argument");
        // None of the rejected calls produced a request.
        assertTrue(server.requests().isEmpty());
    }
}
