/*
 * Writes each message to the Android debug log under the tag "Sakasho".
 */
package unnamed;

import android.util.Log;

/** The SDK's debug log, on while SakashoSystem holds one. */
public class SakashoLogger {
    private static final String TAG = "Sakasho";

    public void log(String message) {
        Log.d(TAG, message);
    }
}
