/*
 * Fetches the device advertising ID through Google Play services and caches it in static fields,
 * keeping it only when the ID is present and limit-ad-tracking is off. fetchAdvertisingId moves
 * the blocking lookup to a background AsyncTask when called on the main thread, then calls back.
 * The synchronized static methods share the class monitor, so getAdvertisingId waits while a
 * lookup holds it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import jp.obtarel.sakasho.core.SakashoSystem;

public final class AdvertisingIdHelper {
    private static AdvertisingIdHelper instance = null;

    private AdvertisingIdClient.Info advertisingInfo = null;

    private static boolean initialized = false;
    private static String advertisingId = null;

    public interface AdIdCallback {
        void onComplete();
    }

    /**
     * Throws RuntimeException when the Play services version meta-data is missing; lookup failures
     * are only logged and leave advertisingInfo null.
     */
    private AdvertisingIdHelper(final Context context) {
        {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                throw new RuntimeException("Could not access Google Play Services. Does your AndroidManifest.xml allow it?");
            }

            String packageName = context.getPackageName();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (applicationInfo == null) {
                    throw new RuntimeException("Invalid ApplicationInfo");
                }
                if (applicationInfo.metaData == null) {
                    throw new RuntimeException("Could not find meta data for Google Play Services");
                }
                if (applicationInfo.metaData.get("com.google.android.gms.version") == null) {
                    throw new RuntimeException("Could not find meta data for Google Play Services");
                }
                SakashoSystem.log();
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Exception while searching for Google Play Services meta data: " + e.getMessage());
            }

            try {
                this.advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IllegalStateException e) {
                SakashoSystem.log();
            } catch (GooglePlayServicesRepairableException e) {
                SakashoSystem.log();
            } catch (IOException e) {
                SakashoSystem.log();
            } catch (GooglePlayServicesNotAvailableException e) {
                SakashoSystem.log();
            }
        }
    }

    private static synchronized boolean isInitialized() {
        return AdvertisingIdHelper.initialized;
    }

    /**
     * Only called with a non-null ID, so initialized becomes true exactly when an ID has been
     * stored.
     */
    private static synchronized void setAdvertisingId(String advertisingId) {
        AdvertisingIdHelper.initialized = true;
        AdvertisingIdHelper.advertisingId = advertisingId;
    }

    public static synchronized String getAdvertisingId() {
        return AdvertisingIdHelper.advertisingId;
    }

    /**
     * Stops early once an ID is stored. Otherwise the helper built on the first successful
     * construction is reused, so a later call rereads its cached info instead of querying Play
     * services again.
     */
    private static synchronized void loadAdvertisingId(final Context context) {
        if (AdvertisingIdHelper.isInitialized()) {
            return;
        }

        // build the helper as a singleton on first use.
        if (AdvertisingIdHelper.instance == null) {
            // If the constructor throws, instance stays null and the exception reaches the caller,
            // so the next call tries the construction again.
            AdvertisingIdHelper.instance = new AdvertisingIdHelper(context);
        }

        final AdvertisingIdHelper helper = AdvertisingIdHelper.instance;
        final String adId = (helper.advertisingInfo != null) ? helper.advertisingInfo.getId() : null;
        // With no info at all the ID is treated as limited, so it is not stored and
        // getAdvertisingId keeps returning null.
        final boolean isLAT = (helper.advertisingInfo != null) ? helper.advertisingInfo.isLimitAdTrackingEnabled() : true;

        if (adId == null || isLAT) {
            // Maybe isLAT is true.
            SakashoSystem.log();
        } else {
            AdvertisingIdHelper.setAdvertisingId(adId);
        }
    }

    /**
     * From the main thread, the callback runs later on the main thread through onPostExecute. From
     * any other thread, the lookup blocks and the callback runs on the caller's thread before
     * returning. callback must be non-null.
     */
    public static void fetchAdvertisingId(final Context context, final AdIdCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            (new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    AdvertisingIdHelper.loadAdvertisingId(context);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    callback.onComplete();
                }
            }).execute();

        } else {
            AdvertisingIdHelper.loadAdvertisingId(context);
            callback.onComplete();
        }
    }
}
