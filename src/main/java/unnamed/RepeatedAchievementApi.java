/*
 * Static helpers for repeated achievements that read them all or by keys, post keys, and put keys
 * for listed players. Key and player-id arrays are validated first. For reads they are joined into
 * the path with joinUrlEncoded; for writes the keys go into a JSON "keys" array. Each request goes
 * through a CookedResponseDelegate wrapping the callback. A validation or JSON-building failure
 * reaches the callback without any request being sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** リピートアチーブメント関連のwrapper. */
public class RepeatedAchievementApi {
  private static final String TAG = RepeatedAchievementApi.class.getSimpleName();

  private RepeatedAchievementApi() {
    // Don't instantiate.
  }

  /**
   * リピートアチーブメント一覧を取得する
   */
  public static void getAll(final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/repeated_achievements");

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * リピートアチーブメントをキーで取得する
   *
   * @param keys 対象リピートアチーブメントのキーの配列
   */
  public static void getByKeys(final String[] keys, final ResponseCallback callback) {
    try {
      ArgValidator.requireNonEmptyStrings(keys);
    } catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    // joinUrlEncoded with "," turns all the keys into one path segment, so one request fetches
    // them together.
    url.append("/v1/repeated_achievements/").append(UrlBase64Codec.joinUrlEncoded(keys, ","));

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * キーで指定したリピートアチーブメントをプレイヤーに付与する
   *
   * @param keys リピートアチーブメントのキー配列
   */
  public static void postByKeys(final String[] keys, final ResponseCallback callback) {
    try {
      ArgValidator.requireNonEmptyStrings(keys);
    } catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    url.append("/v1/repeated_achievements");

    // JSONの作成
    final JSONObject params = new JSONObject();
    try {
      final JSONArray jsonKeyArray = new JSONArray();
      // The JSON array keeps the caller's key order and any duplicates.
      for (int i = 0; i < keys.length; i++) {
        jsonKeyArray.put(keys[i]);
      }
      params.put("keys", jsonKeyArray);
    } catch (final JSONException e) {
       ErrorResponder.respondError(callback, "Can't make JSON.");
       return;
    }

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.setHttpMethod(HttpMethod.POST);
    request.setBody(new CookedRequestBody(params.toString()));
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * リピートアチーブメントを指定プレイヤーに付与・更新する
   *
   * @param keys リピートアチーブメントのキー配列
   * @param targetPlayerIds アチーブメントを付与する対象プレイヤーの配列
   * @param playerSavedDataJson 更新させるplayer_saved_dataの値 (JSONオブジェクトを文字列に変換したもの)
   * @param asReceived リクエストのas_receivedに設定する値
   */
  public static void updatePlayerAchievements(
      String[] keys, String[] targetPlayerIds, String playerSavedDataJson, boolean asReceived,
      ResponseCallback callback) {
    final JSONObject playerSavedData;
    try {
      // Validation and parsing share one try block, so either failure ends in INVALID_ARGUMENT;
      // unlike RaidbossApi, bad saved data is not reported as INVALID_SAVED_DATA.
      ArgValidator.requireNonEmptyStrings(keys);
      ArgValidator.requireNonEmptyStrings(targetPlayerIds);
      ArgValidator.requireNonEmpty(playerSavedDataJson);
      playerSavedData = new JSONObject(playerSavedDataJson);
    } catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    } catch (JSONException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    // All target player ids form one comma-joined path segment, so a single PUT addresses every
    // listed player.
    url.append("/v2/player/").append(UrlBase64Codec.joinUrlEncoded(targetPlayerIds, ","))
    .append('/').append("achievements");

    // JSONの作成
    final JSONObject params = new JSONObject();
    try {
      final JSONArray jsonKeyArray = new JSONArray();
      for (int i = 0; i < keys.length; i++) {
        jsonKeyArray.put(keys[i]);
      }
      params.put("keys", jsonKeyArray);
      params.put("player_saved_data", playerSavedData);
      // as_received is always sent, whether it is true or false.
      params.put("as_received", asReceived);
    } catch (final JSONException e) {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    // This call uses PUT on a /v2 path, while postByKeys uses POST on /v1/repeated_achievements.
    request.setHttpMethod(HttpMethod.PUT);
    request.setBody(new CookedRequestBody(params.toString()));
    request.send(new CookedResponseDelegate(callback));
  }

}
