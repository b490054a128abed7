/*
 * Checks text for banned words, either on the server or through a native validator loaded from the
 * "sakasho" library. getNgWords and validateTargets build a SakashoRequest and pass its response
 * to the callback through CookedResponseDelegate. validateTargets first wraps the map in a JSON
 * body under "targets". For local checks, initializeDictionaries must build the native validator
 * from dictionary paths and JSON word lists before validateText is called, and finish hands it
 * back to native code. Every native call runs while holding the class lock, so initialization,
 * checks and teardown never run at the same time.
 */
package jp.obtarel.sakasho.core.shimeharitsuru;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArgValidator;
import unnamed.ByteStrings;
import unnamed.ErrorResponder;
import unnamed.HttpHeader;
import unnamed.ResponseCallback;
import unnamed.ErrorCode;

/**
 * NGワードの検出を行う。
 */
public class SakashoNgWords {
    private static final String TAG = SakashoNgWords.class.getSimpleName();

    /**
     * All members are static, so the class is never instantiated.
     */
    private SakashoNgWords() {
    }

    static {
        try {
            // A load failure is reported to SakashoSystem instead of being thrown, so the class
            // still initializes.
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.onLoadLibraryFailed();
        }
    }

    /**
     * NGワードリストを取得する
     */
    public static void getNgWords(ResponseCallback callback) {
        new SakashoRequest().setUrl("/v1/ng_words").send(
                new CookedResponseDelegate(callback));
    }

    /**
     * validateTargets は サーバーで NGワード検査を行う。
     *
     * @param targets 検査対象となるデータ
     */
    public static void validateTargets(
            Map<String, String> targets, ResponseCallback callback) {
        // A null or empty map is rejected before any request is made, so no empty "targets" object
        // is ever sent.
        if (targets == null || targets.size() == 0) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        JSONObject requestData = new JSONObject();
        // Each entry becomes a JSON member, so {"name": "foo"} produces the body
        // {"targets":{"name":"foo"}}.
        JSONObject jsonTargets = new JSONObject(targets);
        try {
            requestData.put("targets", jsonTargets);
        } catch (JSONException e) {
            // If put throws, the call ends with a plain error message and no request is sent.
            ErrorResponder.respondError(callback, "System error");
            return;
        }

        new SakashoRequest().setUrl("/v1/ng_word_validation")
                .setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(requestData.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * 辞書と NGワード定義を読み込み、ネイティブのバリデータを初期化する。
     */
    public static void initializeDictionaries(
            final String systemDic,
            final String userDic,
            final String jsonText,
            ResponseCallback callback
    ) {
        try {
            // systemDic and jsonText are required, while userDic is optional and checked
            // separately below.
            ArgValidator.requireNonEmpty(systemDic);
            ArgValidator.requireNonEmpty(jsonText);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        File sdic = new File(systemDic);
        // systemDic must name a readable directory. Each failed check returns INVALID_ARGUMENT
        // with its own message, and nothing native is touched.
        if (!sdic.canRead()) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT,
                    "systemDic: Cannot read");
            return;
        }
        if (!sdic.exists()) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT,
                    "systemDic: Directory not found");
            return;
        }
        if (!sdic.isDirectory()) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT,
                    "systemDic MUST be directory");
            return;
        }

        // udic stays null when userDic is null or empty, and that null is what the native
        // initializer receives.
        String udic = null;
        if (userDic != null && userDic.length() > 0) {
            File file = new File(userDic);
            if (!file.canRead()) {
                ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT,
                        "userDic: Cannot read");
                return;
            }
            if (!file.exists()) {
                ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT,
                        "userDic: File not found");
                return;
            }
            if (!file.isFile()) {
                ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT,
                        "userDic MUST be file");
                return;
            }

            udic = userDic;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonText);

            String[] ngWords;
            // isNull is true for a missing key or a JSON null, so
            // {"ng_words":null,"ng_tokens":["a"]} yields an empty ngWords and an ngTokens of
            // ["a"]. A present value that is not an array is rejected.
            if (jsonObject.isNull("ng_words")) {
                ngWords = new String[0];
            } else {
                Object ngWordsObject = jsonObject.opt("ng_words");
                if (!(ngWordsObject instanceof JSONArray)) {
                    ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
                    return;
                }

                JSONArray jsonNgWords = jsonObject.getJSONArray("ng_words");
                ngWords = new String[jsonNgWords.length()];
                for (int i = 0; i < ngWords.length; i++) {
                    // An element that getString rejects raises JSONException, which the catch
                    // below turns into INVALID_ARGUMENT.
                    ngWords[i] = jsonNgWords.getString(i);
                }
            }

            // Unlike ng_words, ng_tokens is required. If it is missing, null or not an array,
            // getJSONArray throws and the result is INVALID_ARGUMENT.
            JSONArray jsonNgTokens = jsonObject.getJSONArray("ng_tokens");
            String[] ngTokens = new String[jsonNgTokens.length()];
            for (int i = 0; i < ngTokens.length; i++) {
                ngTokens[i] = jsonNgTokens.getString(i);
            }

            // This is the same lock that validateText and finish take, so the validator is never
            // rebuilt while a check is running.
            synchronized (SakashoNgWords.class) {
                initializeValidator(systemDic, udic, ngWords, ngTokens);
            }
        } catch (JSONException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        } catch (Exception e) {
            // Anything else, including exceptions thrown by the native initializer, becomes
            // INTERNAL_ERROR carrying the exception message.
            ErrorResponder.respondErrorCode(callback, ErrorCode.INTERNAL_ERROR, e.getMessage());
            return;
        }

        // Success is reported as HTTP 200 with no headers and ByteStrings.EMPTY_JSON as the body.
        callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.EMPTY_JSON);
    }

    /**
     * 初期化済みのバリデータでテキストを検査する。
     */
    public static void validateText(final String text, ResponseCallback callback) {
        // An empty string is accepted and passed to the validator; only null is rejected.
        if (text == null) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }


        try {
            boolean isSuccess;
            synchronized (SakashoNgWords.class) {
                // The native result is true when the text passes. False is reported as
                // NG_WORD_FOUND rather than as a failure.
                isSuccess = validateWithValidator(text);
            }

            if (isSuccess) {
                callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.EMPTY_JSON);
            } else {
                ErrorResponder.respondErrorCode(callback, ErrorCode.NG_WORD_FOUND, null);
            }

        } catch (Exception e) {
            final ErrorCode code;
            final String message;
            // The native side signals a validator fault by throwing an exception whose message
            // equals VALIDATOR_ERROR's code string. That case maps to VALIDATOR_ERROR with no
            // message, and any other exception maps to INTERNAL_ERROR with its message.
            if (ErrorCode.VALIDATOR_ERROR.getCode().equals(e.getMessage())) {
                code = ErrorCode.VALIDATOR_ERROR;
                message = null;
            } else {
                code = ErrorCode.INTERNAL_ERROR;
                message = e.getMessage();
            }

            ErrorResponder.respondErrorCode(callback, code, message);
        }
    }

    /**
     * Calls finishValidator under the class lock, so it cannot run in the middle of an
     * initialization or a check.
     */
    public static void finish() {
        synchronized (SakashoNgWords.class) {
            finishValidator();
        }
    }

    /**
     * userDic may be null and ngWords may be empty; systemDic and ngTokens have already been
     * checked by the caller.
     */
    private static native void initializeValidator(String systemDic,
                                                   String userDic, String[] ngWords, String[] ngTokens
    ) throws Exception;

    private static native boolean validateWithValidator(String text
    ) throws Exception;

    private static native void finishValidator();
}
