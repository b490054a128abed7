/*
 * Picks the surface pixel format and EGL config of a GLSurfaceView. It has to run before
 * setRenderer, since GLSurfaceView rejects setEGLConfigChooser after that.
 */
package com.obtarel.indy;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * Sets up the GL surface of the engine's view before its renderer is set.
 */
public class GL2JNIViewUtils {
	/**
	 * A translucent surface gets an RGBA8888 pixel format and EGL config, an opaque one RGB565;
	 * both with the given depth and stencil sizes.
	 */
	public static void setSurfaceFormat(GLSurfaceView view, boolean translucent, int depth, int stencil) {
		if (translucent) {
			view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			view.setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			view.getHolder().setFormat(PixelFormat.RGB_565);
			view.setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
	}
}
