/*
 * Parses one product's JSON into final fields, once, at construction.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the billing service lists it: its formatted price, price in micros and currency. */
public class SkuDetails {
    public final String sku;
    public final String price;
    public final long priceAmountMicros;
    public final String currencyCode;

    /**
     * A missing productId gives an empty string, a missing price or currency gives null, and a
     * missing micros value gives 0. Malformed JSON throws JSONException.
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.sku = o.optString("productId");
        this.price = o.optString("price", null);
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.currencyCode = o.optString("price_currency_code", null);
    }
}
