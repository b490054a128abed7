/*
 * Initialises the SDK through PlatformBridge on a plain Robolectric activity, then fires six
 * bridge calls with handles 1 to 6 and JSON arguments. It collects the answer for each handle from
 * EngineRecorder and prints its status and body. The StubServer is seeded from the
 * request-path.json resource.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;

import org.cocos2dx.lib.EngineRecorder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import testsupport.SdkTestBase;

/**
 * The engine's part, no more: starts the stand-in game server, initialises the SDK through the
 * bridge with a real activity, sends bridge requests with JSON like the engine sends, and prints
 * each answer that reaches the engine. Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(getClass().getResource("/seeds/request-path.json").getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestBase.pointAt(activity, server.baseUrl());
        // Cleared first so that answers left from an earlier run in the same JVM are not matched
        // to these handles.
        EngineRecorder.clear();
        System.out.println("initialize: " + PlatformBridge.sakashoSystemInitialize(activity, "game1", "key1", 1, null, null));

        PlatformBridge.sakashoFriendGetFriends(1, "{\"page\":1,\"ipp\":10}");
        PlatformBridge.sakashoInviteCodeUseInviteCode(2, "{\"inviteCode\":\"XYZ\"}");
        PlatformBridge.sakashoFacebookLinkWithFacebook(3, "{\"accessToken\":\"tok\",\"isOverwritable\":true}");
        PlatformBridge.sakashoGuildCreateGuild(4, "{\"name\":\"g\",\"description\":\"d\",\"policyId\":1}");
        PlatformBridge.sakashoFriendGetFriends(5, "{\"page\":1}");
        PlatformBridge.sakashoItemSetGetItemSetRecord(6, "{\"itemSetName\":\"\"}");
        // Handles must match those passed above; each await waits up to 10000 ms, and a null
        // result prints "no answer" instead of failing the test.
        for (int handle = 1; handle <= 6; handle++) {
            EngineRecorder.Result r = EngineRecorder.await(handle, 10000);
            System.out.println(r == null ? "handle " + handle + ": no answer"
                    : "handle " + r.handle + " status " + r.status + ": " + r.body);
        }
        PlatformBridge.sakashoSystemFinish();
        server.stop();
    }
}
