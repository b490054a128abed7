/*
 * Wraps the two opinion endpoints: a GET for the category list and a POST that sends a message.
 * Each answers through the caller's ResponseCallback, wrapped in CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/** ご意見関連のwrapper. */
public final class OpinionService {

    private OpinionService() {}

    /**
     * (GET) ご意見カテゴリ一覧を取得する
     */
    public static void getOpinionCategories(ResponseCallback callback) {
        // No HTTP method is set here, unlike postOpinion, which sets POST explicitly.
        new SakashoRequest()
                .setUrl("/v1/opinion/categories")
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (POST) ご意見を送信する
     *
     * @param categoryId カテゴリID (nullの場合は指定しない)
     * @param message 本文
     */
    public static void postOpinion(Integer categoryId, String message, ResponseCallback callback) {
        try {
            // When the message check throws, the callback gets INVALID_ARGUMENT at once and no
            // request is made.
            ArgValidator.requireNonEmpty(message);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // The body is built before the request, so a JSON failure can still answer the callback
        // without touching the network. With categoryId 5 and message "hi" it holds category_id 5
        // and message "hi".
        JSONObject params = new JSONObject();
        try {
            // A null category is left out of the body (org.json drops null values).
            params.put("category_id", categoryId);
            params.put("message", message);
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        new SakashoRequest()
                .setUrl("/v1/opinion")
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }
}
