/*
 * Mutable static fields, null until they are assigned.
 */
package unnamed;

/**
 * The ad SDK's client type, name and version, set by AdSdk.initialize and sent as the user agent.
 */
public final class ClientInfo {
    public static String clientType;
    public static String clientName;
    public static String sdkVersion;
}
