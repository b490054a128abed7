/*
 * Runs an in-app purchase from the server product lookup, through the store checkout, to the
 * server confirmation, and on request replays unfinished purchases. startPurchase fetches the
 * product, reads its price from the store, saves the transaction locally and on the server, then
 * starts a purchasing activity. continuePurchaseFlow, given an Activity, launches the store dialog
 * for the current flow, and closeTransaction sends the receipt and consumes the purchase. Static
 * fields (inProgress, current, activity, waitingBegun) let only one purchase or recovery run at a
 * time, and the completion and failure paths shown call release before answering the caller.
 * runRecoveryProcess takes the same slot, matches saved transactions against the store inventory
 * and runs a chain of RecoveryTask objects.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BillingManager.ActionCallback;
import unnamed.BillingManager.PaymentTransaction;
import unnamed.BillingManager.ResultCallback;
import unnamed.BillingHelper.ConsumeListener;
import unnamed.BillingHelper.InventoryListener;
import unnamed.BillingHelper.PurchaseListener;
import unnamed.BillingHelper.SkuDetailsListener;
import unnamed.RecoveryTask.RecoveryListener;

/**
 * Instances carry one purchase's data; all coordination lives in static methods and in static
 * fields read and written under the class lock by the synchronized methods.
 */
public class PurchaseFlow {
    /**
     * True while a purchase or recovery holds the single slot; set by tryAcquire and cleared by
     * release or reset.
     */
    private static boolean inProgress = false;
    /**
     * The purchase being run, or null when idle or during recovery; continuePurchaseFlow,
     * isPurchaseInProgress and handlePurchasingResult all read it.
     */
    private static PurchaseFlow current = null;
    /**
     * Activity handed to continuePurchaseFlow; release finishes it so the purchasing screen closes
     * when the flow ends.
     */
    private static Activity activity = null;

    static String TAG = PurchaseFlow.class.getSimpleName();

    /**
     * Filled in step by step: productId here, platformProductId from the product lookup, the price
     * fields from SKU details, transactionId from the server, and recoveryAction before each local
     * save.
     */
    final BillingManager.PaymentTransaction transaction = new BillingManager.PaymentTransaction();
    /**
     * Sent only in the transaction request body; the store launch and its payload do not include
     * it.
     */
    final int quantity;

    /**
     * May be null; the forwarding overrides below check it before calling it.
     */
    final ResponseCallback callback;

    /**
     * Store billing service used for the SKU query, the purchase launch, activity results and
     * consumption.
     */
    BillingManager iabService;

    /**
     * Private, so flows are only built by startPurchase; recovery holds the slot without creating
     * one.
     */
    private PurchaseFlow(
            BillingManager iabService, final int productId, int quantity, ResponseCallback callback) {
        this.iabService = iabService;
        this.transaction.productId = productId;

        this.quantity = quantity;

        this.callback = callback;
    }

    /**
     * Unlike release(), this does not finish the stored activity and leaves waitingBegun
     * unchanged.
     */
    static void reset() {
        inProgress =false;
        current = null;
        activity = null;
    }

    /**
     * Each asynchronous step nests inside the previous step's callback, so steps run strictly in
     * order. Any failure before the server issues a transaction id releases the slot and responds
     * at once; after that point failures go through finishWithError so the server is told the
     * outcome first.
     */
    public static void startPurchase(BillingManager billing, final int productId, int quantity,
                              ResponseCallback callback) {
        // The flow is built before acquiring so that a busy response can still reach its callback.
        final PurchaseFlow flow = new PurchaseFlow(billing, productId, quantity, callback);
        // A second call while any purchase or recovery runs is refused with FLOW_BUSY without
        // touching the running flow's state.
        if(!tryAcquire(flow)) {
            ErrorResponder.respondErrorCode(flow.callback, ErrorCode.FLOW_BUSY, null);
            return;
        }

        SakashoSystem.log();

        // For productId 42 the path is /v2/payment/product/42?currency_id= followed by
        // IAB_CURRENCY_ID.
        String uri = new StringBuilder()
                .append("/v2/payment/product/")
                .append(flow.transaction.productId)
                .append("?currency_id=").append(PaymentService.IAB_CURRENCY_ID)
                .toString();

        BillingManager.fetchTransaction(uri,
            new ResponseCallback() {
                @Override
                public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                    final String responseJson = ByteStrings.toUtf8String(body);
                    SakashoSystem.log();
                    JSONObject product;
                    try {
                        // Throws when the body is not JSON or has no product object; both cases
                        // end as INVALID_RESPONSE.
                        product = (new JSONObject(responseJson)).getJSONObject("product");
                    } catch (JSONException e) {
                        SakashoSystem.log();
                        release();
                        ErrorResponder.respondErrorCode(flow.callback, ErrorCode.INVALID_RESPONSE, null);
                        return;
                    }

                    flow.transaction.platformProductId = JsonHelper.getStringOr(
                            product, "platform_product_id", null);
                    // A missing key yields null, and an all-blank value such as three spaces fails
                    // the trim check, so both report PRODUCT_NOT_FOUND.
                    if (flow.transaction.platformProductId == null
                            || flow.transaction.platformProductId.trim().length() == 0) {
                        release();
                        ErrorResponder.respondErrorCode(flow.callback, ErrorCode.PRODUCT_NOT_FOUND, null);
                        return;
                    }

                    // The status response body is not read; reaching the success overload lets the
                    // flow go on, and the error overload ends it.
                    PaymentService.checkServerStatus(new ResponseCallback() {
                        @Override
                        public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                            // A null public key is treated as not logged in and stops the flow
                            // before any store call.
                            if (flow.iabService.getPublicKey() == null) {
                                release();
                                ErrorResponder.respondErrorCode(flow.callback, ErrorCode.NOT_LOGGED_IN, null);
                                return;
                            }

                            // Get price from IAB.
                            SakashoSystem.log();
                            // A one-element list holding the store SKU from the product lookup.
                            ArrayList<String> skus = new ArrayList<>();
                            skus.add(flow.transaction.platformProductId);
                            // A false return is treated as the query never starting, so the else
                            // block below releases and responds itself instead of waiting for the
                            // listener.
                            if (!flow.iabService.querySkuDetails(skus, new SkuDetailsListener() {
                                @Override
                                public void onSkuDetailsFinished(IabResult result, Map<String, SkuDetails> detailsMap) {
                                    SkuDetails skuDetails;
                                    // A failed query and a SKU absent from the map both pass null
                                    // on to parsePrice.
                                    if (result.isFailure()) {
                                        SakashoSystem.log();
                                        skuDetails = null;
                                    } else {
                                        skuDetails = detailsMap.get(flow.transaction.platformProductId);
                                    }

                                    SakashoSystem.log();
                                    int price = BillingManager.parsePrice(skuDetails);
                                    // A price of 0 counts as no price; the message carries the
                                    // query result for diagnosis.
                                    if (price == 0) {
                                        release();
                                        ErrorResponder.respondErrorCode(flow.callback, ErrorCode.IAB_FAILURE,
                                                "Failed to get price: " + result);
                                        return;
                                    }

                                    // Price, micros and currency code are kept on the transaction
                                    // so the request below, the launch payload and
                                    // closeTransaction all use the same values.
                                    flow.transaction.platformPrice = price;
                                    flow.transaction.platformPriceAmountMicros = skuDetails.priceAmountMicros;
                                    flow.transaction.platformCurrencyCode = skuDetails.currencyCode;

                                    // Save transaction.
                                    String requestBody;
                                    SakashoSystem.log();
                                    // Example body:
                                    // {"product_id":42,"quantity":1,"price":120,"price_amount_micros":120000000,"currency_code":"JPY"};
                                    // key order in the string is left to JSONObject.
                                    JSONObject request = new JSONObject();
                                    try {
                                        request.put("product_id", flow.transaction.productId);
                                        request.put("quantity", flow.quantity);
                                        request.put("price", flow.transaction.platformPrice);
                                        request.put("price_amount_micros", flow.transaction.platformPriceAmountMicros);
                                        request.put("currency_code", flow.transaction.platformCurrencyCode);
                                    } catch (JSONException e) {
                                        SakashoSystem.log();
                                        release();
                                        ErrorResponder.respondError(flow.callback, "Can't build json object: " + e.getMessage());
                                        return;
                                    }
                                    requestBody = request.toString();

                                    // The local record is written with recoveryAction 1 before the
                                    // server is asked to create the transaction, so it exists
                                    // locally before the server knows of it.
                                    flow.transaction.recoveryAction = 1;
                                    // If the local save fails nothing has been sent to the server
                                    // yet, so releasing and reporting TRANSACTION_FAILED needs no
                                    // cleanup.
                                    if (!BillingManager.saveTransaction(false, flow.transaction)) {
                                        release();
                                        ErrorResponder.respondErrorCode(flow.callback, ErrorCode.TRANSACTION_FAILED, null);
                                        return;
                                    }

                                    // Create a transaction
                                    BillingManager.postTransaction(requestBody, new ResponseCallback() {
                                        @Override
                                        public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                                            String bodyStr = ByteStrings.toUtf8String(body);
                                            SakashoSystem.log();

                                            JSONObject response;
                                            try {
                                                response = new JSONObject(bodyStr);
                                                // A body without transaction_id throws here; the
                                                // flow then reports action 1 to the server through
                                                // finishWithError instead of releasing directly.
                                                flow.transaction.transactionId = response.getString("transaction_id");
                                            } catch (JSONException e) {
                                                SakashoSystem.log();
                                                flow.finishWithError(1, ErrorCode.INVALID_RESPONSE, null);
                                                return;
                                            }

                                            // **** Checkpoint. Tx saved. ****

                                            BillingManager.saveTransaction(true, flow.transaction);

                                            // Open billing dialog.
                                            SakashoSystem.log();
                                            // The purchasing activity is started from the current
                                            // system activity; the store dialog only opens later,
                                            // when continuePurchaseFlow receives an Activity.
                                            Activity activity = SakashoSystem.getActivity();
                                            Intent intent = new Intent(activity.getApplicationContext(),
                                                    SakashoIabPurchasingActivity.class);
                                            activity.startActivity(intent);

                                            (new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SakashoSystem.log();
                                                    // Watchdog: polls every 100 ms for up to 5000 ms
                                                    // (about 50 sleeps) until something calls
                                                    // tryBeginWaiting; an interrupt only cuts one sleep
                                                    // short.
                                                    long startMillis = System.currentTimeMillis();
                                                    while (!PurchaseFlow.hasWaitingBegun() &&
                                                            System.currentTimeMillis() - startMillis < 5000) {
                                                        try {
                                                            Thread.sleep(100);
                                                        } catch (InterruptedException e) { /* ignore */ }
                                                    }

                                                    // tryBeginWaiting is synchronized, so exactly one
                                                    // caller claims the latch. If nothing claimed it
                                                    // within 5 s this thread wins, releases and posts
                                                    // TIMEOUT; if it was claimed at, say, 1.2 s, the
                                                    // loop ends then, this call returns false and the
                                                    // flow goes on.
                                                    if (PurchaseFlow.tryBeginWaiting()) {
                                                        SakashoSystem.log();
                                                        release();
                                                        // The TIMEOUT response goes through
                                                        // SakashoSystem.post rather than being called from
                                                        // this background thread.
                                                        SakashoSystem.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ErrorResponder.respondErrorCode(
                                                                        flow.callback, ErrorCode.TIMEOUT, null);

                                                            }
                                                        });
                                                    } else {
                                                        SakashoSystem.log();
                                                    }
                                                }
                                            })).start();
                                        }

                                        @Override
                                        public void onResponse(int code, String type, byte[] body) {
                                            // resolveErrorCode may replace the type using the body
                                            // before it is classified and forwarded.
                                            type = ErrorBodyBuilder.resolveErrorCode(type, body);

                                            // Any code other than FATAL or DENIED, including null,
                                            // drops the locally saved transaction; FATAL and
                                            // DENIED keep it.
                                            if(isRetryable(type))
                                                BillingManager.removeTransaction(flow.transaction.productId);

                                            // Released before forwarding so the caller's callback
                                            // can start a new flow right away.
                                            release();
                                            if (flow.callback != null)
                                                flow.callback.onResponse(code, type, body);
                                        }

                                        // Delegates to the caller's callback, or returns 0 when
                                        // there is none; the other wrappers use the same pattern.
                                        @Override
                                        public int getCode() {
                                            if (flow.callback != null)
                                                return flow.callback.getCode();
                                            else
                                                return 0;
                                        }
                                    });
                                }
                            })) {
                                // The query never started: release and end with IAB_FAILURE and a
                                // fixed message.
                                SakashoSystem.log();
                                release();
                                ErrorResponder.respondErrorCode(
                                        flow.callback, ErrorCode.IAB_FAILURE,
                                        "Failed to begin querying sku details");
                                return;
                            }
                        }

                        @Override
                        public void onResponse(int code, String type, byte[] body) {
                            // Server status error: release, then forward unchanged.
                            release();
                            if (flow.callback != null)
                                flow.callback.onResponse(code, type, body);
                        }

                        @Override
                        public int getCode() {
                            if (flow.callback != null)
                                return flow.callback.getCode();
                            else
                                return 0;
                        }
                    });
                }

                @Override
                public void onResponse(int code, String type, byte[] body) {
                    SakashoSystem.log();

                    // Product lookup error: release, then forward unchanged.
                    release();
                    if (flow.callback != null)
                        flow.callback.onResponse(code, type, body);
                }

                @Override
                public int getCode() {
                    if (flow.callback != null)
                        return flow.callback.getCode();
                    else
                        return 0;
                }
            });
    }

    /**
     * Does nothing when no purchase is current, as during recovery or after a timeout release.
     * Otherwise it stores the Activity and launches the store dialog: success goes to
     * closeTransaction, the aborted codes report recovery action 0, and other failures release
     * with IAB_FAILURE.
     */
    public static synchronized void continuePurchaseFlow(Activity activity) {
        SakashoSystem.log();
        if (current != null) {
            final PurchaseFlow flow = current;
            SakashoSystem.log();
            // Stored so that release finishes this activity when the flow ends.
            PurchaseFlow.activity = activity;

            // The last argument joins productId, transactionId, price, micros and currency with
            // colons, for example 42:tx9:120:120000000:JPY; the StringBuilder capacity of 8 only
            // sizes the starting buffer.
            if (!flow.iabService.launchPurchaseFlow(activity, flow.transaction.platformProductId,
                    new PurchaseListener() {
                        @Override
                        public void onPurchaseFinished(IabResult result, Purchase info) {
                            SakashoSystem.log();
                            if (result.isSuccess()) {
                                // closeTransaction gets recovery false; its outcome, success or
                                // error, releases the slot and is passed straight on to the
                                // caller.
                                closeTransaction(flow.iabService,
                                        flow.transaction.productId,
                                        flow.transaction.transactionId,
                                        flow.transaction.platformPrice,
                                        flow.transaction.platformPriceAmountMicros,
                                        flow.transaction.platformCurrencyCode,
                                        info,
                                        false,
                                        new ResponseCallback() {
                                            @Override
                                            public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                                                release();
                                                if (flow.callback != null)
                                                    flow.callback.onResponse(code, headers, body);
                                            }

                                            @Override
                                            public void onResponse(int code, String type, byte[] body) {
                                                release();
                                                if (flow.callback != null)
                                                    flow.callback.onResponse(code, type, body);
                                            }

                                            @Override
                                            public int getCode() {
                                                if (flow.callback != null)
                                                    return flow.callback.getCode();
                                                else return 0;
                                            }
                                        });
                            } else {
                                SakashoSystem.log();
                                // These response codes count as an aborted purchase.
                                boolean aborted = result.response == 1
                                        || result.response == -1005;

                                if (aborted) {
                                    // On abort the record is saved again with recoveryAction 0
                                    // before the server is told, and finishWithError removes it
                                    // only if that report succeeds.
                                    flow.transaction.recoveryAction = 0;
                                    BillingManager.saveTransaction(true, flow.transaction);
                                    flow.finishWithError(0, ErrorCode.PURCHASE_ABORTED, null);
                                } else {
                                    // Other store failures release without any server report,
                                    // leaving the saved record as it was.
                                    release();
                                    ErrorResponder.respondErrorCode(flow.callback, ErrorCode.IAB_FAILURE,
                                            "Purchase flow failed: " + result);
                                }
                            }
                        }
                    },
                    new StringBuilder(8)
                            .append(flow.transaction.productId).append(':')
                            .append(flow.transaction.transactionId).append(':')
                            .append(flow.transaction.platformPrice).append(':')
                            .append(flow.transaction.platformPriceAmountMicros).append(':')
                            .append(flow.transaction.platformCurrencyCode)
                            .toString())) {
                // A false return from launchPurchaseFlow is reported to the server with action 1
                // before IAB_FAILURE reaches the caller.
                flow.finishWithError(1, ErrorCode.IAB_FAILURE, "Failed to begin launching purchase flow");
            }
        }}

    /**
     * Answers from the current flow's service through reportServiceError; false when no flow is
     * current.
     */
    public static synchronized boolean isPurchaseInProgress() {
        SakashoSystem.log();
        return current != null ? current.iabService.reportServiceError() : false;
    }

    /**
     * Forwards an activity result to the current flow's service; returns false, leaving the result
     * unhandled, when nothing is current.
     */
    public static synchronized boolean handlePurchasingResult(int requestCode, int resultCode, Intent data) {
        SakashoSystem.log();
        return current != null
                ? current.iabService.handleActivityResult(requestCode, resultCode, data)
                : false;
    }

    /**
     * Reports recoveryAction for this flow's transaction first; only when updateTransaction yields
     * true, which includes abortable server errors, is the local record removed. The slot is
     * released and the error sent either way, so a failed report only leaves the record behind.
     */
    private void finishWithError(int recoveryAction, final ErrorCode errorCode,
                                 final String message) {
        updateTransaction(iabService,
                transaction.productId,
                transaction.transactionId,
                recoveryAction,
                new ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success)
                            BillingManager.removeTransaction(transaction.productId);
                        release();
                        ErrorResponder.respondErrorCode(PurchaseFlow.this.callback, errorCode, message);
                    }
                });
    }

    /**
     * Sends the receipt and signature with optional price data through updateTransaction. On
     * success it removes the local record and consumes before answering; callback may be null.
     */
    static void closeTransaction(
            final BillingManager iabService,
            final int productId,
            final String transactionId,
            final Integer platformPrice,
            final Long platformPriceAmountMicros,
            final String platformCurrencyCode,
            final Purchase purchase,
            final boolean recovery,
            final ResponseCallback callback) {
        SakashoSystem.log();

        JSONObject message = new JSONObject();
        try {
            JSONObject iab = new JSONObject();
            iab.put("signature", purchase.signature);
            iab.put("receipt", purchase.receipt);

            // Each key is first set to JSONObject.NULL so it is sent as an explicit null when the
            // value is absent, then overwritten when present; the Integer and Long are unboxed to
            // long.
            iab.put("platform_price", JSONObject.NULL);
            if (platformPrice != null)
                iab.put("platform_price", (long) platformPrice);

            iab.put("platform_price_amount_micros", JSONObject.NULL);
            if (platformPriceAmountMicros != null)
                iab.put("platform_price_amount_micros", (long) platformPriceAmountMicros);

            iab.put("platform_currency_code", JSONObject.NULL);
            if (platformCurrencyCode != null)
                iab.put("platform_currency_code", platformCurrencyCode);

            message.put("iab", iab);
            // The recovery flag is only added when true, so normal closes omit the key.
            if (recovery)
                message.put("recovery", true);
        } catch (JSONException e) {
            SakashoSystem.log();
            // A build failure answers through the given callback without contacting the server.
            ErrorResponder.respondError(callback, "Can't build json object: " + e.getMessage());
            return;
        }

        BillingManager.updateTransaction(transactionId, message.toString(), new ResponseCallback() {
            @Override
            public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                SakashoSystem.log();
                SakashoSystem.log();
                // The local record goes before consumption, and the caller gets 200 with empty
                // headers and the server body only after consume completes.
                BillingManager.removeTransaction(productId);
                consume(iabService, purchase, new ActionCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null)
                            callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0], body);
                    }
                });
            }

            @Override
            public void onResponse(final int code, String type, byte[] body) {
                type = ErrorBodyBuilder.resolveErrorCode(type, body);

                final String finalType = type;

                SakashoSystem.log();
                // Aborted, cancelled or expired transactions count as finished: the record is
                // removed and the purchase consumed before the error is forwarded. Any other error
                // skips both, so the record and the unconsumed purchase stay for a later recovery.
                if (isAbortableError(finalType)) {
                    SakashoSystem.log();
                    BillingManager.removeTransaction(productId);
                    consume(iabService, purchase, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            if (callback != null)
                                callback.onResponse(code, finalType, body);
                        }
                    });
                } else {
                    if (callback != null)
                        callback.onResponse(code, type, body);
                }
            }

            @Override
            public int getCode() {
                if (callback != null)
                    return callback.getCode();
                else
                    return 0;
            }
        });
    }

    /**
     * True for every code except FATAL and DENIED; null gives true, because equals on the
     * constant's code returns false for null.
     */
    static boolean isRetryable(final String errorCode) {
        return !ErrorCode.FATAL.getCode().equals(errorCode) &&
                !ErrorCode.DENIED.getCode().equals(errorCode);
    }

    /**
     * True only for ABORTED, CANCELLED or EXPIRED; null gives false.
     */
    static boolean isAbortableError(final String errorCode) {
        return (ErrorCode.ABORTED.getCode().equals(errorCode) ||
                ErrorCode.CANCELLED.getCode().equals(errorCode) ||
                ErrorCode.EXPIRED.getCode().equals(errorCode));
    }

    /**
     * Every outcome, whether success, any failure code or the consume call not starting, ends in
     * callback.onComplete, so callers always go on after consumption; the callback must be
     * non-null.
     */
    static void consume(
            final BillingManager iabService,
            final Purchase purchase,
            final ActionCallback callback) {
        SakashoSystem.log();
        if (!iabService.consumePurchase(purchase, new ConsumeListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                SakashoSystem.log();
                if (result.isSuccess()) {
                    SakashoSystem.log();
                    callback.onComplete();
                } else {
                    // The branches differ only in what they log.
                    if (result.response == 8) {
                        SakashoSystem.log();
                        callback.onComplete();
                    } else {
                        SakashoSystem.log();
                        callback.onComplete();
                    }
                }
            }
        })) {
            // consumePurchase returned false, so onComplete is called here directly.
            SakashoSystem.log();
            callback.onComplete();
        }
    }

    /**
     * Sends an action code for a transaction and maps the reply to a boolean: success or an
     * abortable error gives true, any other error gives false.
     */
    static void updateTransaction(
            final BillingManager iabService,
            final Integer productId,
            final String transactionId,
            final int code,
            final ResultCallback callback) {
        SakashoSystem.log();

        BillingManager.sendTransactionAction(productId, transactionId, code, new ResponseCallback() {
            @Override
            public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                SakashoSystem.log();
                callback.onResult(true);
            }

            @Override
            public void onResponse(int reqCode, String type, byte[] body) {
                type = ErrorBodyBuilder.resolveErrorCode(type, body);

                SakashoSystem.log();
                if (isAbortableError(type)) {
                    // An aborted, cancelled or expired transaction already counts as settled, so
                    // it is reported as success.
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }

            // Returns 0 no matter what the caller's callback would return.
            @Override
            public int getCode() {
                return 0;
            }
        });
    }

    /**
     * Holding the slot also resets waitingBegun, so each flow gets a fresh watchdog latch.
     * Recovery passes null, which holds the slot while leaving current null. In that case
     * continuePurchaseFlow, isPurchaseInProgress and handlePurchasingResult act as if no
     * purchase were running.
     */
    private static synchronized boolean tryAcquire(PurchaseFlow flow) {
        if (inProgress) {
            SakashoSystem.log();
            return false;
        }

        SakashoSystem.log();
        inProgress = true;
        current = flow;
        waitingBegun = false;
        return true;
    }

    /**
     * Clears the slot and finishes the stored activity, if any. waitingBegun is left alone, so a
     * late tryBeginWaiting still sees the finished flow's latch until the next tryAcquire.
     */
    static synchronized void release() {
        SakashoSystem.log();
        inProgress = false;
        current = null;
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    /**
     * One-shot latch shared by the watchdog thread and any caller of tryBeginWaiting; tryAcquire
     * clears it for each new flow.
     */
    private static boolean waitingBegun = false;

    /**
     * Returns true only for the first caller after the latch is cleared; later callers get false.
     * A true result is the watchdog's cue to time out.
     */
    public static synchronized boolean tryBeginWaiting() {
        if (!waitingBegun) {
            SakashoSystem.log();
            waitingBegun = true;
            return true;
        }

        SakashoSystem.log();
        return false;
    }

    /**
     * Read under the class lock so the watchdog thread sees writes made on other threads.
     */
    static synchronized boolean hasWaitingBegun() {
        return waitingBegun;
    }

    /**
     * Takes the slot with a null flow, checks server status and login, loads the saved
     * transactions, queries the store inventory, then on the posted runnable builds and runs one
     * RecoveryTask per saved transaction and per owned SKU without one. With checkOnly true the
     * records are kept and only product ids are returned; otherwise succeeded records are removed
     * and server responses returned.
     */
    public static void runRecoveryProcess(final BillingManager iabService,
                                           final boolean checkOnly,
                                           final ResponseCallback callback) {
        SakashoSystem.log();
        if (!tryAcquire(null)) {
            ErrorResponder.respondErrorCode(callback, ErrorCode.FLOW_BUSY, null);
            return;
        }

        PaymentService.checkServerStatus(new ResponseCallback() {
            @Override
            public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                if (iabService.getPublicKey() == null) {
                    release();
                    ErrorResponder.respondErrorCode(callback, ErrorCode.NOT_LOGGED_IN, null);
                    return;
                }

                // Loaded before the inventory query, so the list holds the records present when
                // recovery began.
                final List<BillingManager.PaymentTransaction> pendingTransactions =
                        BillingManager.loadTransactions();
                SakashoSystem.log();

                // A false return means the query never started; that case is handled below the
                // call.
                boolean beginQuery = iabService.queryInventory(new InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        SakashoSystem.log();
                        // An inventory failure releases and reports before any task is built.
                        if (result.isFailure()) {
                            SakashoSystem.log();
                            release();
                            ErrorResponder.respondErrorCode(callback, ErrorCode.IAB_FAILURE,
                                    "Failed to query inventory: " + result);
                            return;
                        }

                        SakashoSystem.log();
                        SakashoSystem.post(new Runnable() {
                            @Override
                            public void run() {
                                SakashoSystem.log();
                                RecoveryListener completionListener = new RecoveryListener() {
                                    @Override
                                    public void onResults(List<RecoveryTask> results) {
                                        SakashoSystem.log();

                                        // Results with a transaction are sorted into the success
                                        // and error arrays; those without one, from store-only
                                        // SKUs, are skipped here but still counted in
                                        // results.size().
                                        JSONArray success = new JSONArray();
                                        JSONArray error = new JSONArray();
                                        for (RecoveryTask recovery : results) {
                                            PaymentTransaction transaction = recovery.getTransaction();
                                            if (transaction == null)
                                                // Ignore purchases which has no tx.
                                                continue;

                                            if (recovery.isSucceeded()) {
                                                if (checkOnly) {
                                                    SakashoSystem.log();
                                                    /* ignore */
                                                } else {
                                                    SakashoSystem.log();
                                                    BillingManager.removeTransaction(transaction.productId);
                                                }

                                                // A succeeded task without a response body is left
                                                // out of success, though with checkOnly false its
                                                // record was already removed above.
                                                String responseJson = recovery.getResponseJson();
                                                if (responseJson != null) {
                                                    try {
                                                        JSONObject item = new JSONObject();
                                                        item.put("product_id", transaction.productId);
                                                        // With checkOnly the item holds only product_id,
                                                        // e.g. {"product_id":42}; otherwise the parsed
                                                        // server response is attached too.
                                                        if (!checkOnly)
                                                            item.put("response", new JSONObject(responseJson));
                                                        success.put(item);
                                                    } catch (JSONException e) {
                                                        // A malformed response body drops only this item;
                                                        // the loop goes on.
                                                        SakashoSystem.log();
                                                    }
                                                } else {
                                                    SakashoSystem.log();
                                                }
                                            } else {
                                                try {
                                                    JSONObject item = new JSONObject();
                                                    item.put("product_id", transaction.productId);
                                                    item.put("recovery_error_code", recovery.getErrorCode());
                                                    error.put(item);
                                                } catch (JSONException e) {
                                                    SakashoSystem.log();
                                                }
                                            }
                                        }

                                        // Released before the response is built so the caller may
                                        // start another flow from its callback.
                                        release();
                                        try {
                                            if (callback != null) {
                                                JSONObject response = new JSONObject();
                                                if (checkOnly) {
                                                    // aborted_transaction_exists is true whenever any
                                                    // task ran, including store SKUs with no saved
                                                    // transaction.
                                                    response.put("aborted_transaction_exists", results.size() > 0);
                                                    response.put("recoverable_products", success);
                                                } else {
                                                    response.put("success", success);
                                                    response.put("error", error);
                                                }

                                                callback.onResponse(HttpURLConnection.HTTP_OK, new HttpHeader[0],
                                                        ByteStrings.toUtf8Bytes(response.toString()));
                                            }
                                        } catch (JSONException e) {
                                            SakashoSystem.log();
                                            ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_RESPONSE, null);
                                        }
                                    }
                                };

                                // Tasks are linked by passing the previous head as the last
                                // argument, so listHead ends as the most recently built task and
                                // only it is run directly.
                                RecoveryTask listHead = null;
                                // Copied into a new set so the removals below leave the
                                // inventory's own map unchanged.
                                Set<String> skuIds = new HashSet<>(
                                        new ArrayList<>(inventory.skuMap.keySet()));

                                SakashoSystem.log();
                                    // Example: saved transactions for A and B with inventory A and
                                    // C give tasks for A and B with their transactions and
                                    // purchases from getPurchase, and leave C in skuIds.
                                    for (BillingManager.PaymentTransaction transaction : pendingTransactions) {
                                        Purchase purchase = inventory.getPurchase(transaction.platformProductId);

                                    SakashoSystem.log();
                                    listHead = new RecoveryTask(iabService, checkOnly,
                                            transaction, purchase, completionListener, listHead);
                                    skuIds.remove(transaction.platformProductId);
                                }

                                SakashoSystem.log();
                                // Each owned SKU not matched to a saved transaction gets a task
                                // with a null transaction.
                                for (String skuId : skuIds) {
                                    SakashoSystem.log();
                                    listHead = new RecoveryTask(iabService, checkOnly,
                                            null, inventory.getPurchase(skuId), completionListener, listHead);
                                }

                                // With no tasks the listener runs at once with an empty list,
                                // giving aborted_transaction_exists false, or empty success and
                                // error arrays.
                                if (listHead == null)
                                    completionListener.onResults(Collections.<RecoveryTask>emptyList());
                                else
                                    listHead.run();
                            }
                        }, true);
                    }
                });

                // The query never started: release and report IAB_FAILURE.
                if (!beginQuery) {
                    release();
                    ErrorResponder.respondErrorCode(callback, ErrorCode.IAB_FAILURE, "Failed to begin querying inventory");
                    return;
                }
            }

            @Override
            public void onResponse(int code, String type, byte[] body) {
                // Server status error: release, then forward unchanged.
                release();
                if (callback != null) {
                    callback.onResponse(code, type, body);
                }
            }

            @Override
            public int getCode() {
                if (callback != null)
                    return callback.getCode();
                else
                    return 0;
            }
        });
    }
}
