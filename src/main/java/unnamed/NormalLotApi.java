/*
 * Sends one request for the contents of a normal-lot product, with the quantity as a query
 * parameter.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * 通常抽選商品API
 */
public class NormalLotApi {

    static private final           String TAG = NormalLotApi.class.getSimpleName();

    private NormalLotApi() {}
    
    /**
     * 通常抽選アイテムの内容を取得する
     * 
     * @param productId 決済商品ID
     * @param quantity 数量
     * @param callback レスポンスコールバック
     */
    public static void requestNormalLotItem(
            final int productId,
            final int quantity,
            final ResponseCallback callback) {

        // Example: productId 12 and quantity 3 give
        // /v1/normal_lot_product/normal_lot_items/12?quantity=3. Neither value is checked, so 0 or
        // negatives go out as written.
        final StringBuilder endPoint = new StringBuilder();
        endPoint.append("/v1/normal_lot_product/")
                .append("normal_lot_items/").append(productId);

        //URLクエリ部分
        endPoint.append("?quantity=").append(quantity);

        SakashoRequest req = new SakashoRequest()
            .setUrl(endPoint.toString());
        req.send(new CookedResponseDelegate(callback));
    }
}
