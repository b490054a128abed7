/*
 * Covers the player-facing bridge functions against the game-features seed: inventories, login
 * bonuses, item sets, lots, achievements, rankings, raid bosses, guilds, boards, inquiries and
 * opinions. Each test calls the bridge as the engine does and checks the request method and path,
 * often the query or a header too, and reply fields that show camelCase arguments arriving as
 * snake_case fields. Several reads assert a value written earlier in the same test, such as a
 * comment changed from hi to hello, so the order inside a test matters. The last test collects
 * argument refusals, then calls sakashoSystemInitializeMobage, and checks that no request reached
 * the server.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.SdkTestBase;

/** Game features through PlatformBridge, the services, the stand-in server and the engine. */
public class GameFeaturesTest extends SdkTestBase {
    @Override
    protected String seed() {
        // The game-features seed the server starts from.
        return "/seeds/game-features.json";
    }

    @Test
    public void inventoriesLoginBonusesItemSetsAndLots() throws Exception {
        // The query holds type before only_unreceived, the reverse of the argument order.
        call("InventoryGetInventories", "{\"page\":1,\"ipp\":10,\"onlyUnreceived\":false,\"type\":2}", "GET /v1/inventories");
        assertTrue(last().query.contains("type=2&only_unreceived=false"));
        // The ids become the path segment, and the first inventory returned has id 7.
        assertEquals(7, call("InventoryGetInventoryRecords", "{\"ids\":[7]}", "GET /v1/inventories/7")
                .getJSONArray("inventories").getJSONObject(0).getInt("id"));
        // Receiving currency is a PUT on the same path as reading those inventory records.
        call("InventoryReceiveVirtualCurrencyFromInventory", "{\"ids\":[7]}", "PUT /v1/inventories/7");
        call("LoginBonusGetLoginBonuses", "{\"page\":1,\"ipp\":10}", "GET /v1/login_bonuses");
        // With allPrizes true, the query gains start=head.
        call("LoginBonusGetLoginBonusRecord", "{\"id\":3,\"allPrizes\":true,\"page\":1,\"ipp\":10}", "GET /v1/login_bonuses/3");
        assertTrue(last().query.contains("&start=head"));
        call("LoginBonusIncrementLoginCount", "{}", "POST /v1/login_bonuses");
        // The IntArray form puts its ids in the path, 3,4, while the plain form posts to the bare
        // path.
        call("LoginBonusIncrementLoginCountIntArray", "{\"ids\":[3,4]}", "POST /v1/login_bonuses/3,4");
        call("LoginBonusGetLoginBonusStatuses", "{\"ids\":[3]}", "GET /v1/login_bonuses/3/status");
        call("ItemSetGetItemSetRecord", "{\"itemSetName\":\"set1\"}", "GET /v1/item_set/set1/items");
        // productId goes into the path and quantity into the query.
        call("NormalLotProductGetNormalLotItems", "{\"productId\":5,\"quantity\":3}", "GET /v1/normal_lot_product/normal_lot_items/5");
        assertTrue(last().query.contains("quantity=3"));
    }

    @Test
    public void achievementsAndRepeatedAchievements() throws Exception {
        call("AchievementGetAchievements", "{}", "GET /v1/achievements");
        call("AchievementGetAchievementRecords", "{\"keys\":[\"a1\"]}", "GET /v1/achievements/a1");
        // The plain claim posts to /prizes and the reply echoes the claimed keys.
        assertEquals("a1", call("AchievementClaimAchievementPrizes", "{\"keys\":[\"a1\"]}", "POST /v1/achievements/prizes")
                .getJSONArray("keys").getString(0));
        // The AndSave form posts to the same path but also carries names, the playerData string
        // parsed into player_saved_data, and as_received.
        JSONObject saved = call("AchievementClaimAchievementPrizesAndSave",
                "{\"keys\":[\"a1\"],\"names\":[\"bag\"],\"playerData\":\"{\\\"bag\\\":{\\\"gold\\\":5}}\",\"asReceived\":true}",
                "POST /v1/achievements/prizes");
        assertEquals(5, saved.getJSONObject("player_saved_data").getJSONObject("bag").getInt("gold"));
        assertEquals("bag", saved.getJSONArray("names").getString(0));
        assertTrue(saved.getBoolean("as_received"));

        call("RepeatedAchievementClaimAchievementPrizes", "{\"keys\":[\"r1\"]}", "POST /v1/repeated_achievements");
        assertEquals("r1", call("RepeatedAchievementGetAchievements", "{}", "GET /v1/repeated_achievements")
                .getJSONArray("keys").getString(0));
        call("RepeatedAchievementGetAchievementRecords", "{\"keys\":[\"r1\"]}", "GET /v1/repeated_achievements/r1");
        // The repeated-achievement save uses another endpoint: the name 12 appears in the v2 path
        // as /v2/player/12, with a PUT.
        call("RepeatedAchievementClaimAchievementPrizesAndSave",
                "{\"keys\":[\"r1\"],\"names\":[\"12\"],\"playerData\":\"{}\",\"asReceived\":false}", "PUT /v2/player/12/achievements");
    }

    @Test
    public void rankingsAndRegularRankings() throws Exception {
        // Score 12.5 and extra x are written here and read back below through the list, keyed by
        // ranking id 5, and through the record.
        call("RankingUpdateRankingScore", "{\"id\":5,\"score\":12.5,\"extra\":\"x\"}", "POST /v1/rankings/5");
        // A delta of 0 is enough because 12.5 is exact in a double.
        assertEquals(12.5, call("RankingGetRankings", "{}", "GET /v1/rankings").getJSONObject("5").getDouble("score"), 0);
        assertEquals("x", call("RankingGetRankingRecord", "{\"id\":5}", "GET /v1/rankings/5").getString("extra"));
        // With type 1, the around-self request goes to friend_around.
        call("RankingGetRanksAroundSelf", "{\"id\":5,\"type\":1,\"from\":1,\"to\":3}", "GET /v1/rankings/5/rank/friend_around");
        call("RankingGetTopRanks", "{\"id\":5,\"type\":0,\"page\":1,\"ipp\":10}", "GET /v1/rankings/5/rank/top");
        call("RankingClaimRankingRewards", "{\"id\":5}", "PUT /v1/rankings/5/rewards");
        call("RankingGetRankingRecordsByKeys", "{\"keys\":[\"m1\"]}", "GET /v1/ranking_masters/m1");

        // The categories reply is keyed by category id, so c1 is a key.
        assertTrue(call("RegularRankingGetRegularRankingCategories", "{\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories").has("c1"));
        // sortOrderByTargetId 2 becomes sort_by_target_id=desc; the value 7 is refused in the last
        // test.
        call("RegularRankingGetRegularRankings", "{\"categoryId\":\"c1\",\"sortOrderByTargetId\":2,\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories/c1");
        assertTrue(last().query.contains("sort_by_target_id=desc"));
        call("RegularRankingGetRegularRankingTopRanks", "{\"categoryId\":\"c1\",\"targetId\":\"t1\",\"page\":1,\"ipp\":10}",
                "GET /v1/regular_ranking/categories/c1/t1");
        // categoryId and targetId form the path, and playerId goes into the query as player_id.
        call("RegularRankingGetRegularRankingRanksAroundTarget",
                "{\"categoryId\":\"c1\",\"targetId\":\"t1\",\"from\":1,\"to\":3,\"playerId\":42}",
                "GET /v1/regular_ranking/categories/c1/t1/around");
        assertTrue(last().query.contains("player_id=42"));
    }

    @Test
    public void raidbosses() throws Exception {
        call("RaidbossGetMyRaidbosses", "{}", "GET /v1/raidboss/me");
        call("RaidbossGetMyRaidbossCounts", "{}", "GET /v1/raidboss/me/counts");
        assertEquals("boss1", call("RaidbossEncounterRaidboss", "{\"uniqueKey\":\"boss1\"}", "POST /v1/raidboss")
                .getString("unique_key"));
        // entityId goes in the path; playerCount and namespaces go in the query, in that order.
        call("RaidbossGetRaidboss", "{\"entityId\":12,\"playerCount\":3,\"namespaces\":[\"bag\"]}", "GET /v1/raidboss/12");
        assertTrue(last().query.contains("player_count=3&namespaces=bag"));
        // The attack is sent as a POST with an X-HTTP-Method-Override header of PATCH, checked
        // below, and the reply returns the damage of 40.
        assertEquals(40, call("RaidbossAttackRaidbossAndSave", "{\"entityId\":12,\"damage\":40,\"attackPlayerCount\":1,"
                + "\"namespacesForResponse\":[],\"namespacesForSave\":[\"bag\"],\"playerData\":\"{}\",\"replace\":false}",
                "POST /v1/raidboss/entity").getInt("damage"));
        assertEquals("PATCH", last().headers.get("X-HTTP-Method-Override"));
        // A count of -1 is left out: the reply has no other_player_count, while friendPlayerCount
        // 2 is given.
        assertFalse(call("RaidbossRequestRaidbossHelp", "{\"entityId\":12,\"friendPlayerCount\":2,\"otherPlayerCount\":-1,"
                + "\"namespaces\":[],\"searchKey\":\"lv\",\"searchNumber\":5}", "POST /v1/raidboss/entity/help")
                .has("other_player_count"));
        // Marking rewards received is a PUT on /entity/received, with replace true.
        call("RaidbossSetRaidbossRewardsReceivedAndSave", "{\"entityId\":12,\"names\":[\"bag\"],\"playerData\":\"{}\",\"replace\":true}",
                "PUT /v1/raidboss/entity/received");
    }

    @Test
    public void everyGuildCall() throws Exception {
        // Each row holds a function, its arguments and the expected request; rows run in order,
        // creating the guild before the member calls and deleting it last. Some rows name
        // arguments in snake_case (guild_id, player_id) and their values still reach the path.
        String[][] calls = {
            {"GuildGetGuildPolicyRecords", "{}", "GET /v1/guild/policies"},
            {"GuildSearchGuilds", "{\"name\":\"g\",\"pointFrom\":10,\"page\":1,\"ipp\":10}", "GET /v1/guild/search"},
            {"GuildCreateGuild", "{\"name\":\"g\",\"description\":\"d\",\"policyId\":1}", "POST /v1/guild"},
            {"GuildGetGuildRecord", "{\"guildId\":1}", "GET /v1/guild/1"},
            {"GuildGetGuildMembers", "{\"guildId\":1}", "GET /v1/guild/1/members"},
            {"GuildGetPlayerGuildRecords", "{\"playerIds\":[3,7]}", "GET /v1/guild/players/3,7"},
            {"GuildSendGuildRequest", "{\"guild_id\":1}", "POST /v1/guild/request/1"},
            {"GuildDeleteGuildRequest", "{}", "DELETE /v1/guild/request"},
            {"GuildGetGuildRequests", "{\"page\":1,\"ipp\":10}", "GET /v1/guild/requests"},
            {"GuildAcceptGuildRequest", "{\"player_id\":3}", "POST /v1/guild/request/3/acceptance"},
            {"GuildRejectGuildRequest", "{\"player_id\":7}", "POST /v1/guild/request/7/rejection"},
            {"GuildGetMyGuildRecord", "{}", "GET /v1/guild/me"},
            {"GuildGetMyGuildStatus", "{}", "GET /v1/guild/me/status"},
            {"GuildGetMyGuildMembers", "{}", "GET /v1/guild/me/members"},
            {"GuildArrangeGuildMemberOrder", "{\"memberPlayerIds\":[7,3],\"index\":0}", "PUT /v1/guild/member/order"},
            {"GuildUpdateGuild", "{\"name\":\"g2\",\"description\":\"d\",\"policyId\":1,\"isRecruiting\":true}", "PUT /v1/guild"},
            {"GuildSetDenyGuildMasterFlag", "{\"denyFlag\":true}", "POST /v1/guild/deny_guild_master_flag"},
            {"GuildDonateGuildPoint", "{\"point\":10}", "POST /v1/guild/donate_point"},
            {"GuildClaimGuildPoint", "{}", "POST /v1/guild/claim_point"},
            {"GuildDeleteGuildMember", "{\"playerId\":7}", "DELETE /v1/guild/member/7"},
            {"GuildResignGuildMaster", "{}", "POST /v1/guild/resign/master"},
            {"GuildLeaveGuild", "{}", "POST /v1/guild/leave"},
            {"GuildDeleteGuild", "{}", "POST /v1/guild/delete"},
        };
        for (String[] c : calls) {
            // Only the method and path are checked for these rows; the replies are not inspected.
            call(c[0], c[1], c[2]);
        }
    }

    @Test
    public void bbsThreadsAndComments() throws Exception {
        // maxComments -1 means not set, so the reply has no max_comments, and with no
        // writePlayerIds there is no write_player_ids; readPlayerIds returns as read_player_ids.
        JSONObject thread = call("BbsCreateThread", "{\"title\":\"t\",\"threadGroup\":\"g\",\"minCommentBytes\":1,"
                + "\"maxCommentBytes\":140,\"maxComments\":-1,\"expireDays\":7,\"threadScore\":0,\"readPlayerIds\":[3],"
                + "\"applyOwnerBlacklist\":1}", "POST /v1/bbs/threads");
        assertEquals(3, thread.getJSONArray("read_player_ids").getInt(0));
        assertFalse(thread.has("max_comments") || thread.has("write_player_ids"));
        // threadOwnerId -1 is the same not-set value, and the title t comes from the thread
        // created just above.
        assertEquals("t", call("BbsGetThreads", "{\"op\":0,\"threadOwnerId\":-1,\"threadGroup\":\"g\",\"excludeBlockedThreads\":true,"
                + "\"sortKey\":0,\"sortOrder\":1,\"page\":1,\"ipp\":10}", "GET /v1/bbs/threads").getString("title"));
        // Every numeric field here is -1, the not-set value the create reply shows, so only the
        // title is given.
        call("BbsUpdateThread", "{\"threadId\":1,\"title\":\"t2\",\"minCommentBytes\":-1,\"maxCommentBytes\":-1,\"maxComments\":-1,"
                + "\"expireDays\":-1,\"threadScore\":-1,\"applyOwnerBlacklist\":-1}", "PUT /v1/bbs/threads/1");

        // replyTo -1 means no reply target, and the comment hi is read back below.
        call("BbsCreateThreadComment", "{\"threadId\":1,\"content\":\"hi\",\"nickname\":\"bob\",\"replyTo\":-1,\"sage\":true}",
                "POST /v1/bbs/threads/1/comments");
        assertEquals("hi", call("BbsGetThreadComments", "{\"threadId\":1,\"writerId\":-1,\"excludeDeleted\":true,\"sortOrder\":0,"
                + "\"page\":1,\"ipp\":10}", "GET /v1/bbs/threads/1/comments").getString("content"));
        // Changing comment 0 to hello is what the record read checks next, so these calls must
        // stay in this order.
        call("BbsUpdateThreadComment", "{\"threadId\":1,\"commentIndex\":0,\"content\":\"hello\",\"replyTo\":0,\"sage\":false}",
                "PUT /v1/bbs/threads/1/comments/0");
        assertEquals("hello", call("BbsGetThreadCommentRecord", "{\"threadId\":1,\"commentIndex\":0}",
                "GET /v1/bbs/threads/1/comments/0").getString("content"));

        // One argument set serves mark, list and unmark; markType 2 is read back as mark_type.
        String mark = "{\"threadId\":1,\"commentIndex\":0,\"markType\":2,\"page\":1,\"ipp\":10}";
        call("BbsMarkThreadComment", mark, "POST /v1/bbs/threads/1/comments/0/marks");
        assertEquals(2, call("BbsGetThreadCommentMarks", mark, "GET /v1/bbs/threads/1/comments/0/marks").getInt("mark_type"));
        call("BbsUnmarkThreadComment", mark, "DELETE /v1/bbs/threads/1/comments/0/marks");
        // The comment is deleted before the thread that holds it.
        call("BbsDeleteThreadComment", "{\"threadId\":1,\"commentIndex\":0}", "DELETE /v1/bbs/threads/1/comments/0");
        call("BbsDeleteThread", "{\"threadId\":1}", "DELETE /v1/bbs/threads/1");
    }

    @Test
    public void inquiriesAndOpinions() throws Exception {
        // inReplyToUid 4 comes back as in_reply_to_uid, and the responses below are keyed and
        // addressed by uid 4.
        assertEquals(4, call("InquirySendInquiry", "{\"subject\":\"s\",\"body\":\"b\",\"inReplyToUid\":4}", "POST /v1/inquiry")
                .getInt("in_reply_to_uid"));
        assertTrue(call("InquiryGetInquiryResponses", "{\"page\":1,\"ipp\":10}", "GET /v1/inquiry/responses").has("4"));
        assertEquals("answer", call("InquiryGetInquiryResponse", "{\"uid\":4}", "GET /v1/inquiry/responses/4").getString("body"));
        call("InquirySetInquiryResponseStatus", "{\"uid\":4,\"state\":1}", "PUT /v1/inquiry/responses/4/status");
        // The space in searchQuery is encoded as + in the query.
        call("InquiryGetInquiryResponsesNumber", "{\"searchQuery\":\"a b\"}", "GET /v1/inquiry/responses/number");
        assertTrue(last().query.contains("search_query=a+b"));
        call("InquiryDeleteInquiryResponse", "{\"uid\":4}", "DELETE /v1/inquiry/responses/4");

        call("OpinionGetOpinionCategories", "{}", "GET /v1/opinion/categories");
        // categoryId comes back as category_id.
        assertEquals(2, call("OpinionPostOpinion", "{\"categoryId\":2,\"message\":\"m\"}", "POST /v1/opinion").getInt("category_id"));
    }

    @Test
    public void argumentChecksAnswerWithoutRequest() throws Exception {
        // Each case leaves out or breaks one required argument: absent or empty ids and keys,
        // playerData that is not JSON, the sort value 7, and a missing name, content, body or
        // message.
        rejected("InventoryGetInventoryRecords", "{}", "invalid_argument");
        rejected("LoginBonusGetLoginBonusStatuses", "{\"ids\":[]}", "invalid_argument");
        // playerData x is not JSON, so the achievement save is refused with invalid_argument.
        rejected("AchievementClaimAchievementPrizesAndSave",
                "{\"keys\":[\"a1\"],\"names\":[\"bag\"],\"playerData\":\"x\",\"asReceived\":true}", "invalid_argument");
        rejected("RepeatedAchievementGetAchievementRecords", "{}", "invalid_argument");
        rejected("RankingGetRankingRecordsByKeys", "{}", "invalid_argument");
        rejected("RegularRankingGetRegularRankings", "{\"categoryId\":\"c1\",\"sortOrderByTargetId\":7,\"page\":1,\"ipp\":10}",
                "invalid_argument");
        // The same non-JSON playerData gets invalid_saved_data here rather than invalid_argument.
        rejected("RaidbossSetRaidbossRewardsReceivedAndSave", "{\"entityId\":12,\"names\":[\"bag\"],\"playerData\":\"x\",\"replace\":true}",
                "invalid_saved_data");
        rejected("GuildCreateGuild", "{\"policyId\":1}", "invalid_argument");
        rejected("BbsCreateThreadComment", "{\"threadId\":1,\"replyTo\":-1,\"sage\":false}", "invalid_argument");
        rejected("InquirySendInquiry", "{\"subject\":\"s\"}", "invalid_argument");
        rejected("OpinionPostOpinion", "{\"categoryId\":1}", "invalid_argument");

        // After this call, currency receipt with the same ids that worked in the first test is
        // refused with mobage_not_supported.
        PlatformBridge.sakashoSystemInitializeMobage(1, "game1", "key", "secret", activity);
        rejected("InventoryReceiveVirtualCurrencyFromInventory", "{\"ids\":[7]}", "mobage_not_supported");
        // None of the refusals or the sakashoSystemInitializeMobage call reached the server; each
        // was answered without a request.
        assertTrue(server.requests().isEmpty());
    }
}
