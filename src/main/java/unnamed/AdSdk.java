/*
 * Builds the process-wide SDK object once. It reads key/value strings from an XML asset, checks
 * the app id, server type and encrypted verifier, and maps the server type to a ServerMode. It
 * then records client, device, carrier and app-version data, credentials and a host configuration
 * before marking itself ready. Any SdkException along the way clears the singleton, so initialize
 * returns null and the next call starts over. The getters only read what initialize stored.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AdSdk {

	/**
	 * Assigned before setup finishes; it is read only inside the synchronized initialize, so other
	 * callers never receive the half-built object.
	 */
	private static AdSdk instance = null;

	private SdkEnums.ServerMode serverMode;
	private SdkEnums.Region region;

	private SdkCredentials credentials;
	private HostConfig hostConfig;

	/**
	 * False until every setup step in initialize has run; set true as its last step.
	 */
	private boolean ready;
	private boolean configured = false;

	private String appId;
	private String deviceInfo;
	private String carrierName;

	private String versionName;
	private int versionCode;

	AdSdk() {}

	/**
	 * Returns the existing instance without touching context; only the first successful call, or a
	 * call after a failed one, does the work. Context must be non-null for setup to succeed.
	 */
	public static synchronized AdSdk initialize(Context context) {
		if (AdSdk.instance == null) {
			long timeStart = new Date().getTime();

			AdSdk.instance = new AdSdk();

			try {
				AdSdk sdk = AdSdk.instance;

				Map<String, String> xmlConfig;
				try {
					if (context != null && context.getResources() != null && context.getResources().getAssets() != null) {
						// A missing or unreadable asset becomes an SdkException carrying the
						// IOException, and malformed XML becomes one carrying the parser
						// exception.
						try (InputStream inputStream = context.getResources().getAssets().open("sakasho_ad_config.xml")) {
							xmlConfig = parseConfig(inputStream);
						}
					} else {
						SakashoSystem.log();
						xmlConfig = null;
					}

				} catch (IOException e) {
					throw new SdkException("Failed to read sakasho_ad_config.xml", e);
				} catch (XmlPullParserException e) {
					throw new SdkException("Failed to parse sakasho_ad_config.xml", e);
				}

				SdkEnums.Region region = SdkEnums.Region.JP;
				SdkEnums.ServerMode serverMode;
				String appId = xmlConfig.get("appId");
				// The prefixed id is what the credentials carry: an appId of abc becomes
				// sdk_app_id:abc.
				String appIdForServer = "sdk_app_id:" + appId;
				String serverType =  xmlConfig.get("serverType");
				String verifier = xmlConfig.get("verifier");
				String consumerSecret;

				if (appId == null) {
					throw new SdkException("appId is not found");
				}

				if (serverType == null) {
					throw new SdkException("serverType is not found");
				}

				if (verifier == null) {
					throw new SdkException("verifier is not found");
				}

				if (region != SdkEnums.Region.JP) {
					throw new RuntimeException("only JP region available");
				}

				// Matching is exact and case-sensitive. Two spellings each map to the production
				// service and production sandbox modes, and any other value falls through to null
				// and an SdkException.
				if (serverType.equals("production") || serverType.equals("prod_service")) {
					serverMode = SdkEnums.ServerMode.PRODUCTION_SERVICE;

				} else if (serverType.equals("sandbox") || (serverType.equals("prod_sandbox"))) {
					serverMode = SdkEnums.ServerMode.PRODUCTION_SANDBOX;

				} else if (serverType.equals("prod_service_nossl")) {
					serverMode = SdkEnums.ServerMode.PRODUCTION_SERVICE_NO_SSL;

				} else if (serverType.equals("stg_service")) {
					serverMode = SdkEnums.ServerMode.STAGING_SERVICE;

				} else if (serverType.equals("stg_sandbox")) {
					serverMode = SdkEnums.ServerMode.STAGING_SANDBOX;

				} else if (serverType.equals("test_service")) {
					serverMode = SdkEnums.ServerMode.TESTING_SERVICE;

				} else if (serverType.equals("test_sandbox")) {
					serverMode = SdkEnums.ServerMode.TESTING_SANDBOX;

				} else if (serverType.equals("dev_service")) {
					serverMode = SdkEnums.ServerMode.DEVELOPMENT_SERVICE;

				} else if (serverType.equals("dev_sandbox")) {
					serverMode = SdkEnums.ServerMode.DEVELOPMENT_SANDBOX;

				} else {
					serverMode = null;
					SakashoSystem.log();
				}

				if (serverMode == null) {
					throw new SdkException("Unable to parse severType: " + serverType);
				}

				try {
					consumerSecret = CredentialDecryptor.decrypt(verifier);

				} catch (GeneralSecurityException e) {
					throw new SdkException("Failed to decrypt verifier", e);
				}

				// A verifier that decrypts to an empty string stops setup here, before any field
				// of the instance is filled.
				if (consumerSecret.length() == 0) {
					throw new SdkException("Consumer secret length is zero");
				}

				// Stored only after every check above has passed. The catch block compares
				// serverMode with PRODUCTION_SERVICE, and serverMode is still null when a check
				// above failed, so those failures always show the toast.
				sdk.appId = appId;
				sdk.serverMode = serverMode;
				sdk.region = region;
				sdk.ready = false;
				sdk.configured = true;

				JSONObject developmentConfig = DebugConfig.load();

				// Two different string literals never compare equal, so the else branch is the one
				// that runs.
				if ("release".equals("debug")) {
					if (developmentConfig != null) {
						developmentConfig.optBoolean("DebugLogEnabled", false);
						developmentConfig.optBoolean("VerboseLogEnabled", false);

					} else {
						DebugConfig.isDebugEnabled();
					}

				} else {
					DebugConfig.isDebugEnabled();
				}

				SakashoSystem.log();

				if (region != SdkEnums.Region.JP) {
					SakashoSystem.log();
				} else {
					//-------------------------
					// SDK Client Information
					//-------------------------
					CookieSyncManager.createInstance(context);
					Resources res = context.getResources();
					int resKey;

					// getIdentifier returns 0 when the app defines no such string resource. In
					// that case the built-in client type is used and the client name is that type
					// plus -android; a defined resource supplies both name and type.
					resKey = res.getIdentifier("MobageSDKType", "string", context.getPackageName());
					if (resKey > 0) {
						ClientInfo.clientName = ClientInfo.clientType = res.getString(resKey);
					} else {
						ClientInfo.clientType = "sakasho-ad";
						ClientInfo.clientName = ClientInfo.clientType + "-android";
					}

					resKey = res.getIdentifier("MobageSDKVersion", "string", context.getPackageName());
					if (resKey > 0) {
						ClientInfo.sdkVersion = res.getString(resKey);
					} else {
						ClientInfo.sdkVersion = "1.23.0";
					}

					//-------------------------
					// Host Configuration
					//-------------------------
					switch (region) {
						case JP:
							break;
						default:
							SakashoSystem.log();
							break;
					}

					//-------------------------
					// Device Information
					//-------------------------
					sdk.deviceInfo = DeviceInfo.buildDeviceInfo(context).toString();

					//-------------------------
					// Carrier Information
					//-------------------------
					TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					final String networkOperatorName = manager.getNetworkOperatorName();
					final String carrierName;
					// A null or empty operator name is stored as unknown.
					if ((networkOperatorName != null) && (networkOperatorName.length() > 0)) {
						carrierName = networkOperatorName;
					} else {
						carrierName = "unknown";
					}
					sdk.carrierName = carrierName;

					//-------------------------
					// Application Version
					//-------------------------
					sdk.loadAppVersion(context);

					//-------------------------
					// Credential Information
					//-------------------------
					sdk.credentials = new SdkCredentials();
					sdk.credentials.setCredentials(appIdForServer, consumerSecret);

					//-------------------------
					// Host Configuration
					//-------------------------
					switch (region) {
						case JP:
							// The host configuration starts from the parsed server mode;
							// DebugConfig.apply below receives this object, so it must be built
							// first.
							ServerHostConfig config = new ServerHostConfig();
							config.applyServerMode(serverMode);
							sdk.hostConfig = config;
							break;
						default:
							SakashoSystem.log();
							break;
					}

					//-------------------------
					// Credential Information
					//-------------------------
					if (region == SdkEnums.Region.JP || region == SdkEnums.Region.KR) {
						sdk.credentials.setCredentials(appIdForServer, consumerSecret);
					} else {
						SakashoSystem.log();
					}

					//-------------------------
					// DEBUG
					//-------------------------
					SakashoSystem.log();
					SakashoSystem.log();
					SakashoSystem.log();
					SakashoSystem.log();
					SakashoSystem.log();
					SakashoSystem.log();
					DebugConfig.apply(sdk.hostConfig, region, serverMode, developmentConfig);

					sdk.ready = true;
				}

			} catch (SdkException e) {
				final String errMsg = e.getMessage();
				SakashoSystem.log();
				if (AdSdk.instance.serverMode != SdkEnums.ServerMode.PRODUCTION_SERVICE) {
					// shown from the main thread: initialize also runs on the resend queue's worker thread
					new Handler(context.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast.makeText(context, "Failed to initialize AdSDK: " + errMsg, Toast.LENGTH_LONG).show();
						}
					});
				}
				// Clearing the singleton makes the method return null for this call and lets the
				// next call retry from the config file.
				AdSdk.instance = null;
			}

			long timeEnd = new Date().getTime();
			SakashoSystem.log();
		}

		return AdSdk.instance;
	}

	/**
	 * If the package lookup fails, only a log is written, and versionCode stays 0 and versionName
	 * null.
	 */
	private void loadAppVersion(final Context context) {
		final String pkgName = context.getPackageName();
		SakashoSystem.log();

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);

			this.versionCode = pinfo.versionCode;
			this.versionName = pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			SakashoSystem.log();
		}
		SakashoSystem.log();
	}

	/**
	 * Server設定
	 */
	public final SdkCredentials getCredentials() { return this.credentials; }
	public final HostConfig getHostConfig() { return this.hostConfig; }

	public final String getAppId() { return this.appId; }
	public final String getCarrierName () { return this.carrierName; }
	public final String getDeviceInfo() { return this.deviceInfo; }

	/**
	 * Version
	 */
	public final static String getSdkVersion() { return ClientInfo.sdkVersion; }
	public final static String getCpuAbi() { return Build.CPU_ABI; }
	public final static String getOsVersion () { return Build.VERSION.RELEASE; }

	public final String getVersionName() { return this.versionName; }
	public final int getVersionCode() { return this.versionCode; }

	/**
	 * Collects the text of each string element that has a name attribute into a map keyed by that
	 * name. For example, a string element named appId holding " abc " yields appId=abc, since text
	 * is trimmed. An element with no text produces no TEXT event and so no entry, and a repeated
	 * name keeps its last value.
	 */
	private static Map<String, String> parseConfig(InputStream inputStream) throws IOException, XmlPullParserException {
		XmlPullParser xml = Xml.newPullParser();
		xml.setInput(new InputStreamReader(inputStream));

		Map<String, String> conf = new HashMap<>();
		int eventType;
		int nestInsideStringTag = 0;
		String currentKey = "";

		for (eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xml.getName().equals("string")) {
						// Without a name attribute the loop moves straight to the next event,
						// leaving currentKey null so no text is recorded for this element.
						currentKey = xml.getAttributeValue(null, "name");
						if (currentKey == null) {
							continue;
						}
						// Text directly inside the element is reported at the element's own depth,
						// which is what the TEXT case compares against; deeper children report a
						// larger depth.
						nestInsideStringTag = xml.getDepth();
					}
					break;

				case XmlPullParser.TEXT:
					// do not care about children of tag other than string
					if (xml.getDepth() != nestInsideStringTag) {
						continue;
					}
					String value = xml.getText().trim();
					if (currentKey != null && currentKey.trim().length() != 0) {
						SakashoSystem.log();
						conf.put(currentKey, value);
					}
					break;

				case XmlPullParser.END_TAG:
					// Text after a string entry, such as that of a sibling tag, is not its value.
					if (xml.getName().equals("string")) {
						nestInsideStringTag = 0;
						currentKey = null;
					}
					break;
			}
		}

		return conf;
	}
}
