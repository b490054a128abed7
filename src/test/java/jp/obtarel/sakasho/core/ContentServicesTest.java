/*
 * Runs the master, content, campaign, asset and support-site bridge functions against the content
 * seed, checking both the request each one makes and the JSON it returns. call takes a bridge
 * function name, its JSON arguments and the expected method and path, and returns the reply; last
 * gives the latest request so its query can be checked; rejected expects the named error code. The
 * support-site URL functions work differently: each builds a URL from the server base, the game id
 * and the session id, and no request is counted while they run.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.SdkTestBase;

/** Masters and content through PlatformBridge, the services, the stand-in server and the engine. */
public class ContentServicesTest extends SdkTestBase {
    @Override
    protected String seed() {
        // The server starts from this seed, which supplies values the tests read back, such as the
        // first master's name and the support-site token.
        return "/seeds/content.json";
    }

    @Test
    public void mastersAndMasterGroups() throws Exception {
        // With no names, all masters are listed; a names array is joined with commas into one path
        // segment, and an empty array is refused before any request.
        assertEquals("items", call("MasterGetMasters", "{}", "GET /v1/masters")
                .getJSONArray("masters").getJSONObject(0).getString("name"));
        call("MasterGetMasters", "{\"names\":[\"items\",\"weapons\"]}", "GET /v1/masters/items,weapons");
        rejected("MasterGetMasters", "{\"names\":[]}", "invalid_argument");
        // Record ids are joined into the path the same way as names, as 3,7 shows.
        assertEquals("potion", call("MasterGetMasterRecord", "{\"name\":\"items\",\"id\":3}",
                "GET /v1/masters/items/records/3").getString("name"));
        call("MasterGetMasterRecords", "{\"name\":\"items\",\"ids\":[3,7]}", "GET /v1/masters/items/records/3,7");
        // Glob and the permission flag go into the query, not the path; only the start of the
        // query is checked because more parameters follow.
        call("MasterGetMastersWithGlob", "{\"query\":\"it*\",\"onlyPermitted\":true}", "GET /v1/masters");
        assertTrue(last().query, last().query.startsWith("glob=it*&only_permitted=true&"));
        // An integer label becomes the first query parameter.
        call("MasterGetDistributionSchedulesInternal", "{\"label\":2}", "GET /v1/distribution_schedules");
        assertTrue(last().query, last().query.startsWith("label=2&"));

        call("MasterGroupGetMasterGroups", "{}", "GET /v1/master_groups");
        call("MasterGroupGetMasterGroupRecords", "{\"masterGroupNames\":[\"g1\"]}", "GET /v1/master_groups/g1");
        // masterGroupNames is required; without it the call is refused.
        rejected("MasterGroupGetMasterGroupRecords", "{}", "invalid_argument");
    }

    @Test
    public void informationTemplatesCampaignsAssetsAndQuestionnaires() throws Exception {
        call("InformationGetInformation", "{\"page\":1,\"ipp\":10}", "GET /v1/information");
        // page and ipp open the query, in that order.
        assertTrue(last().query.startsWith("page=1&ipp=10&"));
        assertEquals("hello", call("InformationGetInformationRecord", "{\"id\":1}", "GET /v1/information/1").getString("title"));

        call("CommonTemplateGetCommonTemplate", "{\"name\":\"terms\"}", "GET /v1/common_templates/terms");
        rejected("CommonTemplateGetCommonTemplate", "{}", "invalid_argument");

        call("CampaignGetCampaigns", "{\"page\":1,\"ipp\":10}", "GET /v1/campaigns");
        call("CampaignGetCampaignRecord", "{\"id\":5}", "GET /v1/campaigns/5");
        // Campaign names are placed in the path after /names/.
        call("CampaignGetCampaignRecordsFromNames", "{\"campaignNames\":[\"spring\"]}", "GET /v1/campaigns/names/spring");
        // The reply echoes the serial code and group id in snake_case, and the same call without
        // serialCode is refused.
        JSONObject used = call("CampaignUseCampaignSerialCode", "{\"id\":5,\"serialCode\":\"SC-1\",\"serialCodeGroupId\":2}",
                "POST /v1/campaigns/5/serial_codes");
        assertEquals("SC-1", used.getString("serial_code"));
        assertEquals(2, used.getInt("serial_code_group_id"));
        rejected("CampaignUseCampaignSerialCode", "{\"id\":5,\"serialCodeGroupId\":2}", "invalid_argument");

        call("AssetGetAssetList", "{\"name\":\"main\"}", "GET /v1/asset_lists/main");
        // currentAssetList is passed as a JSON string and comes back parsed as the
        // current_asset_list object; a value that is not JSON gives invalid_json instead of
        // invalid_argument.
        JSONObject diff = call("AssetGetAssetListDifference", "{\"name\":\"main\",\"currentAssetList\":\"{\\\"a.png\\\":\\\"h0\\\"}\"}",
                "POST /v1/asset_lists/main/difference");
        assertEquals("h0", diff.getJSONObject("current_asset_list").getString("a.png"));
        rejected("AssetGetAssetListDifference", "{\"name\":\"main\",\"currentAssetList\":\"a.png\"}", "invalid_json");
        assertEquals("assets/v1/", call("AssetGetBaseUrl", "{}", "GET /v1/assets/base_url").getString("base_url"));

        call("QuestionnaireGetQuestionnaireList", "{}", "GET /v1/questionnaires");
    }

    @Test
    public void supportSite() throws Exception {
        assertEquals("tok1", call("SupportSiteGetToken", "{}", "GET /v1/support_site/token").getString("token"));
        // The locale and time zone are written with a PUT, then read back as locale and time_zone;
        // leaving out timeZone is refused.
        call("SupportSiteSetLocaleAndTimeZone", "{\"locale\":\"ja_JP\",\"timeZone\":\"Asia/Tokyo\"}",
                "PUT /v1/support_site/locale_and_time_zone");
        JSONObject read = call("SupportSiteGetLocaleAndTimeZone", "{}", "GET /v1/support_site/locale_and_time_zone");
        assertEquals("ja_JP", read.getString("locale"));
        assertEquals("Asia/Tokyo", read.getString("time_zone"));
        rejected("SupportSiteSetLocaleAndTimeZone", "{\"locale\":\"ja_JP\"}", "invalid_argument");

        // After a login the URL carries the session; URL calls send nothing to the server.
        SakashoRequest.setSessionId("s1");
        // The request count is taken before the loop and compared after it, showing that none of
        // the URL functions sent a request.
        int sent = server.requests().size();
        String site = server.baseUrl() + "/support_site";
        // Each row holds the function name after the SupportSite prefix, its arguments, the path
        // after /support_site, and the query parameters that follow game_id and session_id; spaces
        // become + in both the path (t+1) and the query (x+y), and id lists are joined with
        // commas.
        String[][] pages = {
            {"GetInformationURL", "{}", "/information", ""},
            {"GetInquiryURL", "{}", "/inquiry", ""},
            {"GetOpinionURL", "{}", "/opinion", ""},
            {"GetCampaignURL", "{}", "/campaign", ""},
            {"GetInviteCodeURL", "{}", "/invite_code", ""},
            {"GetMyInviteCodeURL", "{}", "/my_invite_code", ""},
            {"GetCommonTemplateURL", "{\"name\":\"terms\"}", "/common_template/terms", ""},
            {"GetRemainingForCurrencyIdsURL", "{\"ids\":[1,2]}", "/remaining", "&currency_ids=1,2"},
            {"GetConstrainedPlayerDataURL", "{}", "/constrained_player_data", ""},
            {"GetConstrainedPlayerDataEditURL", "{\"label\":\"x y\"}", "/constrained_player_data/edit", "&label=x+y"},
            {"GetCustomizedInformationURL", "{}", "/customized_information", ""},
            {"GetOriginalTemplateURL", "{\"name\":\"t 1\"}", "/original_template/t+1", ""},
            {"GetViolationReportURL", "{\"offenderPlayerId\":9,\"offenderPlayerName\":\"bob\"}", "/violation_report",
                "&offender_player_id=9&offender_player_name=bob"},
            {"GetGuildBbsThreadURL", "{}", "/guild_bbs_thread", ""},
            {"GetQuestionnaireListURL", "{}", "/questionnaires", ""},
            {"GetQuestionnaireDetailURL", "{\"uniqueKey\":\"q1\"}", "/questionnaires/q1", ""},
        };
        for (String[] p : pages) {
            // The function name is the assertion message, so a failing row names itself.
            assertEquals(p[0], site + p[2] + "?game_id=game1&session_id=s1" + p[3],
                    success(bridge("SupportSite" + p[0], p[1])).getString("url"));
        }
        assertEquals(sent, server.requests().size());
        // uniqueKey is required for the questionnaire detail URL; without it the call is refused.
        rejected("SupportSiteGetQuestionnaireDetailURL", "{}", "invalid_argument");
    }
}
