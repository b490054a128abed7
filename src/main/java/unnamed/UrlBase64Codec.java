package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlBase64Codec {

	/**
	 * UTF-8でURLエンコーディングした文字列を返します。
	 *
	 * @param originalString	UTF-8で符号化される入力文字列
	 * @return UTF-8で符号化された文字列
	 */
	public static String urlEncode(String originalString) {
		try {
			// Null gives null. Form encoding is used, so a space becomes "+" and "é" becomes
			// "%C3%A9". UTF-8 is always supported, so the catch only wraps the checked exception.
			return originalString != null ? URLEncoder.encode(originalString, "UTF-8") : null;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Can't happen!", e);
		}
	}

	/**
	 * 文字列の配列を指定の区切り文字で連結し、UTF-8でURLエンコーディングされた文字列を返します。
	 *
	 * @param rawStringArray    連結する文字列の配列
	 * @param separator         区切り文字
	 * @return 連結して UTF-8 でエンコードされた文字列
	 */
	public static String joinUrlEncoded(String[] rawStringArray, String separator) {
		// The separator is added unencoded. Example: {"a b", "c"} with "," gives "a+b,c". A null
		// element gives null from urlEncode, which is appended as the text "null".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rawStringArray.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(urlEncode(rawStringArray[i]));
		}
		return sb.toString();
	}

	/**
	 * Base64 でバイト配列を符号化して文字列を取得します。
	 *
	 * @param src			変換対象
	 * @return Base64エンコードした文字列
	 */
	public static String base64Encode(byte[] src) {
		if (src != null) {
			// NO_WRAP keeps the output on one line with no trailing newline.
			return Base64.encodeToString(src, Base64.NO_WRAP);
		} else {
			return null;
		}
	}

	/**
	 * Base64 で文字列をバイト配列に復元します。
	 *
	 * @param src		符号化文字列
	 * @return 復元されたバイト配列
	 */
	public static byte[] base64Decode(String src) {
		byte[] dec;
		try {
			// Null gives null, while input that cannot be decoded gives an empty array, the same
			// as decoding empty input.
			dec = (src != null) ? Base64.decode(src, Base64.DEFAULT) : null;
		} catch (Throwable e) {
			dec = new byte[0]; // 復元できない時は空配列
		}
		return dec;
	}

	/**
	 * Base64 でバイト配列を部分的に復元します。
	 *
	 * @param src			変換対象
	 * @param offset		開始オフセット
	 * @param length		復元する長さ
	 * @return 復元されたバイト配列
	 */
	public static byte[] base64DecodeRange(byte[] src, int offset, int length) {
		byte[] dec;
		try {
			dec = (src != null) ? Base64.decode(src, offset, length, Base64.DEFAULT) : null;
		} catch (Throwable e) {
			dec = new byte[0]; // 復元できない時は空配列
		}
		return dec;
	}

}
