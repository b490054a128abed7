/*
 * Immutable record of one billing purchase. It keeps the receipt text and signature as given and
 * reads the SKU, token and developer payload out of the receipt when constructed.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it: the purchase data JSON (receipt) and its
 * signature, both handed to the server unchanged.
 */
public class Purchase {
    public final String itemType;
    public final String receipt;
    public final String signature;
    public final String sku;
    public final String token;
    public final String developerPayload;

    public Purchase(String itemType, String receipt, String signature) throws JSONException {
        this.itemType = itemType;
        this.receipt = receipt;
        this.signature = signature;
        // A receipt that is not a JSON object makes the constructor throw, so no half-built
        // Purchase exists.
        JSONObject o = new JSONObject(receipt);
        // An absent productId or purchaseToken gives an empty string, but an absent
        // developerPayload gives null.
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
        this.developerPayload = o.optString("developerPayload", null);
    }

    @Override
    public String toString() {
        // Shows the type and receipt; the signature is not included.
        return "PurchaseInfo(type:" + itemType + "):" + receipt;
    }
}
