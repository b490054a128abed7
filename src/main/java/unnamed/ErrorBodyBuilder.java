/*
 * Builds JSON error bodies as strings and reads error codes and details back out of raw UTF-8
 * response bytes. buildErrorBody wraps a message as {"message": ...}, and mergeErrorBody parses
 * any original response. composeErrorJson then lays error_code and error_detail over that parsed
 * object. Parse failures are swallowed, so each reader falls back to null, a default code or an
 * empty object instead of throwing.
 */
package unnamed;

import java.util.Iterator;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorBodyBuilder {

	private static final String TAG = ErrorBodyBuilder.class.getSimpleName();

	public static String errorBodyFromMessage(String errorCodeString, String detailMessage) {
		// No original response is passed, so the body holds only error_code plus, for a non-null
		// message, error_detail; e.g. ("E", "bad") gives
		// {"error_code":"E","error_detail":{"message":"bad"}}.
		return buildErrorBody(ErrorCode.GENERIC_ERROR.getStatusCode(), errorCodeString, detailMessage, null);
	}

	/**
	 * 元となる response から error_code を設定して、
	 * 付加情報を書き加えたエラー本文を作成します。
	 * 元となる情報提供元があれば適宜追加します。
	 *
	 * @param originStatusCode  オリジナルのステータスコード
	 * @param newErrorCode      付加するエラーコード(サカショエラーコード)
	 * @param message           付加するエラーメッセージ
	 * @param originResponse    ネットワーク応答の素形
	 * @return body内容
	 */
	public static String buildErrorBody(int originStatusCode, String newErrorCode, String message, byte[] originResponse) {

		// A null message leaves addendum null, so no error_detail key is written at all.
		JSONObject addendum = null;
		if (message != null) {
			addendum = new JSONObject();
			try {
				addendum.put("message", message);
			} catch (JSONException e) {
				SakashoSystem.isDebug();
			}
		}

		return mergeErrorBody(originStatusCode, newErrorCode, addendum, originResponse);
	}

	/**
	 * 元となる response から error_code を設定して、
	 * 付加情報を書き加えたエラー本文を作成します。
	 * 元となる情報提供元があれば適宜追加します。
	 *
	 * @param originStatusCode  オリジナルのステータスコード
	 * @param newErrorCode      付加するエラーコード(サカショエラーコード)
	 * @param addendum          付加情報オブジェクト
	 * @param originResponse    ネットワーク応答の素形
	 * @return body内容
	 */
	private static String mergeErrorBody(int originStatusCode, String newErrorCode, JSONObject addendum, byte[] originResponse) {

		JSONObject responseObject = null;
		// Null or empty bytes, or bytes that do not parse as a JSON object, leave responseObject
		// null, and the body is then built from the code and detail alone.
		if (originResponse != null && originResponse.length > 0) {
			String responseString = ByteStrings.toUtf8String(originResponse);
			try {
				responseObject = new JSONObject(responseString);
			} catch (JSONException e) {
				SakashoSystem.isDebug();
			}
		}
		// The detail object goes in as errorDetail and the parsed response as the base object, so
		// the response's own keys survive unless overwritten.
		return composeErrorJson(newErrorCode, addendum, responseObject);
	}

	/**
	 * エラーデータの整形処理をします。
	 *
	 * @param newErrorCode      付加するエラーコード(サカショエラーコード)
	 * @param errorDetail       付加情報オブジェクト
	 * @param addendum          元になるオブジェクト（error_code, error_detail で上書きされる）
	 *
	 */
	public static String composeErrorJson(String newErrorCode, JSONObject errorDetail, JSONObject addendum) {
		JSONObject errorJson = new JSONObject();
		try {
			// Base keys are copied first so the later puts win: base {"error_code":"X","a":1} with
			// code "Y" gives {"error_code":"Y","a":1}.
			if (addendum != null) {
				for (Iterator<String> iter = addendum.keys(); iter.hasNext(); ) {
					String key = iter.next();
					Object raw = addendum.opt(key);
					// opt returns Java null only for absent keys; JSON null values come back as
					// the JSONObject.NULL sentinel and are copied.
					if (raw != null) {
						errorJson.put(key, raw);
					}
				}
			}
			if (newErrorCode != null) {
				errorJson.put("error_code", newErrorCode);
			}
			if (errorDetail != null) {
				errorJson.put("error_detail", errorDetail);
			}
		} catch (JSONException e) {
			throw new RuntimeException("Can't happen!", e);
		}
		return errorJson.toString();
	}

	/**
	 * エラーコード値を取得します。
	 * 指定が null なら応答 JSON の error_code を、それも取得できなければ既定のエラーコードを返します。
	 *
	 * @param inputErrorCode		取得済みエラーコード
	 * @param errorResponseJson		エラー応答の JSON
	 * @return エラーコード文字列
	 */
	public static String resolveErrorCode(String inputErrorCode, byte[] errorResponseJson) {
		String errorCode = inputErrorCode;
		// A non-null code is returned as given; the response bytes are read only when none was
		// supplied.
		if (inputErrorCode == null) {
			if (errorResponseJson != null && errorResponseJson.length > 0) {
				String networkErrorString = ByteStrings.toUtf8String(errorResponseJson);
				try {
					JSONObject networkError = new JSONObject(networkErrorString);
					// getStringOr yields null when error_code is absent or JSON null, which the
					// check below then replaces with the generic code.
					errorCode = JsonHelper.getStringOr(networkError, "error_code", null);
				} catch (JSONException e) {
					SakashoSystem.isDebug();
				}
			}
			if (errorCode == null) {
				errorCode = ErrorCode.GENERIC_ERROR.getCode();
			}
		}
		return errorCode;
	}

	/**
	 * エラーコード値からエラーEnumを返します．
	 *
	 * @param errorCodeString		エラーコード値
	 * @return エラーEnum値。対応するものが無ければ null
	 */
	public static ErrorCode toErrorCode(String errorCodeString) {
		ErrorCode errorCode = null;
		// Two server codes both map to INVALID_ARGUMENT; a null or unlisted string matches no
		// branch and null is returned.
		if (ErrorCode.SERVER_INVALID_ARGUMENT.getCode().equals(errorCodeString) || ErrorCode.SERVER_INVALID_PARAMETER.getCode().equals(errorCodeString)) {
			errorCode = ErrorCode.INVALID_ARGUMENT;
		} else if (ErrorCode.SERVER_FIRST_MAPPED.getCode().equals(errorCodeString)) {
			errorCode = ErrorCode.CLIENT_FIRST_MAPPED;
		} else if (ErrorCode.SERVER_SECOND_MAPPED.getCode().equals(errorCodeString)) {
			errorCode = ErrorCode.CLIENT_SECOND_MAPPED;
		} else if (ErrorCode.SERVER_THIRD_MAPPED.getCode().equals(errorCodeString)) {
			errorCode = ErrorCode.CLIENT_THIRD_MAPPED;
		}
		return errorCode;
	}

	/**
	 * エラーとして応答されたバイト配列 JSON から error_detail キーの値を返します。
	 *
	 * @param errorResponse		エラー応答
	 * @return JSONObject
	 */
	public static JSONObject errorDetailOf(byte[] errorResponse) {
		JSONObject errorDetail = null;
		if (errorResponse != null && errorResponse.length > 0) {
			String detailString = ByteStrings.toUtf8String(errorResponse);
			try {
				JSONObject someJson = new JSONObject(detailString);
				// optJSONObject gives null when error_detail is missing or not an object, so both
				// cases end in the empty-object fallback below.
				errorDetail = someJson.optJSONObject("error_detail");
			} catch (JSONException e) {
				SakashoSystem.isDebug();
			}
		}
		if (errorDetail == null) {
			// null の代わりに空オブジェクトを返す
			errorDetail = new JSONObject();
		}
		return errorDetail;
	}

	/** インスタンス化禁止 */
	private ErrorBodyBuilder() {}

}
