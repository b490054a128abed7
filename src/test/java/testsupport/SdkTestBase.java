package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.cocos2dx.lib.EngineRecorder;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Starts the stand-in game server, points the app's server setting at it and initialises the SDK
 * with a real activity, as the engine does at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubServer server;
    protected Activity activity;

    /** A seed file for the server under src/test/resources, or null. */
    protected String seed() {
        return null;
    }

    @Before
    public void startSdk() throws Exception {
        String seed = seed();
        server = StubServer.start(seed == null ? null : getClass().getResource(seed).getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pointAt(activity, server.baseUrl());
        EngineRecorder.clear();
        assertTrue(SakashoSystem.initialize(activity, "game1", "key1", 1, null, null));
    }

    @After
    public void stopSdk() {
        SakashoSystem.finish();
        server.stop();
    }

    /** Sets the app's server base URL setting, as a build for this machine would ship it. */
    public static void pointAt(Activity activity, String baseUrl) {
        Bundle metaData = activity.getApplicationInfo().metaData;
        if (metaData == null) {
            metaData = new Bundle();
            activity.getApplicationInfo().metaData = metaData;
        }
        metaData.putString(SakashoSystem.SERVER_BASE_URL_KEY, baseUrl);
    }

    /** The answer that reached the engine on the handle. */
    protected EngineRecorder.Result result(int handle) throws InterruptedException {
        EngineRecorder.Result r = EngineRecorder.await(handle, 10000);
        assertNotNull("no answer on handle " + handle, r);
        return r;
    }
}
