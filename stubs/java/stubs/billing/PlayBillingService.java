/*
 * Stand-in for the Google Play billing service (the Play Store app's in-app billing service,
 * billing API 3) that the SDK's billing helper binds to: in memory and in-process. It sells what
 * its catalogue lists (addProduct: what the Play Console would hold) and answers unpaid: a buy
 * screen ends cancelled by the user and no purchase is owned, unless a test's own call to
 * putPurchase says the player pays for a product. The next buy screen for that product then hands
 * the purchase over, and it stays owned until consumed. A purchase's signature is a SHA-256 digest
 * of its data (there is no Play signing key here).
 */
package stubs.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private Intent lastBuy;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String sku, String price, long priceAmountMicros, String currencyCode) {
        catalogue.put(sku, json("productId", sku, "type", "inapp", "price", price,
                "price_amount_micros", priceAmountMicros, "price_currency_code", currencyCode));
    }

    /** The player pays for sku at its next buy screen. */
    public synchronized void putPurchase(String sku) {
        paid.add(sku);
    }

    /** What the buy screen last asked for (getBuyIntent) hands back to the activity that started it. */
    public synchronized Instrumentation.ActivityResult buyScreen() {
        String sku = lastBuy.getStringExtra("sku");
        Intent data = new Intent();
        if (!paid.remove(sku)) {
            data.putExtra("RESPONSE_CODE", 1); // user cancelled: nothing paid
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        JSONObject purchase = json("orderId", "GPA." + UUID.randomUUID(), "packageName", lastBuy.getStringExtra("packageName"),
                "productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                "developerPayload", lastBuy.getStringExtra("developerPayload"), "purchaseToken", UUID.randomUUID().toString());
        owned.put(sku, purchase);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku).toString());
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(4); // item unavailable
        }
        if (owned.containsKey(sku)) {
            return response(7); // item already owned
        }
        lastBuy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
                .putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
        Bundle answer = response(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, lastBuy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue().toString());
            signatures.add(sign(e.getValue().toString()));
        }
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(e.getKey());
                return 0;
            }
        }
        return 8; // item not owned
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String sign(String data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
