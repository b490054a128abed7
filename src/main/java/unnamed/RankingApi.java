/*
 * Static helpers that build ranking request URLs and send them through a CookedResponseDelegate
 * wrapping the caller's callback. The read calls leave the HTTP method unset. Score posting sends
 * a small JSON body by POST, and reward claiming uses PUT with no body. An unknown type value or a
 * failed validation is reported to the callback, and no request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/** ランキング関連のwrapper. */
public class RankingApi {
  private static final String TAG = RankingApi.class.getSimpleName();

  private RankingApi() {
    // Don't instantiate.
  }

  /**
   * ランキング一覧を取得する
   */
  public static void getRankings(final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/rankings");

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * ランキングを取得する
   *
   * @param rankingId 対象ランキングID
   */
  public static void getRanking(final int rankingId, final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    // rankingId goes into the path unchecked, so 0 or a negative id is sent as is.
    url.append("/v1/rankings/").append(rankingId);

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * 自身の順位周辺のランキングを取得する
   *
   * @param rankingId 対象ランキングID
   * @param type ランキング種別(0:全体ランキング, 1:フレンドランキング)
   */
  public static void getRankAround(
      final int rankingId, final int type, final int from, final int to, final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/rankings/").append(rankingId).append("/rank");

    // Only type 0 and 1 choose a path. Any other value reports a plain error containing the value,
    // e.g. type 2 gives "Type is not allowed: 2".
    if (type == 0) {
      url.append("/around");
    } else if (type == 1) {
      url.append("/friend_around");
    } else {
      ErrorResponder.respondError(callback, "Type is not allowed: " + type);
      return;
    }
    // from and to are neither checked nor ordered; rankingId 7, type 1, from 1 and to 10 give
    // /v1/rankings/7/rank/friend_around?from=1&to=10.
    url.append("?from=").append(from);
    url.append("&to=").append(to);

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * 順位の高い方から指定したランキングを取得する
   *
   * @param rankingId 対象ランキングID
   * @param type ランキング種別(0:全体TOPランキング, 1:フレンドランキング)
   */
  public static void getRankTop(
      final int rankingId,
      final int type,
      final int page,
      final int ipp,
      final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/rankings/").append(rankingId).append("/rank");

    if (type == 0) {
      url.append("/top");
    } else if (type == 1) {
      url.append("/friend_top");
    } else {
      ErrorResponder.respondError(callback, "Type is not allowed: " + type);
      return;
    }
    // page and ipp are passed unvalidated; rankingId 7, type 0, page 2 and ipp 50 give
    // /v1/rankings/7/rank/top?page=2&ipp=50.
    url.append("?page=").append(page);
    url.append("&ipp=").append(ipp);

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * スコアを登録する
   *
   * @param rankingId 対象ランキングID
   * @param score 登録するスコア
   */
  public static void postScore(
      final int rankingId,
      final double score,
      final String extra,
      final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/rankings/").append(rankingId);

    // JSONの作成
    final JSONObject params = new JSONObject();
    try {
      // org.json rejects a NaN or infinite double with a JSONException, which ends the call as
      // "System error".
      params.put("score", score);
      // A null extra leaves the key out of the body entirely.
      if (extra != null) {
        params.put("extra", extra);
      }
    } catch (final JSONException e) {
      ErrorResponder.respondError(callback, "System error");
      return;
    }

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.setHttpMethod(HttpMethod.POST);
    request.setBody(new CookedRequestBody(params.toString()));
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * ランキングの報酬受け取りを行う
   *
   * @param rankingId 対象ランキングID
   */
  public static void getRewards(final int rankingId, final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/rankings/").append(rankingId).append("/rewards");

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    // Rewards are claimed with a PUT that carries no body.
    request.setHttpMethod(HttpMethod.PUT);
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * inner_idでランキングマスタを取得する
   *
   * @param innerIds 対象masterのinnerId配列
   */
  public static void getRankingMasters(
      final String[] innerIds, final ResponseCallback callback) {
    SakashoSystem.isDebugEnabled();

    try {
      ArgValidator.requireNonEmptyStrings(innerIds);
    } catch (final IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    // joinUrlEncoded puts all the ids into one comma-separated path segment, so a single request
    // covers every id.
    url.append("/v1/ranking_masters/").append(UrlBase64Codec.joinUrlEncoded(innerIds, ","));

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

}
