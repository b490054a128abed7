/*
 * Stand-in for the cocos2d-x engine's Java library class org.cocos2dx.lib.Cocos2dxGLSurfaceView,
 * the engine's GL view (not rebuilt here; no renderer runs). Called members only: the constructor
 * and getInstance(), the view last made.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }
}
