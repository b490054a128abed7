/*
 * Tests WebViewController's views in the activity frame: a header or footer with text or image
 * buttons, a view placed in a rectangle, and the events sent to the engine, which EngineRecorder
 * captures. While a view is open, the window leaves fullscreen and engine key-down is switched
 * off; closing it restores both. Only one view is open at a time, so a second show returns false.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    private Cocos2dxActivity activity;
    private FrameLayout frame;
    private WebViewController controller;

    @Before
    public void startEngine() {
        System.loadLibrary("IndyCppLib"); // as the game's activity does at start
        // The recorder's state is static, so each test starts from a cleared one.
        EngineRecorder.clear();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        controller = new WebViewController(activity, frame, Cocos2dxGLSurfaceView.getInstance());
        // Fullscreen is set so the tests can see it cleared while a view is open and set again on
        // close.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // the game's theme
    }

    private boolean fullscreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void headerWithTextButtonsAsksTheEngineAndClosesOnce() {
        assertTrue(controller.showWebView("https://example.com/news", "News", true, "Back", "", true, "Reload", "", "Close", ""));
        // While the first view is open, a second show is refused and adds nothing.
        assertFalse(controller.showWebView("https://example.com/other", "Other", true, "Back", "", true, "Reload", "", "Close", ""));
        assertFalse(Cocos2dxRenderer.sKeyDownEnable);
        View view = frame.getChildAt(1);
        assertEquals("News", ((TextView) view.findViewById(R.id.titleText)).getText().toString());
        // The back and close image arguments are empty, so those buttons are text buttons, and
        // their image forms are absent.
        assertNull(view.findViewById(R.id.backImgButton));
        assertNull(view.findViewById(R.id.closeImgButton));
        WebView web = view.findViewById(R.id.webView);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("https://example.com/news", shadowWeb.getLastLoadedUrl());

        // pages load as the platform reports them: the first with no history, the next with one
        shadowWeb.performSuccessfulPageLoadClientCallbacks();
        shadowWeb.setCanGoBack(false);
        web.loadUrl("https://example.com/news");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fullscreen());
        Button back = view.findViewById(R.id.backButton);
        assertFalse(back.isEnabled());
        assertFalse(controller.canGoBack());
        shadowWeb.setCanGoBack(true);
        web.loadUrl("https://example.com/news/2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isEnabled());
        assertTrue(controller.canGoBack());
        back.performClick();
        // Both the click and the controller method go back, and the same holds for reload, giving
        // 2 of each.
        controller.goBack();
        ((Button) view.findViewById(R.id.reloadButton)).performClick();
        controller.reload();
        assertEquals(2, shadowWeb.getGoBackInvocations());
        assertEquals(2, shadowWeb.getReloadInvocations());

        WebViewClient client = shadowWeb.getWebViewClient();
        // An ordinary link is not overridden.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/page2"));
        // With the recorder refusing links, the custom-scheme link is intercepted: the answer is
        // true and the page does not load it.
        EngineRecorder.allowLinks = false;
        assertTrue(client.shouldOverrideUrlLoading(web, "indy://item/3"));
        // Index 1 because the link checked above was recorded first. Each entry holds the scheme
        // and the full link.
        assertEquals("indy", EngineRecorder.linkClicks().get(1)[0]);
        assertEquals("indy://item/3", EngineRecorder.linkClicks().get(1)[1]);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/x");
        // Load errors are passed to the engine with their error code.
        assertEquals(WebViewClient.ERROR_HOST_LOOKUP, (int) EngineRecorder.webViewErrors().get(0));

        ((Button) view.findViewById(R.id.closeButton)).performClick();
        assertEquals(1, frame.getChildCount());
        assertTrue(fullscreen());
        assertTrue(Cocos2dxRenderer.sKeyDownEnable);
        controller.closeWebView();
        // Closing again after the button had closed the view is reported only once.
        assertEquals(1, EngineRecorder.webViewCloses());
    }

    @Test
    public void twoShowsFromTheEngineThreadOpenOneView() throws Exception {
        boolean[] shown = new boolean[2];
        Thread engine = new Thread(() -> {
            shown[0] = controller.showWebViewWithFooter("https://example.com/help", false, "", "", false, "", "", "Close", "");
            shown[1] = controller.showWebViewInRect("https://example.com/banner", 10, 20, 300, 120);
        });
        engine.start();
        engine.join();
        // The view is built only when the main looper runs, and then just one is added.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown[0]);
        assertFalse(shown[1]);
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void footerWithImageButtonsAndRect() {
        // the engine hands in its own image for the close button
        assertTrue(controller.showWebViewWithFooter("https://example.com/help", false, "", "", true, "", "", "", "src/main/res/drawable/icon.png"));
        View view = frame.getChildAt(1);
        ImageButton close = view.findViewById(R.id.closeImgButton);
        // The given image is set as the button's background, 48 pixels wide, and the button has no
        // foreground drawable.
        assertEquals(48, ((BitmapDrawable) close.getBackground()).getBitmap().getWidth());
        assertNull(close.getDrawable());
        assertNull(view.findViewById(R.id.backButton));
        assertNull(view.findViewById(R.id.backImgButton));
        assertNull(view.findViewById(R.id.reloadButton));
        view.findViewById(R.id.reloadImgButton).performClick();
        assertEquals(1, shadowOf((WebView) view.findViewById(R.id.webView)).getReloadInvocations());
        close.performClick();
        assertEquals(1, EngineRecorder.webViewCloses());

        // After the footer view has closed, a new show succeeds.
        assertTrue(controller.showWebViewInRect("https://example.com/banner", 10, 20, 300, 120));
        WebView web = (WebView) frame.getChildAt(1);
        // The rectangle 10, 20, 300, 120 becomes the left and top margins and the width and
        // height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(120, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        controller.closeWebView();
        assertEquals(1, frame.getChildCount());
        // Both closes were reported, one for each view.
        assertEquals(2, EngineRecorder.webViewCloses());
    }
}
