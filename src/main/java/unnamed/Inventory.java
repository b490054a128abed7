/*
 * Holds product details and owned purchases, each keyed by SKU. The maps are package-visible so
 * that code in the package fills them, and getPurchase gives null for a SKU with no purchase.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** What the billing service reports for the player: owned purchases and the details of their products, by SKU. */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
