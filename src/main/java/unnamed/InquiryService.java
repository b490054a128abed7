/*
 * Wraps the inquiry endpoints. Each method builds a path under "/v1/inquiry", and a JSON body
 * where needed, then sends one SakashoRequest whose cooked answer goes to the callback. When an
 * argument check or the JSON building fails, ErrorResponder answers the same callback and no
 * request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/** お問い合わせ関連のwrapper. */
public final class InquiryService {

    private InquiryService() {}

    /**
     * (GET) お問い合わせへの回答一覧を取得する
     */
    public static void getInquiryResponses(int page, int ipp, ResponseCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append("/v1/inquiry/responses");
        url.append("?page=").append(page);
        // Page and ipp are sent as given: page 2 and ipp 20 give
        // "/v1/inquiry/responses?page=2&ipp=20".
        url.append("&ipp=").append(ipp);

        new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
    }

    /**
     * (GET) お問い合わせへの回答を取得する
     */
    public static void getInquiryResponse(int uid, ResponseCallback callback) {
        new SakashoRequest()
                .setUrl("/v1/inquiry/responses/" + uid)
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (PUT) お問い合わせへの回答の状態を設定する
     */
    public static void setInquiryResponseStatus(int uid, int state, ResponseCallback callback) {
        // The state goes as a JSON number, e.g. {"state":1}, in a PUT to that response's "/status"
        // path.
        JSONObject params = new JSONObject();
        try {
            params.put("state", state);
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        new SakashoRequest()
                .setUrl("/v1/inquiry/responses/" + uid + "/status")
                .setHttpMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (DELETE) お問い合わせへの回答を削除する
     */
    public static void deleteInquiryResponse(int uid, ResponseCallback callback) {
        // The uid is the only input; the DELETE carries no body.
        new SakashoRequest()
                .setUrl("/v1/inquiry/responses/" + uid)
                .setHttpMethod(HttpMethod.DELETE)
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (POST) お問い合わせを送信する
     *
     * @param inReplyToUid 返信先の回答uid (nullの場合は新規)
     */
    public static void sendInquiry(String subject, String body, Integer inReplyToUid, ResponseCallback callback) {
        try {
            // Only the body is required; a null subject is left out (org.json drops null values).
            ArgValidator.requireNonEmpty(body);
        } catch (IllegalArgumentException e) {
            // When ArgValidator rejects the body, the callback gets INVALID_ARGUMENT and no JSON
            // is built.
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject params = new JSONObject();
        try {
            // The subject is not checked, so an empty subject is sent as it is.
            params.put("subject", subject);
            params.put("body", body);
            // A null uid is left out of the body (org.json drops null values).
            params.put("in_reply_to_uid", inReplyToUid);
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }

        // The post to "/v1/inquiry" carries a body such as
        // {"subject":"s","body":"b","in_reply_to_uid":5}.
        new SakashoRequest()
                .setUrl("/v1/inquiry")
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(params.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * (GET) 条件に合うお問い合わせへの回答の件数を取得する
     *
     * @param searchQuery 検索条件 (nullの場合は指定しない)
     */
    public static void getInquiryResponsesNumber(String searchQuery, ResponseCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append("/v1/inquiry/responses/number");
        // Only null leaves the filter out; any other value, even an empty one, is encoded by
        // UrlBase64Codec and sent.
        if (searchQuery != null) {
            url.append("?search_query=").append(UrlBase64Codec.urlEncode(searchQuery));
        }

        new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
    }
}
