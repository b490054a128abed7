/*
 * Holds the endpoint set for one server mode. applyServerMode fills every host and URL field from
 * a fixed table keyed by the mode, and applyRemoteConfig can then overwrite individual fields from
 * a JSON object. AdSdk calls applyServerMode right after construction; until then the mode reads
 * PRODUCTION_SANDBOX and all URLs are null. Only the mode, API domain and analytics URL are
 * exposed through HostConfig getters.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;

public final class ServerHostConfig extends HostConfig {

    protected SdkEnums.ServerMode serverMode = SdkEnums.ServerMode.PRODUCTION_SANDBOX;
    /**
     * In every table entry, and after a remote update of the domain, spWebBaseUrl is the http
     * scheme followed by spWebDomain.
     */
    protected String spWebDomain = null;
    protected String spWebBaseUrl = null;
    protected String spWebSslUrl = null;
    protected String iapApiUrl = null;
    protected String pfApiDomain = null;
    protected String analyticsUrl = null;

    /**
     * Each listed mode sets all six fields, so switching modes on the same object leaves nothing
     * from the previous mode; a null mode throws NullPointerException at the switch.
     */
    public final void applyServerMode(SdkEnums.ServerMode serverMode) {
        this.serverMode = serverMode;
        switch (serverMode) {
            // This entry matches the production service entry except that its secure web URL uses
            // the http scheme.
            case PRODUCTION_SERVICE_NO_SSL:
                this.spWebDomain = "sp.platform.example";
                this.spWebBaseUrl = "http://sp.platform.example";
                this.spWebSslUrl = "http://ssl.sp.platform.example";
                this.iapApiUrl = "https://iap.platform.example";
                this.pfApiDomain = "sp.api-platform.example";
                this.analyticsUrl = "https://event-api.analytics.platform.example";
                break;
            case PRODUCTION_SERVICE:
                this.spWebDomain = "sp.platform.example";
                this.spWebBaseUrl = "http://sp.platform.example";
                this.spWebSslUrl = "https://ssl.sp.platform.example";
                this.iapApiUrl = "https://iap.platform.example";
                this.pfApiDomain = "sp.api-platform.example";
                this.analyticsUrl = "https://event-api.analytics.platform.example";
                break;
            case PRODUCTION_SANDBOX:
                this.spWebDomain = "sb-sp.platform.example";
                this.spWebBaseUrl = "http://sb-sp.platform.example";
                this.spWebSslUrl = "http://sb-sp.platform.example";
                this.iapApiUrl = "http://sb.platform.example";
                this.pfApiDomain = "sb.sp.api-platform.example";
                this.analyticsUrl = "https://sb-event-api.analytics.platform.example";
                break;
            case STAGING_SERVICE:
                this.spWebDomain = "sp.stg.platform.example";
                this.spWebBaseUrl = "http://sp.stg.platform.example";
                this.spWebSslUrl = "http://ssl.sp.stg.platform.example";
                this.iapApiUrl = "https://iap.platform.example";
                this.pfApiDomain = "sp.api-platform.example";
                this.analyticsUrl = "https://event-api.analytics.platform.example";
                break;
            case STAGING_SANDBOX:
                this.spWebDomain = "sp.sb.stg.platform.example";
                this.spWebBaseUrl = "http://sp.sb.stg.platform.example";
                this.spWebSslUrl = "http://sp.sb.stg.platform.example";
                this.iapApiUrl = "http://sb.platform.example";
                this.pfApiDomain = "sb.sp.api-platform.example";
                this.analyticsUrl = "https://sb-event-api.analytics.platform.example";
                break;
            case TESTING_SERVICE:
                this.spWebDomain = "sp.test-pf.company.example";
                this.spWebBaseUrl = "http://sp.test-pf.company.example";
                this.spWebSslUrl = "http://ssl.sp.test-pf.company.example";
                this.iapApiUrl = "http://iap.pay.dev.platform.example";
                this.pfApiDomain = "mstg.sp.api-platform.example";
                this.analyticsUrl = "https://dev-event-api-dev6316.test.platform.example";
                break;
            // Same values as the testing service entry except the analytics URL.
            case TESTING_SANDBOX:
                this.spWebDomain = "sp.test-pf.company.example";
                this.spWebBaseUrl = "http://sp.test-pf.company.example";
                this.spWebSslUrl = "http://ssl.sp.test-pf.company.example";
                this.iapApiUrl = "http://iap.pay.dev.platform.example";
                this.pfApiDomain = "mstg.sp.api-platform.example";
                this.analyticsUrl = "https://dev-sb-event-api-dev6316.test.platform.example";
                // created but not thrown; the settings above stay in effect
                new RuntimeException(serverMode.name() + " in " + SdkEnums.Region.JP.name() + " is not implemented yet.  REPLACED WITH TESTING_SERVICE.");
                break;
            case DEVELOPMENT_SERVICE:
                this.spWebDomain = "dev-sp.test.platform.example";
                this.spWebBaseUrl = "http://dev-sp.test.platform.example";
                this.spWebSslUrl = "https://dev-sp.test.platform.example";
                this.iapApiUrl = "http://iap.pay.dev.platform.example";
                this.pfApiDomain = "mstg.sp.api-platform.example";
                this.analyticsUrl = "https://dev-event-api-dev6316.test.platform.example";
                break;
            case DEVELOPMENT_SANDBOX:
                this.spWebDomain = "dev-sb-sp.test.platform.example";
                this.spWebBaseUrl = "http://dev-sb-sp.test.platform.example";
                this.spWebSslUrl = "https://dev-sb-sp.test.platform.example";
                this.iapApiUrl = "http://sbdev.company.example";
                this.pfApiDomain = "sbdev.sp.api-platform.example";
                this.analyticsUrl = "https://dev-sb-event-api-dev6316.test.platform.example";
                break;
            default:
                // Reached only by a mode without an entry above. The exception is only
                // constructed, so serverMode is updated while the six fields keep their previous
                // values.
                new RuntimeException(serverMode.name() + " in " + SdkEnums.Region.JP.name() + " is not implemented yet.");
                break;
        }
    }

    /**
     * Reports the mode last passed to applyServerMode, even when that mode had no table entry.
     */
    @Override
    public final SdkEnums.ServerMode getServerMode() {
        return this.serverMode;
    }

    /**
     * May have been replaced by applyRemoteConfig after the mode's table value was set.
     */
    @Override
    public final String getPfApiDomain() {
        return this.pfApiDomain;
    }

    @Override
    public final String getAnalyticsUrl() {
        return this.analyticsUrl;
    }

    @Override
    public final void applyRemoteConfig(JSONObject jsonData) {
        // hasEffect only decides whether the closing log line runs when no key matched.
        boolean hasEffect = false;
        final String sp_web_domain = jsonData.optString("spWebDomain", null);
        final String sp_web_sslurl = jsonData.optString("spWebSSLUrl", null);
        final String pf_api_domain = jsonData.optString("pfApiDomain", null);
        // optString with a null fallback yields null for an absent key, which is how each field
        // below is skipped.
        String iap_api_url = jsonData.optString("iapApiUrlV", null);
        if (iap_api_url == null) {
            iap_api_url = jsonData.optString("iapApiUrl", null);
        }

        if (sp_web_domain != null) {
            SakashoSystem.log();
            SakashoSystem.log();
            this.spWebDomain = sp_web_domain;
            this.spWebBaseUrl = "http://" + sp_web_domain;
            SakashoSystem.log();
            SakashoSystem.log();
            hasEffect = true;
        }
        if (sp_web_sslurl != null) {
            SakashoSystem.log();
            this.spWebSslUrl = sp_web_sslurl;
            SakashoSystem.log();
            hasEffect = true;
        }
        if (pf_api_domain != null) {
            SakashoSystem.log();
            this.pfApiDomain = pf_api_domain;
            SakashoSystem.log();
            hasEffect = true;
        }

        if (iap_api_url != null) {
            SakashoSystem.log();
            this.iapApiUrl = iap_api_url;
            SakashoSystem.log();
            hasEffect = true;
        }

        if (!hasEffect) {
            SakashoSystem.log();
        }
    }
}
