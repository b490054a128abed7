/*
 * Robolectric tests that run the Indy activity through launch, resume, new intent and pause, and
 * check its static getters, with a StubServer receiving Adjust and SDK traffic. reset clears
 * static crash-reporting state and starts a fresh server, then points Adjust at it before any
 * activity exists; stopSdk finishes SakashoSystem and stops the server. awaitBody polls the
 * server's recorded requests, and hasEngineView walks the view tree. latestToast runs pending
 * main-looper work, reads the last toast and then clears it, so each check sees only toasts shown
 * since the one before.
 */
package com.obtarel.indy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.crittercism.app.Crittercism;

import java.lang.reflect.Field;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.a;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;
import testsupport.SdkTestBase;
import unnamed.AdService;

@RunWith(RobolectricTestRunner.class)
public class IndyTest {
    /**
     * A new instance is made for each test, so this is null until reset starts it; stopSdk checks
     * it in case start threw.
     */
    private StubServer server;

    @Before
    public void reset() throws Exception {
        // Static fields outlive a single test in the same JVM, so they are cleared here; the emoji
        // test sets ANSWER to true.
        a.ANSWER = false;
        Crittercism.config = null;
        Crittercism.username = null;
        // Adjust gets this base URL before any activity is built, so the session request sent
        // during onCreate lands on this server.
        server = StubServer.start(null);
        SdkTestBase.pointAdjustAt(server.baseUrl());
    }

    @After
    public void stopSdk() {
        // Cleared again, and the SDK finished, so a flag or SDK state left by this test cannot
        // change the next one.
        a.ANSWER = false;
        SakashoSystem.finish();
        if (server != null) {
            server.stop();
        }
    }

    /** What the engine does once Indy runs: starts the SDK with it, against the stand-in server. */
    private void startSdk(Indy indy) throws Exception {
        // The SDK is pointed at the local server before initialize, and initialize must return
        // true, or the resume checks would run without a started SDK.
        SdkTestBase.pointAt(indy, server.baseUrl());
        assertTrue(SakashoSystem.initialize(indy, "game1", "key1", 1, null, null));
    }

    private static ActivityController<Indy> launch(String uri) {
        // setup runs the activity through create, start and resume, with a VIEW intent carrying
        // the URI as its launch intent.
        return Robolectric.buildActivity(Indy.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }

    private static String launchUrl() throws Exception {
        // launchURL is a private static field of AdService, so it is read by reflection.
        Field f = AdService.class.getDeclaredField("launchURL");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** The body of the first request the stand-in server got on the path, waiting up to 10 s. */
    private String awaitBody(String path) throws InterruptedException {
        // 100 rounds of 100 ms make the 10 s limit, and the request list is read again each round
        // because requests can arrive while the loop waits.
        for (int i = 0; i < 100; i++) {
            for (StubServer.Request r : server.requests()) {
                if (r.path.equals(path)) {
                    return r.body;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no request on " + path);
    }

    /**
     * Depth-first search that stops at the first Cocos2dxGLSurfaceView; a leaf that is not a
     * ViewGroup ends its branch with false.
     */
    private static boolean hasEngineView(View v) {
        if (v instanceof Cocos2dxGLSurfaceView) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasEngineView(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String latestToast() {
        // Pending main-looper work runs first so a toast posted from there is visible; the reset
        // keeps the next call from reading this toast again.
        shadowOf(Looper.getMainLooper()).idle();
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void launchResumeNewIntentPause() throws Exception {
        ActivityController<Indy> c = launch("indy://open?from=ad");
        Indy indy = c.get();
        // onCreate ran to the end: crash reporting with the manifest's custom version, Adjust, URL, engine view
        assertEquals("crittercism-app-id", Crittercism.appId);
        // Expected 1.0.0 here, but getReleaseVersion returns 1.0 in the getters test, so the crash
        // reporter's version is read from a different value.
        assertEquals("1.0.0", Crittercism.config.customVersionName);
        assertTrue(Crittercism.config.versionCodeIncluded);
        assertTrue(Adjust.isEnabled());
        // Blocks up to 10 s for Adjust's first session request, whose body must carry the app
        // token and the sandbox environment.
        String session = awaitBody("/session");
        assertTrue(session, session.contains("app_token=adjusttoken0") && session.contains("environment=sandbox"));
        assertEquals("indy://open?from=ad", launchUrl());
        assertTrue(hasEngineView(indy.getWindow().getDecorView()));

        // the engine starts the SDK; a resume then sends the resume event to the ad client
        startSdk(indy);
        // The resume after startSdk is what shows the toast, because the ad SDK fails to start in
        // this environment.
        c.pause();
        c.resume();
        assertTrue(latestToast().startsWith("Failed to initialize AdSDK"));

        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("indy://again"));
        // A new intent must replace getIntent and also overwrite launchURL with the new URI.
        c.newIntent(next);
        assertSame(next, indy.getIntent());
        assertEquals("indy://again", launchUrl());
    }

    @Test
    public void engineCheckWithEmojiFinishesBeforeCrashReporting() {
        // Set before create; with it true, the activity finishes during onCreate before crash
        // reporting is configured, so Crittercism.config stays null.
        a.ANSWER = true;
        Indy indy = Robolectric.buildActivity(Indy.class).create().get();
        assertTrue(indy.isFinishing());
        // what the framework checks after onCreate, else it throws SuperNotCalledException
        assertTrue((Boolean) ReflectionHelpers.getField(indy, "mCalled"));
        assertTrue(Indy.isMobageEmojiEnabled());
        assertNull(Crittercism.config);
    }

    @Test
    public void staticGettersForTheEngine() throws Exception {
        // Robolectric's package info can be changed, so one signature is installed before launch
        // to give getSignature a known value.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Signature takes a hex string here, and getSignature must return the same hex text.
        info.signatures = new Signature[] {new Signature("cafe01")};
        Indy indy = launch("indy://open").get();
        assertSame(indy, Indy.getActivity());
        // These values and the game id and key are already set before startSdk runs, so they come
        // from the app's own configuration and not from initialize.
        assertEquals(1, Indy.getVersionCode());
        assertEquals("1.0", Indy.getReleaseVersion());
        assertEquals("1", Indy.getBuildVersion());
        assertEquals("0", Indy.getSakashoServerMode());
        assertEquals("game1", Indy.getSakashoGameId());
        assertEquals("key1", Indy.getSakashoCommonKey());
        assertEquals("cafe01", Indy.getSignature());
        assertTrue(Indy.isMobageEmojiEnabled());

        // The proxy passes the name unchanged to Crittercism.username.
        CrittercismProxy.SetUsername("player42");
        assertEquals("player42", Crittercism.username);

        startSdk(indy);
        // A playtime event sent after startSdk reaches the ad SDK, whose failed start shows as a
        // toast.
        Indy.sendCustomEventForPlaytimeCampaign(1, 2, 300, 4);
        assertTrue(latestToast().startsWith("Failed to initialize AdSDK"));
    }
}
