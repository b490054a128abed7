/*
 * A two-level in-memory map from namespace to request signature to CachedResponse, shared through
 * the static instance. Every method locks the instance, so the inner maps are only touched under
 * that lock. clear drops a whole namespace at once.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Responses kept per namespace and request signature, for the player's session. */
public class AccountCache {
    public static AccountCache instance = new AccountCache();

    private final Map<String, Map<String, CachedResponse>> namespaces = new HashMap<String, Map<String, CachedResponse>>();

    public synchronized CachedResponse get(String namespace, String signature) {
        Map<String, CachedResponse> entries = namespaces.get(namespace);
        return entries == null ? null : entries.get(signature);
    }

    public synchronized void put(String namespace, String signature, CachedResponse response) {
        Map<String, CachedResponse> entries = namespaces.get(namespace);
        if (entries == null) {
            // Inner maps are created on the first put to a namespace, so get on an unknown
            // namespace returns null without creating one.
            entries = new HashMap<String, CachedResponse>();
            namespaces.put(namespace, entries);
        }
        entries.put(signature, response);
    }

    public synchronized void clear(String namespace) {
        namespaces.remove(namespace);
    }
}
