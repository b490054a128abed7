/*
 * Stand-in for the Google Play billing service (the Play Store app's in-app billing service,
 * billing API 3) that the SDK's billing helper binds to: in memory and in-process. It sells what
 * its catalogue lists (addProduct: what the Play Console would hold) and answers unpaid: a buy
 * screen ends cancelled by the user and no purchase is owned, unless a test's own call to
 * putPurchase says the player pays for a product. The next buy screen for that product then hands
 * the purchase over, and it stays owned until consumed. The stand-in holds no signing key of its
 * own: a purchase is signed (SHA1withRSA over its data) with the private key that the test's
 * putPurchase call hands in.
 */
package stubs.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** The products the player pays for at their next buy screen, with the key that signs the purchase. */
    private final Map<String, PrivateKey> paid = new HashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private final Map<String, PrivateKey> ownedKeys = new HashMap<>();
    private Intent lastBuy;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String sku, String price, long priceAmountMicros, String currencyCode) {
        catalogue.put(sku, json("productId", sku, "type", "inapp", "price", price,
                "price_amount_micros", priceAmountMicros, "price_currency_code", currencyCode));
    }

    /** The player pays for sku at its next buy screen; signingKey signs the purchase. */
    public synchronized void putPurchase(String sku, PrivateKey signingKey) {
        paid.put(sku, signingKey);
    }

    /** What the buy screen last asked for (getBuyIntent) hands back to the activity that started it. */
    public synchronized Instrumentation.ActivityResult buyScreen() {
        String sku = lastBuy.getStringExtra("sku");
        Intent data = new Intent();
        PrivateKey key = paid.remove(sku);
        if (key == null) {
            data.putExtra("RESPONSE_CODE", 1); // user cancelled: nothing paid
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        JSONObject purchase = json("orderId", "GPA." + UUID.randomUUID(), "packageName", lastBuy.getStringExtra("packageName"),
                "productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                "developerPayload", lastBuy.getStringExtra("developerPayload"), "purchaseToken", UUID.randomUUID().toString());
        owned.put(sku, purchase);
        ownedKeys.put(sku, key);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString(), key));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        // apiVersion, packageName and type are ignored, so an "inapp" product is listed even when
        // subscriptions are asked for. Google Play lists only products of the requested type.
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
        // No activity here handles this action, whereas Google Play's PendingIntent opens its
        // purchase screen; buyScreen() supplies the result that screen would hand back.
        lastBuy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
                .putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
        Bundle answer = response(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, lastBuy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // type and continuationToken are ignored, so every owned purchase comes back in one answer
        // with no INAPP_CONTINUATION_TOKEN. Google Play lists only the requested type and pages a
        // long list through that token.
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue().toString());
            signatures.add(sign(e.getValue().toString(), ownedKeys.get(e.getKey())));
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
                ownedKeys.remove(e.getKey());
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

    private static String sign(String data, PrivateKey key) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
