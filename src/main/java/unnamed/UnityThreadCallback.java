/*
 * Moves each incoming response onto a worker thread for a subclass's handleResponse. It also
 * exposes unityDelegate, which hands results back to the wrapped delegate on the Unity thread.
 * When the caller is already on that thread, unityDelegate runs the call inline instead.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

public abstract class UnityThreadCallback implements ResponseCallback {
  ResponseCallback delegate;
  public ResponseCallback unityDelegate;

  public UnityThreadCallback(final ResponseCallback delegate) {
    this.delegate = delegate;

    this.unityDelegate = new ResponseCallback() {
      @Override public void onResponse(final int code, final HttpHeader[] header, final byte[] body) {
        final Runnable task = new Runnable() {
          @Override public void run() {
            UnityThreadCallback.this.delegate.onResponse(code, header, body);
          }
        };
        // Running inline when already on the Unity thread avoids queueing a task; from any other
        // thread the task is queued with runOnUnityThread.
        if (SakashoSystem.isOnUnity()) {
          task.run();
        } else {
          SakashoSystem.runOnUnityThread(task, true);
        }
      }

      @Override public void onResponse(final int code, final String reasonPhrase, final byte[] body) {
        final Runnable task = new Runnable() {
          @Override public void run() {
            UnityThreadCallback.this.delegate.onResponse(code, reasonPhrase, body);
          }
        };
        if (SakashoSystem.isOnUnity()) {
          task.run();
        } else {
          SakashoSystem.runOnUnityThread(task, true);
        }
      }
      @Override public int getCode() {
        return UnityThreadCallback.this.delegate.getCode();
      }
    };
  }


  @Override public final void onResponse(final int code,
      final HttpHeader[] header, final byte[] body) {
    final Runnable task = new Runnable() {
      @Override public void run() {
        handleResponse(code, header, body);
      }
    };
    // The final parameters are captured by the task, so handleResponse later sees the same code,
    // header and body on the worker thread.
    SakashoSystem.runOnWorkerThread(task);
  }

  @Override public final void onResponse(final int code,
      final String reasonPhrase, final byte[] body) {
    final Runnable task = new Runnable() {
      @Override public void run() {
        handleResponse(code, reasonPhrase, body);
      }
    };
    SakashoSystem.runOnWorkerThread(task);
  }

  /**
   * getCode is answered synchronously from the delegate on the caller's thread, with no thread
   * hop.
   */
  @Override public final int getCode() {
    return delegate.getCode();
  }

  protected abstract void handleResponse(int code,
      HttpHeader[] header, byte[] body);
  protected abstract void handleResponse(int code,
      String reasonPhrase, byte[] body);
}
