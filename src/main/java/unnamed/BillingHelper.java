/*
 * Wraps the Play in-app billing service for BillingManager. SetupServiceConnection fills service
 * and setupDone when the service connects. Every operation first checks disposed and setupDone,
 * then claims the single async slot through startAsyncOperation. The consume and query runnables
 * do their service calls off the main thread. Each one frees the slot with endAsyncOperation and
 * then posts its result to the caller's Handler, unless the helper was disposed. A purchase is
 * split in two: launchPurchaseFlow stores the request code, listener and item type and starts the
 * buy screen. handleActivityResult later matches that code, releases the slot, and parses and
 * verifies what came back.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;

/**
 * Talks to the Play in-app billing service (billing API 3) for BillingManager: binds to it, asks
 * product details, owned purchases, consumes, and runs the buy screen. One asynchronous operation
 * runs at a time; its result reaches the listener through the Handler it was started with. Codes
 * below zero are the helper's own: -1001 remote exception, -1002 bad response, -1003 purchase
 * signature verification failed, -1004 send intent failed, -1005 user cancelled, -1006 unknown
 * purchase response, -1007 missing purchase token, -1008 missing purchase data.
 */
public class BillingHelper {
    /**
     * Passed as the first argument of every service call.
     */
    static final int API_VERSION = 3;

    /**
     * True only after onServiceConnected got a non-null service interface; checkSetupDone throws
     * while it is false.
     */
    boolean setupDone = false;
    boolean autoRefresh = false;
    /**
     * Once true, checkNotDisposed throws, a late service connection is ignored and the runnables
     * drop their result posts.
     */
    boolean disposed = false;
    Context context;
    String publicKey;
    ServiceConnection serviceConnection;
    /**
     * Set in onServiceConnected and nulled again in onServiceDisconnected.
     */
    IInAppBillingService service;

    /** The purchase waiting for its activity result, with its request code and item type. */
    PurchaseListener purchaseListener;
    /**
     * Stays 0 until a purchase starts, so a result with code 0 passes the first check of
     * handleActivityResult and then returns false because no listener is waiting.
     */
    int requestCode;
    String purchasingItemType;

    /**
     * Both fields are read and written only inside the synchronized start/end methods, because
     * worker threads and the main thread both release the slot.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    void logDebug(String msg) {
        SakashoSystem.log();
    }

    void checkNotDisposed() {
        if (disposed)
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
    }

    void checkSetupDone(String operation) {
        if (!setupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Allows one operation at a time. Every path that calls this must reach endAsyncOperation, or
     * each later operation throws here, naming the one still held. For a purchase, the slot is
     * held from launchPurchaseFlow until handleActivityResult.
     */
    synchronized void startAsyncOperation(String operation) {
        if (asyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
    }

    synchronized void endAsyncOperation() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** Starts the buy screen for sku; its outcome comes back through handleActivityResult. */
    void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                            PurchaseListener listener, String extraData) {
        // The checks come before the slot is claimed, so a failed check leaves no operation marked
        // in progress.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        startAsyncOperation("launchPurchaseFlow");
        try {
            // extraData goes to the service unchanged.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = responseCode(buyIntentBundle);
            // A non-zero service code frees the slot and reports at once, on the caller's thread
            // rather than through a Handler.
            if (response != 0) {
                endAsyncOperation();
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the buy screen starts, because handleActivityResult needs them to
            // match and type the result.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            // The Activity receives the result under requestCode; it must be forwarded to
            // handleActivityResult, which alone frees the slot on success.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the listener makes a later result with the same request code return false
            // instead of reporting twice.
            purchaseListener = null;
            endAsyncOperation();
            listener.onPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            // Only getBuyIntent throws this, before any purchase state was stored, so there is
            // nothing to clear.
            endAsyncOperation();
            listener.onPurchaseFinished(new IabResult(-1001, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands the buy screen's result to the waiting purchase. False when the request code is not
     * the purchase's or no purchase is waiting.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code returns false before the disposed and setup checks, so unrelated
        // results never throw.
        if (requestCode != this.requestCode)
            return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The listener is taken and cleared, and the slot is freed, before any callback runs. A
        // listener may therefore start the next operation from inside onPurchaseFinished.
        PurchaseListener listener = purchaseListener;
        if (listener == null)
            return false;
        purchaseListener = null;
        endAsyncOperation();

        if (data == null) {
            listener.onPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE in the extras counts as 0.
        int response = responseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // RESULT_OK with code 0 is parsed and verified. RESULT_OK with another code reports that
        // service code. RESULT_CANCELED gives -1005, and any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes before verification so that the failure message can name the sku;
                // the item type is the one stored by launchPurchaseFlow.
                purchase = new Purchase(purchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
                return true;
            }
            // Checked against the raw purchaseData string as received, not against the parsed
            // Purchase.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onPurchaseFinished(new IabResult(-1003, "Signature verification failed for sku " + purchase.sku), null);
                return true;
            }
            listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(-1005, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Whether signature is publicKey's (base64 X.509 RSA key) SHA1withRSA signature of the purchase data. */
    boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // A new verifier and key are built on each call; nothing is cached between purchases.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // The signature covers these exact UTF-8 bytes, so the purchase JSON must not be
            // re-serialized before this point.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** RESPONSE_CODE of a service answer; absent means 0 (OK). */
    static int responseCode(Bundle b) {
        // Both a null bundle and an absent key give 0.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null)
            return 0;
        // The value may arrive as Long or Integer; for example, 7L gives 7. Any other type throws
        // ClassCastException.
        return o instanceof Long ? (int) ((Long) o).longValue() : (Integer) o;
    }

    /** Connects the helper to the bound billing service and tells the setup listener. */
    class SetupServiceConnection implements ServiceConnection {
        private final SetupListener listener;

        SetupServiceConnection(SetupListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection that arrives after disposal sets nothing and does not call the
            // listener.
            if (disposed)
                return;
            logDebug("Billing service connected.");
            service = IInAppBillingService.Stub.asInterface(binder);
            // When asInterface yields null, setup stays undone and the listener gets code 3.
            setupDone = service != null;
            if (listener != null)
                listener.onSetupFinished(setupDone ? new IabResult(0, "Setup successful.")
                        : new IabResult(3, "Billing service unavailable on device."));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logDebug("Billing service disconnected.");
            service = null;
        }
    }

    /** Consumes the purchases one by one on a worker thread. */
    class ConsumeRunnable implements Runnable {
        /**
         * A single-purchase consume and a multi-purchase consume share this class; either listener
         * may be null.
         */
        private final List<Purchase> purchases;
        private final ConsumeListener listener;
        private final Handler handler;
        private final ConsumeMultiListener multiListener;

        ConsumeRunnable(List<Purchase> purchases, ConsumeListener listener, Handler handler,
                        ConsumeMultiListener multiListener) {
            this.purchases = purchases;
            this.listener = listener;
            this.handler = handler;
            this.multiListener = multiListener;
        }

        @Override
        public void run() {
            // Holds one result per purchase, in the same order as purchases.
            final List<IabResult> results = new ArrayList<IabResult>();
            for (Purchase purchase : purchases) {
                // Purchases are consumed one after another; a failing one does not stop the rest.
                results.add(consume(purchase));
            }
            // The slot is freed before the results are posted, so the callbacks can start another
            // operation.
            endAsyncOperation();
            if (!disposed && listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The single listener sees only the first purchase and its result, so
                        // purchases must not be empty when it is set. With three purchases, it
                        // still gets only the first.
                        listener.onConsumeFinished(purchases.get(0), results.get(0));
                    }
                });
            }
            // When both listeners are set, both are posted, the single one first.
            if (!disposed && multiListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        multiListener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }

        private IabResult consume(Purchase purchase) {
            // A null or empty token gives -1007 without calling the service.
            if (purchase.token == null || purchase.token.length() == 0)
                return new IabResult(-1007, "PurchaseInfo is missing token for sku: " + purchase.sku);
            try {
                int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
                return response == 0 ? new IabResult(0, "Successful consume of sku " + purchase.sku)
                        : new IabResult(response, "Error consuming sku " + purchase.sku);
            } catch (RemoteException e) {
                return new IabResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
            }
        }
    }

    /** Reads the owned purchases, and with querySkuDetails also the details of their products and of moreSkus. */
    class QueryInventoryRunnable implements Runnable {
        /**
         * When false, only owned purchases are read and skuMap stays empty.
         */
        private final boolean querySkuDetails;
        private final List<String> moreSkus;
        private final InventoryListener listener;
        private final Handler handler;

        QueryInventoryRunnable(boolean querySkuDetails, List<String> moreSkus, InventoryListener listener, Handler handler) {
            this.querySkuDetails = querySkuDetails;
            this.moreSkus = moreSkus;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void run() {
            final Inventory inventory = new Inventory();
            IabResult result;
            try {
                // Product details are queried only if reading purchases succeeded. For example,
                // owned {"a"} plus moreSkus ["b"] queries "a" and "b"; a sku given twice is sent
                // twice but ends up once in skuMap.
                result = queryPurchases(inventory);
                if (result.isSuccess() && querySkuDetails) {
                    List<String> skus = new ArrayList<String>(inventory.purchaseMap.keySet());
                    if (moreSkus != null)
                        skus.addAll(moreSkus);
                    // Details are always asked for the "inapp" type, whatever the owned items are.
                    result = querySkuDetailsInto("inapp", skus, inventory.skuMap);
                }
            } catch (RemoteException e) {
                result = new IabResult(-1001, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
            }
            // The inventory is posted even on failure, and may then be partly filled.
            endAsyncOperation();
            final IabResult finalResult = result;
            if (!disposed && listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }

        private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
            // A null token asks for the first page; each answer may carry a token for the next
            // page.
            String continuationToken = null;
            boolean verificationFailed = false;
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", continuationToken);
                int response = responseCode(owned);
                // A non-zero code ends the loop at once; purchases from earlier pages stay in the
                // inventory.
                if (response != 0)
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists are read by the same index and must be the same
                // length.
                for (int i = 0; i < data.size(); i++) {
                    // A JSONException here leaves the loop and becomes -1002 in run.
                    Purchase purchase = new Purchase("inapp", data.get(i), signatures.get(i));
                    // A purchase that fails verification is left out, but the loop goes on. The
                    // result becomes -1003 only after all pages are read. Under one sku, a later
                    // page replaces an earlier entry.
                    if (verifyPurchase(data.get(i), signatures.get(i)))
                        inventory.purchaseMap.put(purchase.sku, purchase);
                    else
                        verificationFailed = true;
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null && continuationToken.length() > 0);
            if (verificationFailed)
                return new IabResult(-1003, "Signature verification failed for an owned purchase.");
            return new IabResult(0, "Inventory refresh successful.");
        }
    }

    /** Reads the details of the given products of one item type. */
    class QuerySkuDetailsRunnable implements Runnable {
        private final String itemType;
        private final List<String> skus;
        private final SkuDetailsListener listener;
        private final Handler handler;

        QuerySkuDetailsRunnable(String itemType, List<String> skus, SkuDetailsListener listener, Handler handler) {
            this.itemType = itemType;
            this.skus = skus;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void run() {
            // A fresh map is filled on each run and posted even when the query failed.
            final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
            IabResult result;
            try {
                result = querySkuDetailsInto(itemType, skus, details);
            } catch (RemoteException e) {
                result = new IabResult(-1001, "Remote exception while querying sku details.");
            } catch (JSONException e) {
                result = new IabResult(-1002, "Error parsing JSON response while querying sku details.");
            }
            endAsyncOperation();
            final IabResult finalResult = result;
            if (!disposed && listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsFinished(finalResult, details);
                    }
                });
            }
        }
    }

    /**
     * Runs on the runnables' worker threads and adds the details to into, keyed by sku; a later
     * entry with the same sku replaces an earlier one.
     */
    IabResult querySkuDetailsInto(String itemType, List<String> skus, Map<String, SkuDetails> into) throws RemoteException, JSONException {
        // An empty list succeeds without calling the service.
        if (skus.isEmpty())
            return new IabResult(0, "No skus to query.");
        Bundle query = new Bundle();
        // The skus are copied into an ArrayList because the Bundle stores that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        int response = responseCode(answer);
        if (response != 0)
            return new IabResult(response, "Error querying sku details.");
        ArrayList<String> list = answer.getStringArrayList("DETAILS_LIST");
        // A code 0 answer without DETAILS_LIST is reported as a bad response (-1002).
        if (list == null)
            return new IabResult(-1002, "Bad response: no DETAILS_LIST.");
        for (String json : list) {
            SkuDetails d = new SkuDetails(json);
            into.put(d.sku, d);
        }
        return new IabResult(0, "Sku details query successful.");
    }

    public interface SetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface PurchaseListener {
        /**
         * info is non-null only when the result code is 0.
         */
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public interface ConsumeListener {
        /**
         * Receives the first purchase of a consume and its result.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface ConsumeMultiListener {
        /**
         * results has one entry per purchase, in the same order.
         */
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface InventoryListener {
        /**
         * inventory is always given, even when result is a failure.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface SkuDetailsListener {
        void onSkuDetailsFinished(IabResult result, Map<String, SkuDetails> detailsMap);
    }
}
