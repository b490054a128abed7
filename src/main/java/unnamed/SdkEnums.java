/*
 * Holds two plain enums, the server modes and the regions, with no fields or behaviour beyond
 * their constant names and order.
 */
package unnamed;

/**
 * The ad SDK's server modes (chosen by serverType in sakasho_ad_config.xml) and regions.
 */
public final class SdkEnums {
    public enum ServerMode {
        PRODUCTION_SERVICE,
        PRODUCTION_SERVICE_NO_SSL,
        PRODUCTION_SANDBOX,
        STAGING_SERVICE,
        STAGING_SANDBOX,
        TESTING_SERVICE,
        TESTING_SANDBOX,
        DEVELOPMENT_SERVICE,
        DEVELOPMENT_SANDBOX
    }

    public enum Region {
        JP,
        KR
    }
}
