/*
 * Sends locally made error responses to a ResponseCallback, using the ErrorCode's status and a
 * UTF-8 JSON body from ErrorBodyBuilder; a null callback makes each method do nothing.
 */
package unnamed;

import org.json.JSONObject;

public final class ErrorResponder {

	/**
	 * サカショエラーとして応答を返します。
	 *
	 * @param responseCallback      応答処理代理
	 * @param message               エラーメッセージ
	 */
	public static void respondError(ResponseCallback responseCallback, String message) {
		respondErrorCode(responseCallback, ErrorCode.GENERIC_ERROR, message);
	}

	/**
	 * 指定されたサカショエラーコードとして応答を返します。
	 *
	 * @param responseCallback		応答処理代理
	 * @param errorCode				エラーコード
	 * @param message				エラーメッセージ
	 */
	public static void respondErrorCode(ResponseCallback responseCallback, ErrorCode errorCode, String message) {
		// The body is {"error_code": code}, plus error_detail {"message": ...} when message is
		// non-null.
		if (responseCallback != null) {
			responseCallback.onResponse(
					errorCode.getStatusCode(),
					(String) null,
					ByteStrings.toUtf8Bytes(
							ErrorBodyBuilder.errorBodyFromMessage(errorCode.getCode(), message)
					)
			);
		}
	}

	/**
	 * Both the detail and the base object come from the caller and pass through composeErrorJson
	 * unchanged.
	 */
	public static void respondErrorCodeWithJson(ResponseCallback responseCallback, ErrorCode errorCode, JSONObject errorDetail, JSONObject addendum) {
		if (responseCallback != null) {
			responseCallback.onResponse(
					errorCode.getStatusCode(),
					(String) null,
					ByteStrings.toUtf8Bytes(
							ErrorBodyBuilder.composeErrorJson(
									errorCode.getCode(),
									errorDetail,
									addendum
							)
					)
			);
		}
	}

}
