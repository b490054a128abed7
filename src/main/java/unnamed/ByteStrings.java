package unnamed;

import java.io.UnsupportedEncodingException;

public final class ByteStrings {

    /**
     * UTF-8の JSON {} を表す Bytes 配列
     */
    public static final byte[] EMPTY_JSON = toUtf8Bytes("{}");

    /**
     * UTF-8 のバイト配列を文字列に復元します。
     *
     * @param bytes		符号化された文字列
     * @return 復元された文字列
     */
    public static String toUtf8String(byte[] bytes) {
        try {
            // Null gives null. Bytes that are not valid UTF-8 are replaced, not rejected.
            return bytes != null ? new String(bytes, "UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e);
        }
    }

    /**
     * 整数値の配列を指定の区切り文字で連結し、文字列を返します。
     *
     * @param valueArray	連結する整数値の配列
     * @param separator		区切り文字
     * @return 連結した文字列
     */
    public static String joinInts(int[] valueArray, String separator) {
        // Example: {3, 7} with "," gives "3,7". An empty array gives "" and a null array throws.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valueArray.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(valueArray[i]);
        }
        return sb.toString();
    }

    /**
     * 文字列を UTF-8 のバイト配列に変換します。
     *
     * @param src			変換対象の文字列
     * @return バイト配列へ変換された文字列
     */
    public static byte[] toUtf8Bytes(String src) {
        try {
            // Null gives null. UTF-8 is always supported, so the catch only satisfies the checked
            // exception.
            return src != null ? src.getBytes("UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e);
        }
    }

}
