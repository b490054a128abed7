/*
 * Plays one movie at a time on a SurfaceView added to the given parent, driving an Android
 * MediaPlayer through a small state machine. play discards any earlier player and creates a new
 * view and player. surfaceCreated then sets the data source and starts asynchronous preparation,
 * and onPrepared starts playback plus a once-a-second stall check. Setup errors caught in
 * surfaceCreated and onPrepared, like normal completion, go through onCompletion to reset. pause,
 * resume, stop, reset and the timer task share the state, player and timer under this object's
 * lock, while view removal is posted to the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import java.util.Timer;
import java.util.TimerTask;

public class MoviePlayerController implements OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener,
		SurfaceHolder.Callback {
	/**
	 * Requested means a view and player exist but no data source is set yet, and Preparing waits
	 * for onPrepared. Resuming is set only by changeStateToPlaying and lets resume restart
	 * playback.
	 */
	enum State {
		Stopped, Requested, Preparing, Started, Paused, Resuming,
	}

	private static final String TAG = MoviePlayerController.class.getSimpleName();
	private State mState;
	private MediaPlayer mPlayer = null;
	private Context mContext = null;
	private ViewGroup mParent = null;
	private SurfaceView mView = null;
	private String mMoviePath = null;
	private Timer mTimer = null;
	/**
	 * Playback position in milliseconds seen by the previous stall check; reset puts it back to 0.
	 */
	private int mLastPosition = 0;

	public MoviePlayerController(Context context, ViewGroup parent) {
		mContext = context;
		mParent = parent;
		mView = null;
		mState = State.Stopped;
		mTimer = new Timer();
	}

	private void createSurfaceView() {
		mView = new SurfaceView(mContext);
		MarginLayoutParams mlp = new MarginLayoutParams(
				MarginLayoutParams.WRAP_CONTENT,
				MarginLayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(mlp);
		// Before Honeycomb a SurfaceView that shows video must use push buffers.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		mView.getHolder().addCallback(this);
		mView.setZOrderOnTop(true);
		mParent.addView(mView);
	}

	private void createMoviePlayer() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
	}

	public synchronized void play(String path) {
		// Releases any earlier player and returns to Stopped before the new path is recorded; the
		// new view's surfaceCreated callback then loads that path.
		reset();

		mMoviePath = path;
		mState = State.Requested;

		createSurfaceView();
		createMoviePlayer();
	}

	public synchronized void stop() {
		reset();
	}

	public synchronized void pause() {
		if (mState == State.Started) {
			mPlayer.pause();
			mState = State.Paused;
			mTimer.cancel();
			mTimer.purge();
			// A cancelled Timer cannot schedule again, so resume needs a fresh one
			mTimer = new Timer();
		}
	}

	public synchronized void resume() {
		if (mPlayer != null && (mState == State.Paused || mState == State.Resuming)) {
			mPlayer.start();
			setTimerTask();
			mState = State.Started;
		}
	}

	/**
	 * True for Requested, Preparing, Started and Resuming, so a movie still loading already counts
	 * as playing.
	 */
	public boolean isPlaying() {
		return (mState == State.Stopped || mState == State.Paused) ? false
				: true;
	}

	public void changeStateToPreparing() {
		mState = State.Preparing;
	}

	/**
	 * Only marks the state; the restart itself happens in resume, which accepts Resuming as well
	 * as Paused.
	 */
	public void changeStateToPlaying() {
		if (mPlayer != null) {
			mState = State.Resuming;
		}
	}
	
	/**
	 * Listeners are cleared before stop and release, so this object gets no more callbacks from
	 * the old player. The timer is replaced because a cancelled Timer cannot schedule again. The
	 * path and state are cleared even when no player exists.
	 */
	private synchronized void reset() {
		if (mPlayer != null) {
			mPlayer.setOnPreparedListener(null);
			mPlayer.setOnCompletionListener(null);
			mPlayer.setOnVideoSizeChangedListener(null);
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = new Timer();
			}
			mLastPosition = 0;
		}
		if (mView != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mParent.removeView(mView);
					mView = null;
					Cocos2dxActivity.setKeepScreenOn(false);
				}
			});
		}
		mMoviePath = null;
		mState = State.Stopped;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure while attaching the surface ends playback through onCompletion.
			mPlayer.setDisplay(holder);
		} catch (Exception e) {
			onCompletion(mPlayer);
			return;
		}
		// A Paused state, such as the one surfaceDestroyed leaves, restarts playback on the new
		// surface.
		if (mState == State.Paused) {
			mPlayer.start();
			setTimerTask();
			mState = State.Started;
		} else if (mState == State.Requested) {
			try {
				// For "assets/movies/intro.mp4", substring(7) drops the seven-character prefix,
				// and "movies/intro.mp4" is opened from the app's assets.
				if (mMoviePath.startsWith("assets/")) {
					String path = mMoviePath.substring(7);
					AssetFileDescriptor afd = mContext.getAssets().openFd(path);
					mPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					mPlayer.setDataSource(mMoviePath);
				}
				// prepareAsync returns at once, and onPrepared continues the work when the player
				// is ready.
				mPlayer.prepareAsync();
				mState = State.Preparing;
			} catch (Exception e) {
				onCompletion(mPlayer);
				return;
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Pausing here stops the stall check too; surfaceCreated restarts both when the surface
		// comes back.
		if (mState == State.Started && mPlayer != null) {
			pause();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		reset();
	}

	public void onPrepared(MediaPlayer mp) {
		// If a reset has changed the state in the meantime, the prepared player is not started.
		if (mState == State.Preparing) {
			try {
				mp.start();
				setTimerTask();
				mState = State.Started;
			} catch (Exception e) {
				onCompletion(mp);
				return;
			}
		}
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		setFitToFillAspectRatio(mp, width, height);
	}

	/**
	 * Sizes the view to fit the screen while keeping the video's aspect ratio, then centres it
	 * with margins. For a 1280x1024 screen and 1920x1080 video, the height is 1280*1080/1920 = 720
	 * and the width is 1280, so topMargin is (1024-720)/2 = 152.
	 */
	private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth,
			int videoHeight) {
		// A size of 0 means no video or an unknown size: the view is left as it is.
		if (mp != null && videoWidth > 0 && videoHeight > 0) {
			Display display = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();

			// Display.getSize needs API 13, so older versions use the GL surface's frame instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				display.getSize(size);
			} else {
				Rect rect = Cocos2dxGLSurfaceView.getInstance().getHolder()
						.getSurfaceFrame();
				size.x = rect.width();
				size.y = rect.height();
			}

			int ScreenWidth = size.x;
			int ScreenHeight = size.y;

			MarginLayoutParams mlp = (MarginLayoutParams) mView
					.getLayoutParams();
			// Wide video fills the screen width first. If the height would overflow, both sides
			// shrink so the height matches the screen.
			if (videoWidth > videoHeight) {
				mlp.height = ScreenWidth * videoHeight / videoWidth;
				if (mlp.height > ScreenHeight) {
					float multiply = (float) ScreenHeight / mlp.height;
					mlp.width = (int) (multiply * ScreenWidth);
					mlp.height = ScreenHeight;
					mlp.leftMargin = (ScreenWidth - mlp.width) / 2;
				} else {
					mlp.width = ScreenWidth;
				}
				mlp.topMargin = (ScreenHeight - mlp.height) / 2;
			} else {
				// Tall or square video fills the screen height first. For a 1080x1920 screen and
				// 720x1280 video, this gives 1920*720/1280 = 1080, which equals the screen width,
				// so no clamping is needed.
				mlp.width = ScreenHeight * videoWidth / videoHeight;
				if (mlp.width > ScreenWidth) {
					double multiply = (double) ScreenWidth / mlp.width;
					mlp.height = (int) (multiply * ScreenHeight);
					mlp.width = ScreenWidth;
					mlp.topMargin = (ScreenHeight - mlp.height) / 2;
				} else {
					mlp.height = ScreenHeight;
				}
				mlp.leftMargin = (ScreenWidth - mlp.width) / 2;
			}

			mView.setLayoutParams(mlp);
		}
	}
	
	// Stops playback when the position has not advanced since the last check
	private void setTimerTask() {
		if (mTimer != null) {
			// The first check runs after one second and then every second. Because mLastPosition
			// starts at 0, a player still at position 0 after that first second is stopped.
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Locking the controller keeps the check from interleaving with pause, resume
					// and reset, which hold the same lock.
					synchronized (MoviePlayerController.this) {
						// A reset or pause may have run since this task was due.
						if (mState != State.Started) {
							return;
						}
						int nowPosition = mPlayer.getCurrentPosition();
						if (nowPosition == mLastPosition) {
							stop();
						}
						mLastPosition = nowPosition;
					}
				}
			}, 1000, 1000);
		}
	}
}
