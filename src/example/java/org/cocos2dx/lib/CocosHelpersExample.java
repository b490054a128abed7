/*
 * Holds four independent Robolectric tests, each calling a cocos2d-x helper the way the engine
 * would: WebViewController, MoviePlayerController, FontImageRenderer and
 * LocalNotificationReceiver. startGame builds a fresh Cocos2dxActivity, and engineFrame returns
 * the FrameLayout that is the first child of its content view; the helpers add their views there.
 * Callbacks meant for the engine are read back through EngineRecorder. Main-looper tasks are run
 * with idle() before results are checked.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The engine's part for the cocos2d-x helpers: shows the in-game web view, plays a movie, renders
 * attributed text and posts a local notification, printing what happens.
 * Run: mvn -q test -Dtest=CocosHelpersExample
 */
@RunWith(RobolectricTestRunner.class)
public class CocosHelpersExample {
    private static Cocos2dxActivity startGame() {
        return Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    private static FrameLayout engineFrame(Cocos2dxActivity activity) {
        // Assumes the engine frame is the content view's first child; any other layout gives a
        // ClassCastException here.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webView() {
        System.loadLibrary("IndyCppLib"); // the game's C++ library, which receives the callbacks
        Cocos2dxActivity activity = startGame();
        WebViewController web = new WebViewController(activity, engineFrame(activity), Cocos2dxGLSurfaceView.getInstance());
        // The second call is made while the first web view is still shown, so its printed result
        // shows how a repeated show is answered.
        System.out.println("show with title header: " + web.showWebView("https://example.com/news", "News",
                true, "Back", "", true, "Reload", "", "Close", ""));
        System.out.println("second show while open: " + web.showWebView("https://example.com/x", "X",
                true, "Back", "", true, "Reload", "", "Close", ""));
        WebView view = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // sKeyDownEnable is printed here and again after the close, so the change between an open
        // and a closed web view is visible.
        System.out.println("page " + shadowOf(view).getLastLoadedUrl() + ", key input to the engine: "
                + Cocos2dxRenderer.sKeyDownEnable);
        // shouldOverrideUrlLoading returns true when the client takes the URL itself, so the
        // negation prints whether the WebView loads it.
        System.out.println("link https://example.com/2 loads in the view: " + !client.shouldOverrideUrlLoading(view, "https://example.com/2"));
        // Set before the custom-scheme link so that link is checked with EngineRecorder.allowLinks
        // off.
        EngineRecorder.allowLinks = false;
        System.out.println("link indy://item/3 loads in the view: " + !client.shouldOverrideUrlLoading(view, "indy://item/3"));
        // The load error and the close click happen before EngineRecorder is read, so the counts
        // printed below include them.
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", "https://example.com/3");
        activity.findViewById(R.id.closeButton).performClick();
        for (String[] link : EngineRecorder.linkClicks()) {
            System.out.println("engine got link click: schema " + link[0] + ", url " + link[1]);
        }
        System.out.println("engine got load errors " + EngineRecorder.webViewErrors() + ", closes "
                + EngineRecorder.webViewCloses() + "; key input " + Cocos2dxRenderer.sKeyDownEnable);
        System.out.println("show in rect: " + web.showWebViewInRect("https://example.com/banner", 10, 20, 300, 120));
        web.closeWebView();
        System.out.println("closed by the engine: closes " + EngineRecorder.webViewCloses());
        // EngineRecorder is static, so its recorded links, errors and closes are cleared to keep
        // them out of the other tests.
        EngineRecorder.clear();
    }

    @Test
    public void moviePlayer() throws Exception {
        Cocos2dxActivity activity = startGame();
        FrameLayout frame = engineFrame(activity);
        // The file's bytes are never read as video; only its path matters, since ShadowMediaPlayer
        // answers from the media info registered for that path.
        File movie = File.createTempFile("opening", ".mp4");
        movie.deleteOnExit();
        Files.write(movie.toPath(), new byte[16]);
        // what the platform's media player knows of the file: 30 s long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 100));
        MoviePlayerController player = new MoviePlayerController(activity, frame);
        player.play(movie.getPath());
        System.out.println("play " + movie.getName() + ": playing " + player.isPlaying());
        // The movie's SurfaceView is the frame's second child (index 1); its callbacks are called
        // by hand so the player sees a created surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) frame.getChildAt(1)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder); // the platform made the movie's surface
        }
        // Advancing the main looper clock by 600 ms runs the tasks the player delayed within that
        // time, such as starting playback once prepared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        System.out.println("surface ready, prepared and running: playing " + player.isPlaying());
        player.pause();
        System.out.println("pause: playing " + player.isPlaying());
        player.resume();
        System.out.println("resume: playing " + player.isPlaying());
        player.stop();
        // Idling runs the posted removal of the movie view, so the printed child count reflects
        // the stop.
        idle();
        System.out.println("stop: playing " + player.isPlaying() + ", views in the engine frame " + frame.getChildCount());
    }

    /**
     * Builds one AttributedString with fixed size 24, a 2 px black stroke, a (3, 3) dark grey
     * shadow with blur 2 and a line height of 1.2 times the font height. Stroke and shadow are
     * switched together by strokeAndShadow.
     */
    private static AttributedString run(String text, String font, int colour, boolean strokeAndShadow) {
        StringAttributeInfo attr = new StringAttributeInfo();
        attr.fontName = font;
        attr.size = 24;
        attr.tintColor = colour;
        attr.hasStroke = strokeAndShadow;
        attr.strokeSize = 2;
        attr.strokeColor = Color.BLACK;
        attr.hasShadow = strokeAndShadow;
        attr.shadowOffset = new PointF(3, 3);
        attr.shadowBlur = 2;
        attr.shadowColor = Color.DKGRAY;
        attr.isLineHeightScale = true;
        attr.lineHeightScale = 1.2f;
        AttributedString s = new AttributedString();
        s.text = text;
        s.attr = attr;
        return s;
    }

    @Test
    public void textRendering() {
        // horizontal centre (low bits 3), vertical top (high bits 1), wrapped at 12:
        // "Stage clear" / "Score 1200" / "bonus"
        FontImageRenderer renderer = new FontImageRenderer(RuntimeEnvironment.getApplication(), 0x13, 12, 0);
        renderer.registerAttributedStrings(new AttributedString[] {
                run("Stage clear", "fonts/DejaVuSansMono.ttf", Color.YELLOW, true),
                run(" Score 1200 bonus", "sans-serif", Color.WHITE, false)});
        Bitmap bitmap = renderer.createBitmap();
        System.out.println("rendered text bitmap: " + bitmap.getWidth() + " x " + bitmap.getHeight() + " "
                + bitmap.getConfig() + " (Robolectric's legacy graphics: 1 px per character, 35 px font height)");
    }

    @Test
    public void localNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the engine's alarm fires: the broadcast that LocalNotificationReceiver handles
        for (String message : new String[] {"Stamina is full", "Stamina is full (again)"}) {
            app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class).putExtra("notification_id", 3)
                    .putExtra("message", message).putExtra("icon", android.R.drawable.ic_dialog_info)
                    .putExtra("app_name", "Indy").putExtra("class", Cocos2dxActivity.class.getName()));
            idle();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(3);
        System.out.println("notifications shown: " + shadowOf(manager).size() + "; id 3: \""
                + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" / \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        // Sending the content PendingIntent stands for the user's tap; getNextStartedActivity then
        // names the activity it opened.
        n.contentIntent.send();
        System.out.println("tapped: opens " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
