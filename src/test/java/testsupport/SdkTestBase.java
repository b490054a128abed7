/*
 * Sets up each Robolectric test to drive the SDK the way the game engine does. Before each test it
 * starts StubServer, optionally seeded from a test resource, and builds a real Activity. It then
 * writes the server's URL into the app's metadata, clears EngineRecorder and initialises
 * SakashoSystem; after the test it finishes the SDK and stops the server. A test calls bridge() to
 * invoke a PlatformBridge entry point on a fresh handle. It reads the engine's answer through
 * result(), success() or failure() and the server's view through last(), while call() and
 * rejected() make both checks at once.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;

import jp.obtarel.sakasho.core.SakashoSystem;

import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.EngineRecorder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Starts the stand-in game server, points the app's server setting at it and initialises the SDK
 * with a real activity, as the engine does at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubServer server;
    protected Activity activity;
    /** The last handle bridge() used. */
    private int handle;

    /** A seed file for the server under src/test/resources, or null. */
    protected String seed() {
        // Subclasses override this to seed the server; null starts it with no seed file.
        return null;
    }

    @Before
    public void startSdk() throws Exception {
        String seed = seed();
        // Class.getResource resolves a name without a leading slash against the subclass's own
        // package, and the resource must exist, since a null URL fails on getPath().
        server = StubServer.start(seed == null ? null : getClass().getResource(seed).getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The setting is written before SakashoSystem.initialize, so the SDK starts with this
        // server's URL already in the app's metadata.
        pointAt(activity, server.baseUrl());
        // The recorder is static and survives between tests, while JUnit makes a new test instance
        // each time, so handles restart at 1. Without this clear, await could return a previous
        // test's answer for the same handle number; it also resets allowLinks to true.
        EngineRecorder.clear();
        assertTrue(SakashoSystem.initialize(activity, "game1", "key1", 1, null, null));
    }

    @After
    public void stopSdk() {
        SakashoSystem.finish();
        server.stop();
    }

    /** Starts Adjust afresh on its next start, sending to the stand-in server rather than its own hosts. */
    public static void pointAdjustAt(String baseUrl) {
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = RuntimeEnvironment.getApplication();
        options.baseUrl = baseUrl;
        Adjust.setTestOptions(options);
        // Robolectric's application reports permissions as not granted until they are granted
        // explicitly, so INTERNET is granted here for Adjust's sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** Sets the app's server base URL setting, as a build for this machine would ship it. */
    public static void pointAt(Activity activity, String baseUrl) {
        Bundle metaData = activity.getApplicationInfo().metaData;
        // An app with no meta-data entries in its manifest has a null bundle, so a new one is made
        // and attached to the ApplicationInfo before the key is put.
        if (metaData == null) {
            metaData = new Bundle();
            activity.getApplicationInfo().metaData = metaData;
        }
        metaData.putString(SakashoSystem.SERVER_BASE_URL_KEY, baseUrl);
    }

    /** The answer that reached the engine on the handle. */
    protected EngineRecorder.Result result(int handle) throws InterruptedException {
        // Waits up to ten seconds. If nothing arrives, await gives null and the assertion fails
        // naming the handle.
        EngineRecorder.Result r = EngineRecorder.await(handle, 10000);
        assertNotNull("no answer on handle " + handle, r);
        return r;
    }

    /** The success body that reached the engine on the handle. */
    protected JSONObject success(int handle) throws Exception {
        EngineRecorder.Result r = result(handle);
        // The body is the assertion message, so a failed test shows what the engine received
        // instead.
        assertTrue(r.body, r.success);
        return new JSONObject(r.body);
    }

    /** The error body that reached the engine on the handle with the status. */
    protected JSONObject failure(int handle, int status) throws Exception {
        EngineRecorder.Result r = result(handle);
        assertFalse(r.body, r.success);
        assertEquals(r.body, status, r.status);
        return new JSONObject(r.body);
    }

    /** The last request the server received. */
    protected StubServer.Request last() {
        List<StubServer.Request> all = server.requests();
        // With no request received yet, get(-1) throws IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    /** Calls PlatformBridge.sakasho{name} with the JSON on a new handle, which it returns. */
    protected int bridge(String name, String json) throws Exception {
        // For example, name "Login" looks up a static sakashoLogin(int, String). getMethod finds
        // public methods only, and invoke(null, ...) requires the method to be static.
        Method m = Class.forName("jp.obtarel.sakasho.core.PlatformBridge").getMethod("sakasho" + name, int.class, String.class);
        m.setAccessible(true);
        // The counter is pre-incremented, so the first call in each test uses handle 1, the next
        // 2, and so on.
        m.invoke(null, ++handle, json);
        return handle;
    }

    /** bridge(), then the engine got a success and the server's last request was "METHOD path". */
    protected JSONObject call(String name, String json, String request) throws Exception {
        JSONObject body = success(bridge(name, json));
        // The expected value is compared with the request's method and path joined by one space,
        // for example "POST /users".
        assertEquals(name, request, last().method + " " + last().path);
        return body;
    }

    /** bridge(), then the engine got the error code with status 400 and no request was sent. */
    protected void rejected(String name, String json, String code) throws Exception {
        // failure() waits for the engine's answer before the second count is taken, so an equal
        // count means the SDK answered 400 without sending anything.
        int sent = server.requests().size();
        assertEquals(name, code, failure(bridge(name, json), 400).getString("error_code"));
        assertEquals(name, sent, server.requests().size());
    }
}
