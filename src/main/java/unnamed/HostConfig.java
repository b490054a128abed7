/*
 * Abstract view of the server mode, API domain and analytics URL, updatable from remote JSON.
 */
package unnamed;

import org.json.JSONObject;

public abstract class HostConfig {

	public abstract SdkEnums.ServerMode getServerMode();

	public abstract void applyRemoteConfig(JSONObject jsonData);

	public abstract String getPfApiDomain();

	public abstract String getAnalyticsUrl();
}
