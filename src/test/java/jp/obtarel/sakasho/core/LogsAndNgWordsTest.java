/*
 * Sends log and NG word calls through PlatformBridge and checks both the results and the requests
 * the StubServer recorded. Log entries are built as JSON strings that carry escaped JSON in
 * jsonData. The labelled-log test relies on the seeded verbosity to decide which entries go out.
 * The local validator needs a dictionary directory from the temporary folder before client-side
 * validation works.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.SdkTestBase;

/** Labelled logs, Hadoop logs and NG words through PlatformBridge. */
public class LogsAndNgWordsTest extends SdkTestBase {
    /**
     * A new temporary folder for each test gives the morph engine both a real file and a real
     * directory to check.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Override
    protected String seed() {
        return "/seeds/logs.json";
    }

    /**
     * Shortcut for tests that only compare the error_code of a failed call, after failure has
     * checked the expected HTTP status.
     */
    private String errorCode(int handle, int status) throws Exception {
        return failure(handle, status).getString("error_code");
    }

    /**
     * log("info") yields {"label":"info","jsonData":"{\"from\":\"info\"}"}. jsonData is therefore
     * a string holding JSON, and each sent entry can be traced back to its label through
     * json_data.from.
     */
    private static String log(String label) {
        return "{\"label\":\"" + label + "\",\"jsonData\":\"{\\\"from\\\":\\\"" + label + "\\\"}\"}";
    }

    @Test
    public void labelledLogsFollowTheServerVerbosity() throws Exception {
        String logs = "[" + log("debug") + "," + log("info") + "," + log("must") + "]";
        PlatformBridge.sakashoLogSendLogInternal(1, "{\"useNewEndpoint\":false,\"logData\":" + logs + "}");
        success(1);
        // With the old endpoint a single /v1/log request carries only the info entry: debug is
        // dropped by the verbosity and must does not appear in this body.
        assertEquals("/v1/log", last().path);
        assertEquals("info", new JSONObject(last().body).getString("label"));

        PlatformBridge.sakashoLogSendLogInternal(2, "{\"useNewEndpoint\":true,\"logData\":" + logs + "}");
        success(2);
        assertEquals("/v1/log/multi", last().path);
        JSONArray sent = new JSONObject(last().body).getJSONArray("logs");
        // The new endpoint sends both kept entries, info and then must, in one logs array, with
        // jsonData parsed into a json_data object.
        assertEquals(2, sent.length());
        assertEquals("must", sent.getJSONObject(1).getJSONObject("json_data").getString("from"));

        PlatformBridge.sakashoLogSendLogInternal(3, "{\"useNewEndpoint\":true,\"logData\":[" + log("debug") + "]}");
        // A batch that the verbosity filter leaves empty still succeeds, with an empty result
        // object.
        assertEquals(0, success(3).length());
        assertEquals("/v1/log/multi", last().path);

        PlatformBridge.sakashoLogSendLogInternal(4, "{\"useNewEndpoint\":true,\"logData\":[" + log("other") + "]}");
        // An unknown label is refused with 400, and so is the batch of eleven entries built by the
        // loop below.
        assertEquals("unknown_label", errorCode(4, 400));
        StringBuilder eleven = new StringBuilder(log("info"));
        for (int i = 0; i < 10; i++) {
            eleven.append(',').append(log("info"));
        }
        PlatformBridge.sakashoLogSendLogInternal(5, "{\"useNewEndpoint\":true,\"logData\":[" + eleven + "]}");
        assertEquals("too_many_logs", errorCode(5, 400));
    }

    @Test
    public void hadoopLogs() throws Exception {
        PlatformBridge.sakashoHadoopLogSendLogToHadoop(1, "{\"logData\":[{\"eventId\":\"start\",\"jsonData\":\"{\\\"x\\\":1}\"}]}");
        success(1);
        JSONObject sent = new JSONObject(last().body);
        // eventId is sent as event_id, and device data with a uiid is added to the body.
        assertEquals("start", sent.getJSONArray("logs").getJSONObject(0).getString("event_id"));
        assertTrue(sent.getJSONObject("device_data").has("uiid"));

        PlatformBridge.sakashoHadoopLogSendLogToHadoop(2, "{\"logData\":[{\"eventId\":\"_start\",\"jsonData\":\"{}\"}]}");
        // An event id that begins with an underscore, and jsonData that is not JSON, are each
        // refused with a 400.
        assertEquals("invalid_event_id", errorCode(2, 400));
        PlatformBridge.sakashoHadoopLogSendLogToHadoop(3, "{\"logData\":[{\"eventId\":\"start\",\"jsonData\":\"x\"}]}");
        assertEquals("invalid_json", errorCode(3, 400));
    }

    @Test
    public void ngWordsOnTheServer() throws Exception {
        PlatformBridge.sakashoNgWordsGetNgWords(1, "{}");
        assertEquals("bad", success(1).getJSONArray("ng_words").getString(0));
        PlatformBridge.sakashoNgWordsValidate(2, "{\"targets\":{\"name\":\"hello\"}}");
        success(2);
        assertEquals("hello", new JSONObject(last().body).getJSONObject("targets").getString("name"));
        PlatformBridge.sakashoNgWordsValidate(3, "{\"targets\":{}}");
        // An empty targets object is refused with invalid_argument 400.
        assertEquals("invalid_argument", errorCode(3, 400));
    }

    @Test
    public void localValidator() throws Exception {
        PlatformBridge.sakashoNgWordsValidateAtClientSide(1, "{\"text\":\"hello\"}");
        // Validating before the morph engine is initialised fails with validator_error 500.
        assertEquals("validator_error", errorCode(1, 500));

        // JSONObject.quote turns the word lists into a JSON string literal, so ngWords reaches the
        // bridge as a string rather than a nested object.
        String words = JSONObject.quote("{\"ng_words\":[\"bad\"],\"ng_tokens\":[\"evil\"]}");
        // newFile creates a plain file, which initialisation rejects with invalid_argument 400 and
        // the message checked below.
        File notFolder = folder.newFile("dic");
        PlatformBridge.sakashoNgWordsInitializeMorphEngine(2, "{\"systemDicPath\":\"" + notFolder + "\",\"ngWords\":" + words + "}");
        JSONObject notDirectory = failure(2, 400);
        assertEquals("invalid_argument", notDirectory.getString("error_code"));
        assertEquals("systemDic MUST be directory", notDirectory.getJSONObject("error_detail").getString("message"));

        PlatformBridge.sakashoNgWordsInitializeMorphEngine(3, "{\"systemDicPath\":\"" + folder.getRoot() + "\",\"ngWords\":" + words + "}");
        success(3);
        PlatformBridge.sakashoNgWordsValidateAtClientSide(4, "{\"text\":\"a medieval tale\"}");
        success(4);
        PlatformBridge.sakashoNgWordsValidateAtClientSide(5, "{\"text\":\"so badly\"}");
        // "bad" is found inside "badly", so NG words match within a longer word; the token "evil"
        // is found as a separate word.
        assertEquals("ng_word_found", errorCode(5, 400));
        PlatformBridge.sakashoNgWordsValidateAtClientSide(6, "{\"text\":\"an evil plan\"}");
        assertEquals("ng_word_found", errorCode(6, 400));
    }
}
