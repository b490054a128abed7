/*
 * Drives the Indy activity through a Robolectric lifecycle against a local StubServer and prints
 * what it observes after each step: launch with a VIEW intent, SDK start, pause and resume, a new
 * intent, a playtime campaign event and a crash-reporter user name. Static state links the steps.
 * AdService's private launchURL is read back by reflection, and toasts recorded by Robolectric are
 * drained after each event. The server must be up before Adjust and the SDK are pointed at it.
 * SakashoSystem.finish and server.stop come last so the recorded requests can still be listed.
 */
package com.obtarel.indy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.crittercism.app.Crittercism;

import java.lang.reflect.Field;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testsupport.SdkTestBase;
import unnamed.AdService;

/**
 * The app start: launches Indy as the launcher would with a data URI, lets the engine start the SDK
 * against the stand-in game server, resumes, hands a new intent, pauses, and prints what the app
 * did at each step. Run: mvn -q test -Dtest=IndyExample
 */
@RunWith(RobolectricTestRunner.class)
public class IndyExample {
    @Test
    public void run() throws Exception {
        // Passes no seed file, unlike SdkExample, which starts its server from a JSON resource.
        StubServer server = StubServer.start(null);
        SdkTestBase.pointAdjustAt(server.baseUrl());
        // setup() runs create, start and resume, so the activity has already received the intent's
        // URI when get() returns.
        ActivityController<Indy> controller = Robolectric.buildActivity(Indy.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("indy://open?campaign=spring"))).setup();
        Indy indy = controller.get();
        System.out.println("launched: finishing=" + indy.isFinishing());
        System.out.println("  engine view: " + engineView(indy.getWindow().getDecorView()));
        System.out.println("  crash reporting: app id " + Crittercism.appId + ", version name "
                + Crittercism.config.customVersionName);
        System.out.println("  Adjust enabled: " + Adjust.isEnabled());
        System.out.println("  launch URL kept by AdService: " + launchUrl());
        System.out.println("getters for the engine: versionCode=" + Indy.getVersionCode()
                + " releaseVersion=" + Indy.getReleaseVersion() + " buildVersion=" + Indy.getBuildVersion()
                + " serverMode=" + Indy.getSakashoServerMode() + " gameId=" + Indy.getSakashoGameId()
                + " commonKey=" + Indy.getSakashoCommonKey()
                + " signature=" + (Indy.getSignature() != null ? Indy.getSignature() : "none (unsigned under Robolectric)")
                + " mobageEmoji=" + Indy.isMobageEmojiEnabled());

        // the engine's part: start the SDK with the running activity
        SdkTestBase.pointAt(indy, server.baseUrl());
        // SakashoSystem.initialize prints false when the application's meta-data holds no server
        // base URL, so a true here shows the URL was found.
        System.out.println("SDK started: " + SakashoSystem.initialize(indy, "game1", "key1", 1, null, null));

        // Pausing first makes the following resume fire the activity's resume callback again, so
        // events() can pick up the report for the resume event.
        controller.pause();
        System.out.println("paused");
        controller.resume();
        System.out.println("resumed: resume event: " + events());

        // The launch URL printed next shows whether the activity passed the new intent's URI on to
        // AdService.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("indy://open?campaign=summer")));
        System.out.println("new intent: launch URL kept by AdService: " + launchUrl());

        Indy.sendCustomEventForPlaytimeCampaign(1, 7, 3600, 12);
        System.out.println("playtime campaign event: " + events());
        CrittercismProxy.SetUsername("player42");
        System.out.println("crash reporter user name: " + Crittercism.username);

        controller.pause();
        System.out.println("paused");
        for (StubServer.Request r : server.requests()) {
            System.out.println("Adjust sent " + r.method + " " + r.path);
        }
        SakashoSystem.finish();
        server.stop();
    }

    /**
     * Depth-first search of the view tree: returns the first Cocos2dxGLSurfaceView's class name
     * together with its parent's, or null when the tree has none.
     */
    private static String engineView(View v) {
        if (v instanceof Cocos2dxGLSurfaceView) {
            return v.getClass().getSimpleName() + " in " + v.getParent().getClass().getSimpleName();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String found = engineView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** AdService keeps the URL to itself; the example reads it to show it. */
    private static String launchUrl() throws Exception {
        // Read by reflection because the field is private; get(null) works because the field is
        // static.
        Field f = AdService.class.getDeclaredField("launchURL");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** What the ad client reported to the user for the events just sent. */
    private static String events() {
        // Idling runs the tasks posted by the event send, so the toast exists before it is read;
        // the reset keeps the next call from seeing this toast again.
        shadowOf(Looper.getMainLooper()).idle();
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text == null ? "(no report)" : "reported \"" + text + "\"";
    }
}
