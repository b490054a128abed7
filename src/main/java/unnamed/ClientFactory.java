/*
 * Connections aim at the JSON-RPC endpoint on the pfApiDomain of the SDK's host config and carry
 * the SDK's credentials; the network check reads the active network from ConnectivityManager.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Builds connections to the ad platform API of the started AdSdk, and tells whether a network is up.
 */
public final class ClientFactory {
    private ClientFactory() {}

    /** secure: https rather than http. Called once the ad SDK has started. */
    public static ApiConnection createConnection(Context context, boolean secure) {
        // AdSdk.initialize is called again on every connection, and its host config and
        // credentials are read each time.
        AdSdk sdk = AdSdk.initialize(context);
        String endpoint = (secure ? "https://" : "http://") + sdk.getHostConfig().getPfApiDomain() + "/api/jsonrpc";
        return new ApiConnection(endpoint, sdk.getCredentials().credentials);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as no network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
