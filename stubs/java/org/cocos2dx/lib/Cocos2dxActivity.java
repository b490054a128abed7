/*
 * Stand-in for the cocos2d-x engine's Java library class org.cocos2dx.lib.Cocos2dxActivity (the
 * engine is not rebuilt here). Called members only: the game activity sets its icon and name
 * resources, onCreate puts the engine view from onCreateView() into a FrameLayout as the content,
 * and the movie player turns the keep-screen-on flag off through setKeepScreenOn.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sActivity;
    /** The app's icon and name resources, kept for the engine's C++ side (not rebuilt here: nothing reads them). */
    private int mIconId;
    private int mNameId;

    public void setResourceID(int iconId, int nameId) {
        mIconId = iconId;
        mNameId = nameId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the engine view is added. The cocos2d-x activity also adds a Cocos2dxEditText to
        // the frame and gives the view a Cocos2dxRenderer, so no text input or rendering runs
        // here.
        frame.addView(onCreateView());
        setContentView(frame);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Keeps the screen on (or lets it sleep) while the current engine activity is shown. */
    public static void setKeepScreenOn(final boolean on) {
        final Cocos2dxActivity activity = sActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}
