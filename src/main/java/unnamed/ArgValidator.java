package unnamed;

/**
 * 引数を軽く検査するやつ
 */
public final class ArgValidator {

    /**
     * 文字列の配列を判定します。
     * null のみ判定されます。
     *
     * @param value 判定対象の文字列配列
     */
    public static void requireNotNullStrings(String[] value) {

        // An empty array passes; only null fails.
        if (value == null) {
            throw new IllegalArgumentException("string array validate error, String[] is null");
        }
    }

    /**
     * 文字列を判定します。
     * 空・null のみ判定されます。
     *
     * @param value 判定対象の文字列
     */
    public static void requireNonEmpty(String value) {

        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("string validate error");
        }
    }

    /**
     * 文字列の配列を判定します。
     * 空・空文字・null のみ判定されます。
     *
     * @param value 判定対象の文字列配列
     */
    public static void requireNonEmptyStrings(String[] value) {

        if (value == null || value.length == 0) {
            throw new IllegalArgumentException("string array validate error");
        }
        // The first null or empty element throws; the elements after it are not checked.
        for (int i = 0; i < value.length; i++) {
            requireNonEmpty(value[i]);
        }
    }

    /**
     * int値の配列を判定します。
     * 空・null のみ判定されます。
     *
     * @param value 判定対象のint値の配列
     */
    public static void requireNonEmptyInts(int[] value) {

        // Element values are not checked, so zeros, negative values and duplicates pass.
        if (value == null || value.length == 0) {
            throw new IllegalArgumentException("int array validate error");
        }
    }

    /**
     * オブジェクトの配列を判定します。
     * 空・null のみ判定されます。
     *
     * @param objects 判定対象のオブジェクト配列
     */
    public static void requireNonEmptyObjects(Object[] objects) {

        // Null elements pass; only a null or zero-length array fails.
        if (objects == null || objects.length == 0) {
            throw new IllegalArgumentException("object array validate error");
        }
    }

}
