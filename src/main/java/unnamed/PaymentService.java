/*
 * Client for the payment endpoints. Most methods build a URL and, when needed, a JSON body, then
 * hand one SakashoRequest the caller's callback wrapped in CookedResponseDelegate. Play billing
 * calls share one static BillingManager, created lazily and rebuilt whenever SakashoSystem reports
 * a different activity. checkServerStatus should run before a Play billing purchase or recovery,
 * because its answer stores the public key on that shared manager. getPurchasingStatus never
 * touches the network; it answers from PurchaseFlow's state.
 */
package unnamed;

import android.app.Activity;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 決済API: products, remaining currency, lot boxes and bought counts. Purchases in the Play billing
 * currency, and recovery of unfinished ones, run through PurchaseFlow with the SDK's BillingManager;
 * purchases in another currency are one request to the server.
 */
public final class PaymentService {
    /** The currency of Play billing purchases, the one PurchaseFlow asks the product in. */
    static final int IAB_CURRENCY_ID = 3;

    /**
     * Shared by every Play billing call, and read and replaced only inside the synchronized
     * billingManager().
     */
    private static BillingManager billingManager;
    /**
     * The activity the current manager was built for, kept to detect a new initialisation.
     */
    private static Activity billingActivity;

    private PaymentService() {}

    /**
     * The BillingManager handed to PurchaseFlow: made and set up once for the activity the SDK
     * was initialised with (again after an initialisation with another activity).
     */
    static synchronized BillingManager billingManager() {
        Activity activity = SakashoSystem.getActivity();
        // The comparison is by identity, so a different Activity instance rebuilds the manager
        // even if it is of the same class. On the first call the manager is null, so one is built.
        if (billingManager == null || billingActivity != activity) {
            // The previous manager is disposed before its reference is dropped.
            if (billingManager != null)
                billingManager.dispose();
            billingManager = new BillingManager(activity);
            billingActivity = activity;
            // Setup is started with a null listener, and nothing here waits on its result before
            // the manager is returned.
            billingManager.startSetup(null);
        }
        return billingManager;
    }

    /**
     * (GET) The server's payment status, asked before a Play billing purchase or recovery. Its
     * answer carries the Play licence key (iab_public_key) for the logged-in player, which is set
     * on the billing manager; without it PurchaseFlow answers NOT_LOGGED_IN.
     */
    public static void checkServerStatus(final ResponseCallback callback) {
        // The caller's callback is wrapped so the key can be stored before the caller sees the
        // answer.
        new SakashoRequest().setUrl("/v2/payment/status").send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                String publicKey;
                try {
                    // A body that is not a JSON object ends in INVALID_RESPONSE. A missing
                    // iab_public_key gives null, which is still set on the manager.
                    publicKey = JsonHelper.getStringOr(new JSONObject(ByteStrings.toUtf8String(body)), "iab_public_key", null);
                } catch (JSONException e) {
                    ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_RESPONSE, null);
                    return;
                }
                // The key is set before forwarding, so a purchase started from inside the caller's
                // callback already sees it.
                billingManager().setPublicKey(publicKey);
                callback.onResponse(code, headers, body);
            }

            @Override
            public void onResponse(int code, String reasonPhrase, byte[] body) {
                // The error form is passed through unchanged and leaves the stored key as it was.
                callback.onResponse(code, reasonPhrase, body);
            }

            @Override
            public int getCode() {
                return callback.getCode();
            }
        }));
    }

    public static void getLotBoxMaster(int id, int round, ResponseCallback callback) {
        // Example: id 7 and round 2 give "/v1/payment/lot_box_master/7?round=2".
        new SakashoRequest().setUrl("/v1/payment/lot_box_master/" + id + "?round=" + round)
                .send(new CookedResponseDelegate(callback));
    }

    public static void getLotBoxForPlayer(int id, ResponseCallback callback) {
        new SakashoRequest().setUrl("/v1/payment/lot_box/" + id).send(new CookedResponseDelegate(callback));
    }

    /** (PUT) Moves the player's lot box on to its next round. */
    public static void upgradeLotBoxForPlayer(int id, ResponseCallback callback) {
        new SakashoRequest().setUrl("/v1/payment/lot_box/" + id + "/upgrade").setHttpMethod(HttpMethod.PUT)
                .send(new CookedResponseDelegate(callback));
    }

    /** A null label or master group name is left out of the query. */
    public static void getProducts(int currencyId, Integer label, int productType, String masterGroupName,
                                   int page, int ipp, ResponseCallback callback) {
        // Parameters are appended in a fixed order. With currencyId 1, label null, productType 2,
        // no group name, page 1 and ipp 20 the URL is
        // "/v1/payment/products?currency_id=1&product_type=2&page=1&ipp=20".
        StringBuilder b = new StringBuilder("/v1/payment/products");
        b.append("?currency_id=").append(currencyId);
        b.append("&product_type=").append(productType);
        if (label != null)
            b.append("&label=").append(label);
        // Only the group name is URL-encoded; the other values are ints and go in as digits.
        if (masterGroupName != null)
            b.append("&master_group_name=").append(UrlBase64Codec.urlEncode(masterGroupName));
        b.append("&page=").append(page);
        b.append("&ipp=").append(ipp);
        new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(callback));
    }

    /** Null ids ask for every currency. */
    public static void getRemainingForCurrencyIds(int[] ids, ResponseCallback callback) {
        String url = "/v1/payment/remaining";
        // Example: ids {1, 3} give "/v1/payment/remaining?currency_ids=1,3".
        if (ids != null)
            url += "?currency_ids=" + ByteStrings.joinInts(ids, ",");
        new SakashoRequest().setUrl(url).send(new CookedResponseDelegate(callback));
    }

    public static void getGroupedProductBoughtCount(int[] groupKeys, ResponseCallback callback) {
        try {
            // These keys must pass the non-empty check, unlike getRemainingForCurrencyIds, where
            // null means every currency.
            ArgValidator.requireNonEmptyInts(groupKeys);
        } catch (IllegalArgumentException e) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        new SakashoRequest().setUrl("/v1/payment/grouped_product_bought_count?group_keys=" + ByteStrings.joinInts(groupKeys, ","))
                .send(new CookedResponseDelegate(callback));
    }

    public static void purchase(int productId, int quantity, int currencyId, ResponseCallback callback) {
        // A plain purchase has no names, no saved data and replace false. On the POST path its
        // body therefore carries only product_id, quantity and currency_id.
        purchaseAndSave(productId, quantity, currencyId, null, null, false, callback);
    }

    /**
     * In the Play billing currency this starts PurchaseFlow, which saves nothing; with Mobage,
     * another currency goes through PurchaseTransaction; otherwise the purchase and the save (when
     * names or playerData are given) are one POST.
     */
    public static void purchaseAndSave(int productId, int quantity, int currencyId, String[] names,
                                       String playerData, boolean replace, ResponseCallback callback) {
        // This check comes first, so for the Play billing currency the names, playerData and
        // replace are ignored even when SakashoSystem.dependsOnMobage() is true.
        if (currencyId == IAB_CURRENCY_ID) {
            PurchaseFlow.startPurchase(billingManager(), productId, quantity, callback);
            return;
        }
        // Names, playerData and replace are dropped on this path too.
        if (SakashoSystem.dependsOnMobage()) {
            // With Mobage, the purchase is a Mobage bank transaction.
            new PurchaseTransaction(productId, quantity, callback).createTransaction();
            return;
        }
        JSONObject savedData = null;
        // Saved data is checked before the body is built: text that is not a JSON object answers
        // INVALID_SAVED_DATA and nothing is sent.
        if (playerData != null) {
            savedData = PlayerDataService.parseSavedData(playerData);
            if (savedData == null) {
                ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_SAVED_DATA, null);
                return;
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("product_id", productId);
            body.put("quantity", quantity);
            body.put("currency_id", currencyId);
            // A null names array leaves the key out. PlayerDataService.toJsonArray(String[])
            // itself needs a non-null array.
            if (names != null)
                body.put("names", PlayerDataService.toJsonArray(names));
            // replace is sent only together with player_saved_data; without saved data it is
            // dropped.
            if (savedData != null) {
                body.put("player_saved_data", savedData);
                body.put("replace", replace);
            }
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setUrl("/v1/payment/purchase").setHttpMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(body.toString())).send(new CookedResponseDelegate(callback));
    }

    /** Answers {"purchasing": ...}: whether a Play billing purchase was waiting for its result. */
    public static void getPurchasingStatus(ResponseCallback callback) {
        // No request is made; the answer comes from PurchaseFlow's in-memory state.
        JSONObject status = new JSONObject();
        try {
            status.put("purchasing", PurchaseFlow.isPurchaseInProgress());
        } catch (JSONException e) {
            ErrorResponder.respondError(callback, "Can't make JSON.");
            return;
        }
        // The callback runs before this method returns, with status 200 and no headers.
        callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], ByteStrings.toUtf8Bytes(status.toString()));
    }

    /** Checks only: whether unfinished Play billing purchases exist and which can be recovered. */
    public static void runRecoveryProcess(ResponseCallback callback) {
        // true asks PurchaseFlow only to report; recover passes false for the same purchases.
        PurchaseFlow.runRecoveryProcess(billingManager(), true, callback);
    }

    /** Recovers the unfinished Play billing purchases. */
    public static void recover(ResponseCallback callback) {
        PurchaseFlow.runRecoveryProcess(billingManager(), false, callback);
    }
}
