/*
 * Wraps guild server endpoints: each method builds a request path, an HTTP verb and, for some, a
 * JSON body, then sends it with a CookedResponseDelegate wrapping the caller's callback. Methods
 * with array or string inputs check them first; on failure they answer the callback with
 * INVALID_ARGUMENT and send nothing. A JSONException while building a body is reported as a
 * generic error with the message "Can't make JSON." and no request is sent. The class holds no
 * fields, so calls share no state.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuildApi {

    /**
     * (GET) ギルドポリシー一覧を取得します。
     */
    public static void getPolicies(ResponseCallback responseCallback) {

        // Takes no parameters; replies reach responseCallback through the delegate passed to send.
        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild/policies")
                .setHttpMethod(HttpMethod.GET);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (GET) ギルドを検索します。
     */
    public static void searchGuilds(
            String name,
            Integer pointFrom,
            Integer pointTo,
            Integer policyId,
            Integer masterPlayerId,
            Integer sortKey,
            Integer sortOrder,
            int page,
            int ipp,
            ResponseCallback responseCallback) {

        // page and ipp always come first, so every optional filter can start with '&', and null
        // filters are left out. Example: page 1, ipp 20, name "a b", policyId 3 gives
        // /v1/guild/search?page=1&ipp=20&name=a+b&guild_policy_id=3.
        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/search");
        url.append("?page=").append(page);
        url.append("&ipp=").append(ipp);
        if (name != null) {
            // Only the name is URL-encoded; the Integer filters print as digits with an optional
            // minus sign and need no escaping.
            url.append("&name=").append(UrlBase64Codec.urlEncode(name));
        }
        if (pointFrom != null) {
            url.append("&point_from=").append(pointFrom);
        }
        if (pointTo != null) {
            url.append("&point_to=").append(pointTo);
        }
        if (policyId != null) {
            url.append("&guild_policy_id=").append(policyId);
        }
        if (masterPlayerId != null) {
            url.append("&master_player_id=").append(masterPlayerId);
        }
        if (sortKey != null) {
            url.append("&sort_key=").append(sortKey);
        }
        if (sortOrder != null) {
            url.append("&sort_order=").append(sortOrder);
        }

        // No body is set; all search input travels in the query string.
        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.GET);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (GET) 指定ユーザのギルドを取得します。
     */
    public static void getPlayerGuilds(int[] playerIds, ResponseCallback responseCallback) {

        // Only null or empty arrays are rejected; the ids themselves are not checked.
        try {
            ArgValidator.requireNonEmptyInts(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/players");
        // The ids join with commas into one path segment, e.g. {3, 7, 9} gives
        // /v1/guild/players/3,7,9.
        url.append("/").append(ByteStrings.joinInts(playerIds, ","));

        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.GET);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (GET) ギルドを取得します。
     */
    public static void getGuild(int guildId, ResponseCallback responseCallback) {

        // The id goes in unchecked, so 42 gives /v1/guild/42 and -5 gives /v1/guild/-5.
        String gid = "/" + guildId;
        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild" + gid)
                .setHttpMethod(HttpMethod.GET);
        // Each call builds a fresh request object; none is reused across calls.
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (GET) ギルドのメンバを取得します。
     */
    public static void getGuildMembers(int guildId, ResponseCallback responseCallback) {

        String gid = "/" + guildId;
        // Same path as getGuild with /members appended.
        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild" + gid + "/members")
                .setHttpMethod(HttpMethod.GET);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (GET) マイギルドを取得します。
     */
    public static void getMyGuild(ResponseCallback responseCallback) {

        // These /me paths carry no id in the request.
        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild/me")
                .setHttpMethod(HttpMethod.GET);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (GET) マイギルドのメンバを取得します。
     */
    public static void getMyMembers(ResponseCallback responseCallback) {

        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild/me/members")
                .setHttpMethod(HttpMethod.GET);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (GET) ギルドへの参加申請一覧を取得します。
     */
    public static void getRequests(int page, int ipp, ResponseCallback responseCallback) {

        // Unlike searchGuilds, only the paging parameters are sent.
        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/requests");
        url.append("?page=").append(page);
        url.append("&ipp=").append(ipp);

        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.GET);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (GET) マイギルドステータスを取得します。
     */
    public static void getMyStatus(ResponseCallback responseCallback) {

        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild/me/status")
                .setHttpMethod(HttpMethod.GET);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) ギルドを作成します。
     */
    public static void createGuild(String name, String description, int policyId, ResponseCallback responseCallback) {

        // A null or "" name or description ends the call with INVALID_ARGUMENT; whitespace-only
        // strings pass.
        try {
            ArgValidator.requireNonEmpty(name);
            ArgValidator.requireNonEmpty(description);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild");

        // Body example: ("G", "hi", 2) gives {"name":"G","description":"hi","policy_id":2}.
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("description", description);
            json.put("policy_id", policyId);
        } catch (JSONException e) {
            // Reports a generic error through the callback and returns, so no request goes out
            // with a partial body.
            ErrorResponder.respondError(responseCallback, "Can't make JSON.");
            return;
        }

        // Creation is a POST to /v1/guild; updateGuild uses PUT on the same path.
        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) /v1/guild/request/{id} へリクエストします。
     */
    public static void sendRequest(int guildId, ResponseCallback responseCallback) {

        // The guild id is the only input and goes into the path; this call sends no body.
        String gid = "/" + guildId;
        // POST on the id-bearing path; deleteRequest uses the same base path with no id and the
        // DELETE verb.
        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild/request" + gid)
                .setHttpMethod(HttpMethod.POST);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (DELETE) /v1/guild/request へリクエストします。
     */
    public static void deleteRequest(ResponseCallback responseCallback) {

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/request");

        // DELETE on /v1/guild/request without an id, so the request names no guild or player.
        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.DELETE);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) 参加申請を承認します。
     */
    public static void acceptRequest(int playerId, ResponseCallback responseCallback) {

        String pid = "/" + playerId;
        // A player id, not a guild id, fills the path here; acceptRequest and rejectRequest differ
        // only in the /acceptance or /rejection suffix.
        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild/request" + pid + "/acceptance")
                .setHttpMethod(HttpMethod.POST);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) 参加申請を拒否します。
     */
    public static void rejectRequest(int playerId, ResponseCallback responseCallback) {

        String pid = "/" + playerId;
        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild/request" + pid + "/rejection")
                .setHttpMethod(HttpMethod.POST);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) ギルドを脱退します。
     */
    public static void leaveGuild(ResponseCallback responseCallback) {

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/leave");

        // A POST with no body; the action is carried entirely by the path.
        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.POST);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) ポイントを受け取ります。
     */
    public static void claimPoint(ResponseCallback responseCallback) {

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/claim_point");

        // A POST with no body, like leaveGuild.
        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.POST);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) ギルドマスター拒否フラグを設定します。
     */
    public static void setDenyMasterFlag(boolean deny, ResponseCallback responseCallback) {

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/deny_guild_master_flag");

        JSONObject json = new JSONObject();
        try {
            // The boolean goes out as a JSON true or false under deny_flag.
            json.put("deny_flag", deny);
        } catch (JSONException e) {
            ErrorResponder.respondError(responseCallback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) ギルドを削除します。
     */
    public static void deleteGuild(ResponseCallback responseCallback) {

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild");
        url.append("/delete");

        // Deletion is a POST to /v1/guild/delete, not the DELETE verb on /v1/guild.
        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.POST);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (PUT) ギルドの情報を更新します。
     */
    public static void updateGuild(String name, String description, int policyId, boolean isRecruiting, ResponseCallback responseCallback) {

        // Same string checks as createGuild; policyId and isRecruiting are sent unchecked.
        try {
            ArgValidator.requireNonEmpty(name);
            ArgValidator.requireNonEmpty(description);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild");

        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("description", description);
            json.put("policy_id", policyId);
            // Example body: {"name":"G","description":"hi","policy_id":2,"is_recruiting":true}.
            json.put("is_recruiting", isRecruiting);
        } catch (JSONException e) {
            ErrorResponder.respondError(responseCallback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (DELETE) ギルドから指定ユーザを除名します。
     */
    public static void removeMember(int playerId, ResponseCallback responseCallback) {

        // DELETE on /v1/guild/member/{playerId}; e.g. 8 gives /v1/guild/member/8.
        String pid = "/" + playerId;
        SakashoRequest request = new SakashoRequest()
                .setUrl("/v1/guild/member" + pid)
                .setHttpMethod(HttpMethod.DELETE);
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (PUT) ギルドメンバーの表示順序を変更します。
     */
    public static void reorderMember(int[] memberPlayerIds, int index, ResponseCallback responseCallback) {

        try {
            // Only null or empty id arrays are rejected; index is not range-checked here.
            ArgValidator.requireNonEmptyInts(memberPlayerIds);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(responseCallback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/member/order");

        JSONObject json = new JSONObject();
        try {
            // The ids are copied in array order, which is the order the server receives. Example:
            // {5, 2} with index 0 gives {"member_player_ids":[5,2],"index":0}.
            JSONArray targetPlayerIds = new JSONArray();
            for (int i = 0; i < memberPlayerIds.length; i++) {
                targetPlayerIds.put(memberPlayerIds[i]);
            }
            json.put("member_player_ids", targetPlayerIds);
            json.put("index", index);
        } catch (JSONException e) {
            ErrorResponder.respondError(responseCallback, "Can't make JSON.");
            return;
        }

        // PUT to /v1/guild/member/order with the array body.
        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) ギルドにポイントを寄付します。
     */
    public static void donatePoint(int point, ResponseCallback responseCallback) {

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/donate_point");

        JSONObject json = new JSONObject();
        try {
            // point is sent as given, with no sign or range check.
            json.put("point", point);
        } catch (JSONException e) {
            ErrorResponder.respondError(responseCallback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * (POST) ギルドマスターを辞任します。
     */
    public static void resignMaster(ResponseCallback responseCallback) {

        StringBuilder url = new StringBuilder();
        url.append("/v1/guild/resign/master");

        // A POST with no body to /v1/guild/resign/master.
        SakashoRequest request = new SakashoRequest()
                .setUrl(url.toString())
                .setHttpMethod(HttpMethod.POST);
        request.send(new CookedResponseDelegate(responseCallback));
    }
}
