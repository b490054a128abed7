/*
 * Builds and sends the request that lists the items of one item set, rejecting an empty set ID
 * before any network call.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * セットアイテムAPI
 */
public class ItemSetApi {

    static private final           String TAG = ItemSetApi.class.getSimpleName();


    private ItemSetApi() {}

    /**
     * セットアイテムが含むアイテムの一覧を取得する
     *
     * @param itemSetId セットアイテムID
     * @param callback レスポンスコールバック
     */
    public static void getItems(
            final String itemSetId,
            final ResponseCallback callback) {

        try {
            // If requireNonEmpty throws IllegalArgumentException, the callback gets
            // INVALID_ARGUMENT and no request is sent.
            ArgValidator.requireNonEmpty(itemSetId);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // The ID is encoded with UrlBase64Codec before it goes between /v1/item_set/ and /items.
        final StringBuilder endPoint = new StringBuilder();
        endPoint.append("/v1/item_set/")
                .append(UrlBase64Codec.urlEncode(itemSetId)).append("/items");

        new SakashoRequest()
        .setUrl(endPoint.toString())
        .send(new CookedResponseDelegate(callback));
    }
}
