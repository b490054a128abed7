/*
 * Holds the key and secret pair in a single ApiCredentials object that setCredentials overwrites
 * in place.
 */
package unnamed;

public final class SdkCredentials {

    public ApiCredentials credentials;

    SdkCredentials() {
        this.credentials = new ApiCredentials();
    }

    public final void setCredentials(final String key, final String secret) {
        this.credentials.key = key;
        this.credentials.secret = secret;
    }
}
