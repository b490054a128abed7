/*
 * Shows a browser panel over the game and hands its events to native code. Each show method claims
 * the open flag atomically, so a second show is refused, then builds the view on the UI thread.
 * The header and footer variants inflate a layout and keep either a text button or an image button
 * for back, reload and close, removing the other. CustomWebViewClient lets native code decide
 * which links load, reports load errors and refreshes the back button after each page. Closing
 * clears every view field on the UI thread; closeWebView, canGoBack, goBack and reload may be
 * called from other threads and hop to the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a WebView over the game view inside the given parent layout and reports link clicks, load
 * errors and closing to native code. At most one view is shown at a time; mOpen marks it as open
 * from the show call on, before the UI thread has made mView.
 */
public class WebViewController {
    private final static String TAG = WebViewController.class.getSimpleName();
    private ViewGroup mParent;
    private Activity mActivity;
    private View mGLView;
    /**
     * Root view added to mParent; null means nothing is on screen, and every close path checks it
     * before doing anything.
     */
    private View mView;
    private final AtomicBoolean mOpen = new AtomicBoolean();
    private WebView mWebView;
    /**
     * Written on the UI thread inside canGoBack and read by the caller only after the latch opens,
     * which makes the write visible to the caller.
     */
    private boolean mCanGoBack;
    /**
     * For back, reload and close, when the button is shown only one of its two fields (text or
     * image) stays non-null; the unused one is removed from the header and nulled.
     */
    private Button mGoBackBtn;
    private ImageButton mGoBackImgBtn;
    private Button mCloseBtn;
    private ImageButton mCloseImgBtn;
    private Button mReloadBtn;
    private ImageButton mReloadImgBtn;
    private InputMethodManager mInputMgr;

    private class CustomWebViewClient extends WebViewClient {
        private WebViewController mController;
        /**
         * Makes sure the fullscreen flag is cleared only on this client's first page start; each
         * show creates a new client, so it resets per opened view.
         */
        private boolean mClearFlag;

        public CustomWebViewClient(WebViewController controller) {
            mController = controller;
            mClearFlag = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Native code gets the scheme separately, e.g. a url starting with "https:" gives
            // "https".
            Uri uri = Uri.parse(url);
            // Returning true cancels the load, so a false answer from native code keeps the
            // WebView from following the link.
            if (!nativeCallLinkClickCallback(uri.getScheme(), url)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Webページ読み込み時にステータス・キーボードを表示する
            if (!mClearFlag) {
                // closeWebViewOnUiThread adds the flag back when the view goes away.
                mController.mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mClearFlag = true;
            }
            // Turned off again in onPageFinished.
            mActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // インジケータを停止
            mActivity.setProgressBarIndeterminateVisibility(false);
            // ボタンの状態を変更
            mController.updateButtonState();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the numeric code is passed on; description and failing url are dropped.
            nativeCallErrorCallback(errorCode);
        }
    }

    /**
     * gl is the view that gets focus back after closing; the input manager is kept to hide the
     * soft keyboard on close.
     */
    public WebViewController(Activity parent, ViewGroup layout, View gl) {
        mActivity = parent;
        mParent = layout;
        mGLView = gl;
        mInputMgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * An image starting with "assets/" is read from the app assets with the prefix cut, e.g.
     * "assets/ui/back.png" opens "ui/back.png"; any other string is decoded as a file path. An
     * empty string keeps the layout's background, and an asset that fails to open or decode leaves
     * it unchanged too. A null image throws on isEmpty.
     */
    private void LoadButtonImage(Button btn, final String image) {
        if (!image.isEmpty()) {
            final String assetprefix = "assets/";
            if (image.startsWith(assetprefix)) {
                String path = image.substring(assetprefix.length());
                AssetManager as = mActivity.getAssets();

                try (InputStream in = as.open(path, AssetManager.ACCESS_STREAMING)) {
                    BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), in);
                    if (drawable.getBitmap() != null) {
                        // setBackground exists from API 16; older systems only have the deprecated
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            btn.setBackground(drawable);
                        }
                        else {
                            btn.setBackgroundDrawable(drawable);
                        }
                    }
                } catch (IOException e) {
                }
            }
            else {
                BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), image);
                if (drawable.getBitmap() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn.setBackground(drawable);
                    }
                    else {
                        btn.setBackgroundDrawable(drawable);
                    }
                }
            }
        }
    }

    /**
     * Same steps as LoadButtonImage, repeated because ImageButton is an ImageView, not a Button.
     */
    private void LoadImageButtonImage(ImageButton btn, final String image) {
        if (!image.isEmpty()) {
            final String assetprefix = "assets/";
            if (image.startsWith(assetprefix)) {
                String path = image.substring(assetprefix.length());
                AssetManager as = mActivity.getAssets();

                try (InputStream in = as.open(path, AssetManager.ACCESS_STREAMING)) {
                    BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), in);
                    if (drawable.getBitmap() != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            btn.setBackground(drawable);
                        }
                        else {
                            btn.setBackgroundDrawable(drawable);
                        }
                    }
                } catch (IOException e) {
                }
            }
            else {
                BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), image);
                if (drawable.getBitmap() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn.setBackground(drawable);
                    }
                    else {
                        btn.setBackgroundDrawable(drawable);
                    }
                }
            }
        }
    }

    /**
     * Needs mView already inflated with a WebViewHeader layout holding both ids. A non-empty label
     * picks the text button, an empty label the image button; when not visible both are removed
     * from the layout.
     */
    private void CreateBackButton(final int idButton, final int idImgButton, final boolean visible, final String label, final String image) {
        final LinearLayout layout = (LinearLayout)mView.findViewById(R.id.WebViewHeader);
        mGoBackBtn = (Button)mView.findViewById(idButton);
        mGoBackImgBtn = (ImageButton)mView.findViewById(idImgButton);
        if (visible) {
            if (!label.isEmpty()) {
                mGoBackBtn.setText(label);
                layout.removeView(mGoBackImgBtn);
                mGoBackImgBtn = null;
                LoadButtonImage(mGoBackBtn, image);
                mGoBackBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mWebView.goBack();
                        // After stepping back, the button is disabled once no history is left.
                        mGoBackBtn.setEnabled(mWebView.canGoBack());
                    }
                });
            } else {
                layout.removeView(mGoBackBtn);
                mGoBackBtn = null;
                LoadImageButtonImage(mGoBackImgBtn, image);
                mGoBackImgBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mWebView.goBack();
                        mGoBackImgBtn.setEnabled(mWebView.canGoBack());
                        // setAlpha(float) exists from API 11; the older ImageView.setAlpha takes 0
                        // to 255, so 128 is the same half dimming as 0.5f.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mGoBackImgBtn.setAlpha(mWebView.canGoBack() ? 1.0f : 0.5f);
                        }
                        else {
                            mGoBackImgBtn.setAlpha(mWebView.canGoBack() ? 255 : 128);
                        }
                    }
                });
            }
        } else {
            layout.removeView(mGoBackBtn);
            layout.removeView(mGoBackImgBtn);
        }
    }

    /**
     * Same choice between text and image button as CreateBackButton, with reload as the action.
     */
    private void CreateReloadButton(final int idButton, final int idImgButton, final boolean visible, final String label, final String image) {
        final LinearLayout layout = (LinearLayout)mView.findViewById(R.id.WebViewHeader);
        mReloadBtn = (Button)mView.findViewById(idButton);
        mReloadImgBtn = (ImageButton)mView.findViewById(idImgButton);
        if (visible) {
            if (!label.isEmpty()) {
                mReloadBtn.setText(label);
                layout.removeView(mReloadImgBtn);
                mReloadImgBtn = null;
                LoadButtonImage(mReloadBtn, image);
                mReloadBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mWebView.reload();
                    }
                });
            } else {
                layout.removeView(mReloadBtn);
                mReloadBtn = null;
                LoadImageButtonImage(mReloadImgBtn, image);
                mReloadImgBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mWebView.reload();
                    }
                });
            }
        } else {
            layout.removeView(mReloadBtn);
            layout.removeView(mReloadImgBtn);
        }
    }

    /**
     * The close button has no visibility flag, so one of the two buttons always stays.
     */
    private void CreateCloseButton(final int idButton, final int idImgButton, final String label, final String image) {
        final LinearLayout layout = (LinearLayout)mView.findViewById(R.id.WebViewHeader);
        mCloseBtn = (Button)mView.findViewById(idButton);
        mCloseImgBtn = (ImageButton)mView.findViewById(idImgButton);
        if (!label.isEmpty()) {
            mCloseBtn.setText(label);
            layout.removeView(mCloseImgBtn);
            mCloseImgBtn = null;
            LoadButtonImage(mCloseBtn, image);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // true re-enables key input and fires the native close callback.
                    closeWebViewOnUiThread(true);
                }
            });
        } else {
            layout.removeView(mCloseBtn);
            mCloseBtn = null;
            LoadImageButtonImage(mCloseImgBtn, image);
            mCloseImgBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closeWebViewOnUiThread(true);
                }
            });
        }
    }

    // Webブラウザを表示
    public boolean showWebView(final String url, final String title,
                               final boolean visibleBack, final String backLabel, final String backImage,
                               final boolean visibleReload, final String reloadLabel, final String reloadImage,
                               final String closeLabel, final String closeImage) {
        // A second call while a view is open or scheduled is refused. True only means the view was
        // scheduled on the UI thread, not that it is already on screen.
        if (!mOpen.compareAndSet(false, true))
            return false;

        // Key input to the renderer stays off while the view is open; a close path that fires the
        // close callback turns it back on.
        Cocos2dxRenderer.setKeyDownEnable(false);
        final WebViewController ctrl = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                // Inflated without a parent and added to mParent only after the buttons and
                // WebView are set up.
                mView = inflater.inflate(R.layout.webviewlayout, null);
                
                TextView titleLabel = (TextView)mView.findViewById(R.id.titleText);
                titleLabel.setText(title);
                
                CreateBackButton(R.id.backButton, R.id.backImgButton, visibleBack, backLabel, backImage);
                CreateReloadButton(R.id.reloadButton, R.id.reloadImgButton, visibleReload, reloadLabel, reloadImage);
                CreateCloseButton(R.id.closeButton, R.id.closeImgButton, closeLabel, closeImage);

                // WebViewを表示
                mWebView = (WebView)mView.findViewById(R.id.webView);
                WebViewClient viewClient = new CustomWebViewClient(ctrl);
                mWebView.setWebViewClient(viewClient);
                mWebView.setWebChromeClient(new WebChromeClient());
                WebSettings settings = mWebView.getSettings();
                settings.setSupportZoom(true);
                settings.setJavaScriptEnabled(true);
                mParent.addView(mView);
                // Loading starts after the view is attached, so the client callbacks run on a view
                // that is on screen.
                mWebView.loadUrl(url);
            }
        });
        return true;
    }

    // Webブラウザを表示
    public boolean showWebViewWithFooter(final String url,
                               final boolean visibleBack, final String backLabel, final String backImage,
                               final boolean visibleReload, final String reloadLabel, final String reloadImage,
                               final String closeLabel, final String closeImage) {
        // Same guard as showWebView: refused while a view is open or scheduled.
        if (!mOpen.compareAndSet(false, true))
            return false;

        Cocos2dxRenderer.setKeyDownEnable(false);
        final WebViewController ctrl = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                // The footer layout has no title text; the rest of the setup matches showWebView.
                mView = inflater.inflate(R.layout.webviewlayout_footer, null);

                CreateBackButton(R.id.backButton, R.id.backImgButton, visibleBack, backLabel, backImage);
                CreateReloadButton(R.id.reloadButton, R.id.reloadImgButton, visibleReload, reloadLabel, reloadImage);
                CreateCloseButton(R.id.closeButton, R.id.closeImgButton, closeLabel, closeImage);

                // WebViewを表示
                mWebView = (WebView)mView.findViewById(R.id.webView);
                WebViewClient viewClient = new CustomWebViewClient(ctrl);
                mWebView.setWebViewClient(viewClient);
                mWebView.setWebChromeClient(new WebChromeClient());
                WebSettings settings = mWebView.getSettings();
                settings.setSupportZoom(true);
                settings.setJavaScriptEnabled(true);
                mParent.addView(mView);
                mWebView.loadUrl(url);
            }
        });
        return true;
    }

    // Webブラウザを表示
    public boolean showWebViewInRect(final String url, final int left, final int top, final int width, final int height) {
        // The WebView alone becomes mView, with no buttons, and key input to the renderer is left
        // as it is.
        if (!mOpen.compareAndSet(false, true))
            return false;
        final WebViewController ctrl = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = new WebView(mActivity);
                mView = mWebView;
                WebViewClient viewClient = new CustomWebViewClient(ctrl);
                mWebView.setWebViewClient(viewClient);
                mWebView.setWebChromeClient(new WebChromeClient());
                WebSettings settings = mWebView.getSettings();
                settings.setSupportZoom(true);
                settings.setJavaScriptEnabled(true);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
                // Margins place the top-left corner inside mParent, e.g. left 20, top 40, width
                // 300, height 200 gives a 300 by 200 box 20 px right and 40 px down.
                params.setMargins(left, top, 0, 0);
                mParent.addView(mView, params);
                mWebView.loadUrl(url);
            }
        });
        return true;
    }

    /**
     * Runs from onPageFinished on the UI thread; the text button only changes its enabled state,
     * while the image button is also dimmed.
     */
    public void updateButtonState() {
        if (mWebView != null) {
            if (mGoBackBtn != null) {
                mGoBackBtn.setEnabled(mWebView.canGoBack());
            }
            if (mGoBackImgBtn != null) {
                mGoBackImgBtn.setEnabled(mWebView.canGoBack());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mGoBackImgBtn.setAlpha(mWebView.canGoBack() ? 1.0f : 0.5f);
                }
                else {
                    mGoBackImgBtn.setAlpha(mWebView.canGoBack() ? 255 : 128);
                }
            }
        }
    }

    /**
     * Must run on the UI thread. It does nothing when mView is null, so a second close is
     * harmless; with call false, key input stays off and the close callback is left to the caller.
     */
    public void closeWebViewOnUiThread(boolean call) {
        if (mView != null) {
            // ステータス・キーボードを非表示にする
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mInputMgr.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // viewを解放して非表示にする
            mParent.removeView(mView);
            mView = null;
            // The only place the open flag is reset, so a new show is accepted only after a close.
            mOpen.set(false);
            mWebView = null;
            mGoBackBtn = null;
            mGoBackImgBtn = null;
            mCloseBtn = null;
            mCloseImgBtn = null;
            mReloadBtn = null;
            mReloadImgBtn = null;
            mParent.setFocusableInTouchMode(true);
            // Gives focus back to the game view so it receives input again.
            mGLView.requestFocus();
            if (call) {
                Cocos2dxRenderer.setKeyDownEnable(true);
                nativeCallCloseCallback();
            }
        }
    }

    // Webブラウザを終了
    public void closeWebView() {
        // From the UI thread, runOnUiThread runs the action at once, so the latch is already at
        // zero when awaited; from another thread the caller blocks until the close has run.
        if (mView != null) {
            final CountDownLatch signal = new CountDownLatch(1);
            // One-element array because the anonymous Runnable cannot assign a local variable.
            final boolean[] closed = new boolean[1];
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // false, because this method fires the callback itself after the wait, unless
                    // the close button closed the view first and fired it.
                    closed[0] = mView != null;
                    closeWebViewOnUiThread(false);
                    signal.countDown();
                }
            });
            try {
                // An interrupt is swallowed; if it comes before the runnable ran, closed[0] is
                // still false and no callback fires.
                signal.await();
            } catch (InterruptedException e) {
            }
            // The callback fires only when this call did the closing, so a close already done by
            // the close button does not report twice.
            if (closed[0]) {
                Cocos2dxRenderer.setKeyDownEnable(true);
                nativeCallCloseCallback();
            }
        }
    }

    /**
     * Blocks until the UI thread answers; false when nothing is shown or the wait was interrupted.
     */
    public boolean canGoBack() {
        boolean result = false;
        if (mWebView != null) {
            mCanGoBack = false;
            final CountDownLatch signal = new CountDownLatch(1);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the view may have closed between the caller's check
                    // and this run.
                    mCanGoBack = mWebView != null && mWebView.canGoBack();
                    signal.countDown();
                }
            });
            try {
                signal.await();
            } catch (InterruptedException e) {
                mCanGoBack = false;
            }
            result = mCanGoBack;
        }
        return result;
    }

    /**
     * Does not wait for the UI thread; the step back happens later, if the view is still open.
     */
    public void goBack() {
        if (mWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) { // closed since
                        mWebView.goBack();
                    }
                }
            });
        }
    }

    /**
     * Like goBack, queued on the UI thread without waiting.
     */
    public void reload() {
        if (mWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) { // closed since
                        mWebView.reload();
                    }
                }
            });
        }
    }

    /**
     * Its result decides whether the WebView follows a clicked link: true lets it load, false
     * cancels it.
     */
    private static native boolean nativeCallLinkClickCallback(final String schema, final String url);
    private static native void nativeCallCloseCallback();
    private static native void nativeCallErrorCallback(final int code);
}
