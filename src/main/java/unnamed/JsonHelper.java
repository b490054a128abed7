package unnamed;

import java.util.Iterator;
import java.util.Set;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	private static final String TAG = JsonHelper.class.getSimpleName();

	/**
	 * 文字列要素を取得します。null が来た時はデフォルト文字列を返します。
	 *
	 * @param json              キー値チェックされる対象
	 * @param key		        キー値
	 * @param defaultString     null が来た時に置き換えられるデフォルト文字列
	 * @return 取得された文字列値
	 */
	public static String getStringOr(JSONObject json, String key, String defaultString) {
		// isNull is true both for a missing key and for a JSON null, so both give the default.
		// Other values are turned into text, so 5 becomes "5".
		if (!json.isNull(key)) {
			return json.optString(key);
		} else {
			return defaultString;
		}
	}

	/**
	 * 文字列をJSONObjectから取得する。キーがあり値が null の時のみ null を返す。
	 * 空文字列は検出しない。
	 *
	 * @param json				Json オブジェクト
	 * @param key				キー値
	 * @return String 値。null 値を検出した時は null を返す。
	 * @throws JSONException    キー値が見つからない時は JSONException を投げる。
	 */
	public static String getString(JSONObject json, String key) throws JSONException {
		// A missing key falls through to getString, which throws; only a key that is present with
		// a null value returns null.
		if (json.has(key) && json.isNull(key)) {   // json.getString では null が取れないため
			return null;
		} else {
			return json.getString(key);
		}
	}

	/**
	 * Integer値をJSONObjectから取得します
	 *
	 * @param json              JSONObject
	 * @param key		        キー値
	 * @return Integer値
	 */
	public static Integer getInteger(JSONObject json, String key) {
		// A missing or null value gives null, but a value that is not a number gives 0 from
		// optInt.
		return (json.isNull(key)) ? null : json.optInt(key);
	}

	/**
	 * SAKASHO_ で始まるキーの値だけを抽出します。それ以外は全て弾かれます。
	 *
	 * @param fromJson		UTF-8 の Json バイト列
	 * @return SAKASHO_ で始まるキー値からなる JSONObject を返します。
	 */
	public static JSONObject extractSakashoParams(byte[] fromJson) {
		// The result is never null: null, empty or unparseable input gives an empty object. The
		// prefix test is case-sensitive.
		JSONObject json = new JSONObject();
		if (fromJson != null && fromJson.length > 0) {
			String jsonString = ByteStrings.toUtf8String(fromJson);
			JSONObject raw;
			try {
				raw = new JSONObject(jsonString);
				for (Iterator<String> iter = raw.keys(); iter.hasNext(); ) {
					String key = iter.next();
					if (key.startsWith("SAKASHO_")) {
						json.put(key, raw.get(key));
					}
				}
			} catch (JSONException e) {
				SakashoSystem.isDebug();
			}
		}
		return json;
	}

	/**
	 * JSONオブジェクトから filter に含まれるキーだけを抽出します。
	 * SAKASHO_ で始まるキー値は filter にかかわらず抽出されます。
	 *
	 * @param editJson			対象の JSONObject
	 * @param filter			対象となるキーの一覧
	 * @param which				使用されない
	 * @return キーを抽出された JSONObject
	 * @throws JSONException
	 */
	public static JSONObject filterKeys(JSONObject editJson, Set<String> filter, boolean which) throws JSONException {
		JSONObject builderJson = new JSONObject();
		for (Iterator<String> iter = editJson.keys(); iter.hasNext(); ) {
			String key = iter.next();
			// Keys starting with SAKASHO_ pass whatever the filter holds. which has no effect.
			if (filter.contains(key) || key.startsWith("SAKASHO_")) { // SAKASHO_ CAN'T BE FILTERED.
				builderJson.put(key, editJson.get(key));
			}
		}
		return builderJson;
	}

	private JsonHelper() {}

}
