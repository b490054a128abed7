/*
 * Drives MoviePlayerController inside a real activity's frame: play, the surface lifecycle, pause
 * and resume, stop, and then a second play that ends through the stall check. ShadowMediaPlayer's
 * create listener stores each new player in the fields, so the assertions always look at the
 * latest one. Surface callbacks are called by hand on the fake holder, because creating and
 * destroying the surface is what starts, pauses and resumes playback.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerControllerTest {
    /**
     * Replaced by every player the controller creates, so after the second play it refers to the
     * second one.
     */
    private ShadowMediaPlayer player;
    private MediaPlayer media;

    @Test
    public void playPauseResumeStop() throws Exception {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        FrameLayout frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        File movie = File.createTempFile("intro", ".mp4");
        movie.deleteOnExit();
        // The file's content is never read; the registered MediaInfo gives it a duration of 60000
        // ms and no preparation delay.
        Files.write(movie.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            player = shadow;
            media = mp;
        });
        // The keep-screen-on flag set here must be gone after stop.
        Cocos2dxActivity.setKeepScreenOn(true);
        MoviePlayerController controller = new MoviePlayerController(activity, frame);

        controller.play(movie.getPath());
        // The controller reports playing before the surface exists.
        assertTrue(controller.isPlaying());
        // the platform creates the movie's surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) frame.getChildAt(1)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Running the main looper lets the player prepare and start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(movie.getPath()), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertTrue(controller.isPlaying());
        // an audio-only movie reports no video size
        controller.onVideoSizeChanged(media, 0, 0);

        // the app goes to the background past the stall check's second, and comes back
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // 1.5 s is longer than the stall check's one second, and with the surface destroyed the
        // player must stay paused.
        Thread.sleep(1500);
        assertEquals(State.PAUSED, player.getState());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(State.STARTED, player.getState());

        controller.pause();
        assertEquals(State.PAUSED, player.getState());
        assertFalse(controller.isPlaying());
        controller.resume();
        assertEquals(State.STARTED, player.getState());
        assertTrue(controller.isPlaying());

        controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, player.getState());
        assertFalse(controller.isPlaying());
        // stop removes the surface view, leaving only the original child.
        assertEquals(1, frame.getChildCount());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // a second movie on the same controller pauses, resumes and has its stall check
        controller.play(movie.getPath());
        holder = shadowOf((SurfaceView) frame.getChildAt(1)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertEquals(State.PAUSED, player.getState());
        controller.resume();
        assertEquals(State.STARTED, player.getState());
        // the clock stands still here, so the position does not advance and the check stops it
        for (int i = 0; i < 50 && controller.isPlaying(); i++) {
            Thread.sleep(100);
        }
        assertEquals(State.END, player.getState());
        assertFalse(controller.isPlaying());
    }
}
