/*
 * Static helpers that build URLs for periodic ranking categories and their rankings, and send them
 * through a CookedResponseDelegate wrapping the callback. String path parts are validated and then
 * passed through UrlBase64Codec.urlEncode before joining. Page, ipp and from/to numbers are
 * appended unchecked. A failed check is reported as INVALID_ARGUMENT, and no request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/** 定期ランキング関連 */
public class RegularRankingApi {
  private static final String TAG = RegularRankingApi.class.getSimpleName();

  private RegularRankingApi() {
    // Don't instantiate.
  }

  /**
   * 定期ランキングカテゴリ一覧を取得する
   *
   * @param page　取得ページ番号
   * @param ipp 取得範囲
   */
  public static void getCategories(final int page, final int ipp, final ResponseCallback callback) {
    final StringBuilder url = new StringBuilder();
    url.append("/v1/regular_ranking/categories");
    // page and ipp are not checked; page 1 and ipp 10 give
    // /v1/regular_ranking/categories?page=1&ipp=10.
    url.append("?page=").append(page);
    url.append("&ipp=").append(ipp);

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  /**
   * 定期ランキング一覧を取得する
   *
   * @param categoryTopResourceId 定期ランキングのcategory名
   * @param sortOrder ソート順 (0: デフォルト, 1: 昇順, 2: 降順)
   */
  public static void getCategoryRanking(
      final String categoryTopResourceId,
      final int sortOrder,
      final int page,
      final int ipp,
      final ResponseCallback callback) {
    try {
      ArgValidator.requireNonEmpty(categoryTopResourceId);
    } catch (final IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    // The category id is encoded before it is joined, so reserved characters in it stay inside a
    // single path segment.
    url.append("/v1/regular_ranking/categories/").append(UrlBase64Codec.urlEncode(categoryTopResourceId));

    String sort;
    // Only 0, 1 and 2 map to a sort word; 3 or -1 report INVALID_ARGUMENT before any request is
    // built.
    if (sortOrder == 1) {
      sort = "asc";
    } else if (sortOrder == 2) {
      sort = "desc";
    } else if (sortOrder == 0) {
      sort = "default";
    } else {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    url.append("?page=").append(page);
    url.append("&ipp=").append(ipp);
    // For example, page 1, ipp 20 and sortOrder 2 give ?page=1&ipp=20&sort_by_target_id=desc.
    url.append("&sort_by_target_id=").append(sort);

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }


  /**
   * 対象の定期ランキングを取得する
   *
   * @param categoryTopResourceId カテゴリのトップ要素
   * @param innerId 対象のinner_id
   */
  public static void getTargetRanking(
      final String categoryTopResourceId,
      final String innerId,
      final int page,
      final int ipp,
      final ResponseCallback callback) {
    try {
      ArgValidator.requireNonEmpty(categoryTopResourceId);
      // Both ids must pass validation; the first failure stops the call with INVALID_ARGUMENT.
      ArgValidator.requireNonEmpty(innerId);
    } catch (final IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    // Each id is encoded separately and the two are joined by a literal slash, giving
    // categories/<category>/<innerId>.
    url.append("/v1/regular_ranking/categories/")
    .append(UrlBase64Codec.urlEncode(categoryTopResourceId)).append("/")
    .append(UrlBase64Codec.urlEncode(innerId));
    url.append("?page=").append(page);
    url.append("&ipp=").append(ipp);

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }


  /**
   * 自身の順位周辺のユーザ一覧を取得する
   *
   * @param categoryTopResourceId カテゴリのトップ要素
   * @param innerId 対象のinner_id
   * @param playerId プレイヤーID (nullの場合は指定しない)
   */
  public static void getAroundPlayerRanking(
      final String categoryTopResourceId,
      final String innerId,
      final int from,
      final int to,
      final Integer playerId,
      final ResponseCallback callback) {
    try {
      ArgValidator.requireNonEmpty(categoryTopResourceId);
      ArgValidator.requireNonEmpty(innerId);
    } catch (final IllegalArgumentException e) {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    final StringBuilder url = new StringBuilder();
    url.append("/v1/regular_ranking/categories/")
    .append(UrlBase64Codec.urlEncode(categoryTopResourceId)).append("/")
    .append(UrlBase64Codec.urlEncode(innerId)).append("/around");
    url.append("?from=").append(from);
    url.append("&to=").append(to);
    // A null playerId omits player_id; from 1, to 5 and playerId 9 append ?from=1&to=5&player_id=9
    // after /around.
    if (playerId != null) {
      url.append("&player_id=").append(playerId);
    }

    SakashoRequest request = new SakashoRequest();
    request.setUrl(url.toString());
    request.send(new CookedResponseDelegate(callback));
  }

}
