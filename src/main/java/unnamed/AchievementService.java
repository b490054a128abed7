/*
 * Builds the achievement requests to the game server and sends them with SakashoRequest, which
 * hands the answer to the caller's ResponseCallback through CookedResponseDelegate. Arguments are
 * checked before any request is built: a failed check answers INVALID_ARGUMENT through
 * ErrorResponder and nothing is sent. A failure while building JSON answers "Can't make JSON."
 * instead. The calls without setHttpMethod put everything in the URL; the POST calls send a JSON
 * body to /v1/achievements/prizes.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/** アチーブメント関連のwrapper. */
public final class AchievementService {

    private AchievementService() {}

    /**
     * (GET) アチーブメント一覧を取得する
     */
    public static void getAchievements(ResponseCallback callback) {
        new SakashoRequest()
                .setUrl("/v1/achievements")
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (GET) キーで指定したアチーブメントを取得する
     */
    public static void getAchievementRecords(String[] keys, ResponseCallback callback) {
        try {
            // When ArgValidator rejects the keys, the callback gets the error and the method
            // returns before any URL is built.
            ArgValidator.requireNonEmptyStrings(keys);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // The keys are encoded and joined with commas into one path segment.
        new SakashoRequest()
                .setUrl("/v1/achievements/" + UrlBase64Codec.joinUrlEncoded(keys, ","))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (POST) キーで指定したアチーブメントの報酬を受け取る
     */
    public static void claimAchievementPrizes(String[] keys, ResponseCallback callback) {
        try {
            ArgValidator.requireNonEmptyStrings(keys);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject params = new JSONObject();
        try {
            // The keys are sent as a JSON array under "keys".
            params.put("keys", PlayerDataService.toJsonArray(keys));
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        new SakashoRequest()
                .setUrl("/v1/achievements/prizes")
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (POST) 報酬を受け取り、同時にプレイヤーセーブデータを保存する
     *
     * @param names 保存対象のnamespaces
     * @param playerData 保存するplayer_saved_data (JSONオブジェクトを文字列に変換したもの)
     * @param asReceived リクエストのas_receivedに設定する値
     */
    public static void claimAchievementPrizesAndSave(
            String[] keys, String[] names, String playerData, boolean asReceived, ResponseCallback callback) {
        // Same checks as RepeatedAchievementApi.updatePlayerAchievements: the lists must be
        // non-empty and playerData must parse as a JSON object.
        final JSONObject playerSavedData;
        try {
            ArgValidator.requireNonEmptyStrings(keys);
            ArgValidator.requireNonEmptyStrings(names);
            ArgValidator.requireNonEmpty(playerData);
            // Parsing here both checks playerData and gives the object that is nested under
            // player_saved_data. For example, "{\"lv\":3}" is sent as
            // "player_saved_data":{"lv":3}, while "[1]" or "abc" raises JSONException and is
            // answered with INVALID_ARGUMENT.
            playerSavedData = new JSONObject(playerData);
        } catch (IllegalArgumentException e) {
            // Both exception kinds give the same answer, with no message.
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        } catch (JSONException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("keys", PlayerDataService.toJsonArray(keys));
            params.put("names", PlayerDataService.toJsonArray(names));
            params.put("player_saved_data", playerSavedData);
            // Sent as a JSON boolean.
            params.put("as_received", asReceived);
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        // Same URL and method as claimAchievementPrizes; only the body differs.
        new SakashoRequest()
                .setUrl("/v1/achievements/prizes")
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }
}
