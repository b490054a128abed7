/*
 * Static helpers that turn raid boss calls into SakashoRequests on /v1/raidboss paths. Methods
 * that take arguments check them first. A failed check reports INVALID_ARGUMENT or
 * INVALID_SAVED_DATA to the callback and returns without sending anything. Otherwise the method
 * builds a JSON body or query string and sends it through a CookedResponseDelegate wrapping the
 * callback. The attack and reward calls choose PUT or PATCH by a flag and embed the player saved
 * data as a nested JSON object.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** レイドボス関連のwrapper */
public final class RaidbossApi {

  /**
   * レイドボスエンティティにダメージを与える
   *
   * @param entityId エンティティID
   * @param damage 与ダメージ値
   * @param namespacesForResponse レスポンス形式で受け取りたいスキーマ名の配列
   * @param namespacesForSave セーブ対象のnamespaces
   * @param playerSavedData 保存対象のプレイヤーセーブデータ (JSONオブジェクトを文字列に変換したもの)
   */
  public static void attackEntity(
      final int entityId,
      final int damage,
      final int attackPlayerCount,
      final String[] namespacesForResponse,
      final String[] namespacesForSave,
      final String playerSavedData,
      boolean usePut,
      final ResponseCallback callback) {

    try {
      // The two arrays go through different validators; an IllegalArgumentException from either
      // ends the call with INVALID_ARGUMENT and no request.
      ArgValidator.requireNotNullStrings(namespacesForResponse);
      ArgValidator.requireNonEmptyStrings(namespacesForSave);
    } catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    final JSONObject params;

    final String attackUrl = "/v1/raidboss/entity";
    // Negative damage is rejected before any JSON work is done; zero damage is allowed.
    if (damage >= 0) {
      url.append(attackUrl);
    } else {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    try {
      // playerSavedData must parse as a JSON object; a string such as "[]" or "abc" fails here
      // with INVALID_SAVED_DATA.
      params = new JSONObject(playerSavedData);
    } catch (JSONException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_SAVED_DATA, null);
      return;
    }

    final JSONObject body = new JSONObject();
    try {
      body.put("entity_id", entityId);

      if (damage >= 0) {
        body.put("damage", damage);
      }

      body.put("attack_player_count", attackPlayerCount);

      final JSONArray nms = new JSONArray();
      // Array order is kept, so namespaces appear in the body in the caller's order, duplicates
      // included.
      for (int i = 0; i < namespacesForResponse.length; i++) {
        nms.put(namespacesForResponse[i]);
      }

      body.put("namespaces_for_response", nms);

      final JSONArray saveNms = new JSONArray();
      for (int i = 0; i < namespacesForSave.length; i++) {
        saveNms.put(namespacesForSave[i]);
      }

      body.put("namespaces_for_save", saveNms);

      // Sent as the parsed nested object rather than as the caller's original string.
      body.put("player_saved_data", params);

    } catch (final JSONException e) {
      // A JSONException while building the body is reported as a plain error message, not as an
      // error code.
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    // usePut picks PUT and otherwise PATCH; the URL and body are the same either way.
    if (usePut) {
      request.setHttpMethod(HttpMethod.PUT);
    } else {
      request.setHttpMethod(HttpMethod.PATCH);
    }
    request.setBody(new CookedRequestBody(body.toString()));
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * 自身のレイドボス関連の件数を取得する
   */
  public static void getMyCounts(final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/raidboss/me/counts");

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.setHttpMethod(HttpMethod.GET);
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * レイドボス参加
   *
   * @param uniqueKey レイドボスのユニークキー
   */
  public static void getRaidbossByKey(final String uniqueKey, final ResponseCallback callback) {
    try {
      // uniqueKey travels in the POST body rather than the URL, so it is not URL-encoded.
      ArgValidator.requireNonEmpty(uniqueKey);
    } catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    url.append("/v1/raidboss");

    final JSONObject body = new JSONObject();
    try {
      body.put("unique_key", uniqueKey);
    } catch (final JSONException e) {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.setHttpMethod(HttpMethod.POST);
    request.setBody(new CookedRequestBody(body.toString()));
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * エンティティ報酬受け取りを行う。
   *
   * @param entityId 対象エンティティID
   * @param namespaces 対象スキーマ名の配列
   * @param playerSavedData 保存対象のプレイヤーセーブデータ (JSONオブジェクトを文字列に変換したもの)
   */
  public static void markEntityReceived(
      final int entityId,
      final String[] namespaces,
      final String playerSavedData,
      boolean usePut,
      final ResponseCallback callback) {

    try {
      // Only namespaces is validated here; malformed playerSavedData is caught by the JSON parse
      // below and reported as INVALID_SAVED_DATA.
      ArgValidator.requireNonEmptyStrings(namespaces);
    } catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    url.append("/v1/raidboss/entity/received");

    final JSONObject params;
    try {
      params = new JSONObject(playerSavedData);
    } catch (JSONException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_SAVED_DATA, null);
      return;
    }

    final JSONObject body = new JSONObject();
    try {
      body.put("entity_id", entityId);

      final JSONArray nms = new JSONArray();
      for (int i = 0; i < namespaces.length; i++) {
        nms.put(namespaces[i]);
      }
      // The namespaces go under the key "names" here, unlike the namespaces_for_* keys that
      // attackEntity uses.
      body.put("names", nms);

      body.put("player_saved_data", params);
    } catch (final JSONException e) {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    if (usePut) {
      request.setHttpMethod(HttpMethod.PUT);
    } else {
      request.setHttpMethod(HttpMethod.PATCH);
    }
    request.setBody(new CookedRequestBody(body.toString()));
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * お手伝い要請を行う
   *
   * @param entityId お手伝い申請を行うエンティティID
   * @param friendPlayerCount 友達プレイヤー数
   * @param otherPlayerCount その他プレイヤー数
   * @param namespaces 対象のnamespaces
   * @param searchKey 検索キー
   * @param searchNumber 検索キーに対する検索結果数
   */
  public static void requestHelp(
      final int entityId,
      final int friendPlayerCount,
      final int otherPlayerCount,
      final String[] namespaces,
      final String searchKey,
      final int searchNumber,
      final ResponseCallback callback) {

    try {
      ArgValidator.requireNotNullStrings(namespaces);
      ArgValidator.requireNonEmpty(searchKey);
    } catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    url.append("/v1/raidboss/entity/help");

    final JSONObject body = new JSONObject();
    try {
      body.put("entity_id", entityId);
      // Negative counts leave their key out: friendPlayerCount -1 with otherPlayerCount 5 sends
      // only other_player_count 5, while 0 is still sent.
      if (friendPlayerCount >= 0) {
        body.put("friend_player_count", friendPlayerCount);
      }
      if (otherPlayerCount >= 0) {
        body.put("other_player_count", otherPlayerCount);
      }

      JSONArray nms = new JSONArray();
      for (int i = 0; i < namespaces.length; i++) {
        nms.put(namespaces[i]);
      }
      body.put("namespaces", nms);

      body.put("search_key", searchKey);
      // search_number is always sent, even when it is zero or negative.
      body.put("search_number", searchNumber);

    } catch (final JSONException e) {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.setHttpMethod(HttpMethod.POST);
    request.setBody(new CookedRequestBody(body.toString()));
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * レイドボスの詳細を取得する
   *
   * @param entityId 対象エンティティID
   * @param friendPlayerCount プレイヤー数 (負の場合は指定しない)
   * @param namespaces 対象スキーマ名の配列
   */
  public static void getRaidbossEntity(
      final int entityId,
      final int friendPlayerCount,
      final String[] namespaces,
      final ResponseCallback callback) {

    try {
      ArgValidator.requireNotNullStrings(namespaces);
    } catch (IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    url.append("/v1/raidboss");

    url.append("/" + entityId);

    // With entityId 42, friendPlayerCount 3 and namespaces {"a","b"}, the URL is
    // /v1/raidboss/42?player_count=3&namespaces= followed by the joined names. With
    // friendPlayerCount -1, it is /v1/raidboss/42?namespaces= followed by the joined names.
    if (friendPlayerCount >= 0) {
      url.append("?player_count=").append(friendPlayerCount);
    }
    // player_countを付けなかった場合はこちらがクエリの先頭になる
    url.append(friendPlayerCount >= 0 ? "&namespaces=" : "?namespaces=")
        .append(UrlBase64Codec.joinUrlEncoded(namespaces, ","));

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.setHttpMethod(HttpMethod.GET);
    request.send(new CookedResponseDelegate(callback));

  }

  /**
   * 自身の参戦中のレイドボスリストを返す
   */
  public static void getMe(final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/raidboss/me");

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.setHttpMethod(HttpMethod.GET);
    request.send(new CookedResponseDelegate(callback));
  }

}
