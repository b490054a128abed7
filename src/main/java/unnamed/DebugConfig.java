/*
 * Reads the development JSON file from external storage again on each call, without caching. load
 * yields the settings or null, isDebugEnabled reads one flag, and apply copies one server mode's
 * hosts into a HostConfig.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad SDK's development settings: the JSON file sakasho_ad_development.json on the device's
 * external storage, present only on development devices. Under a server mode's name it may hold
 * hosts that replace that mode's hosts, e.g.
 * {"PRODUCTION_SANDBOX": {"pfApiDomain": "127.0.0.1:8443", "analyticsUrl": "https://127.0.0.1:8443"}},
 * and "DebugLogEnabled" / "VerboseLogEnabled" flags.
 */
public final class DebugConfig {
    static final String FILE_NAME = "sakasho_ad_development.json";

    private DebugConfig() {}

    /** The settings, or null when the file is missing or unreadable. */
    public static JSONObject load() {
        // The file sits directly in the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        // A missing path or a directory gives null without logging.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The whole file is read and decoded as UTF-8 before parsing.
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A read or parse failure is logged and treated like a missing file.
            SakashoSystem.log();
            return null;
        }
    }

    /**
     * Without the file, or without the flag, the answer is false.
     */
    public static boolean isDebugEnabled() {
        JSONObject config = load();
        return config != null && config.optBoolean("DebugLogEnabled", false);
    }

    /** Applies the hosts the settings give for serverMode to hostConfig. */
    public static void apply(HostConfig hostConfig, SdkEnums.Region region, SdkEnums.ServerMode serverMode, JSONObject developmentConfig) {
        // The block is looked up under the enum constant's name, for example "PRODUCTION_SANDBOX".
        // A null config or a missing block leaves hostConfig untouched.
        JSONObject hosts = developmentConfig != null ? developmentConfig.optJSONObject(serverMode.name()) : null;
        if (hosts == null) {
            return;
        }
        hostConfig.applyRemoteConfig(hosts);
        // optString with a null fallback gives null when the key is absent. The URL is applied
        // only to a ServerHostConfig; other HostConfig types ignore it.
        String analyticsUrl = hosts.optString("analyticsUrl", null);
        if (analyticsUrl != null && hostConfig instanceof ServerHostConfig) {
            ((ServerHostConfig) hostConfig).analyticsUrl = analyticsUrl;
        }
    }
}
