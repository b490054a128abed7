/*
 * Wraps a billing helper for setup, purchases, consumption and inventory and SKU queries. It also
 * keeps pending payment transactions as JSON in SakashoSystem's string store under one key, and
 * sends transaction data to the server. Instance methods delegate to the helper built in the
 * constructor. consumePurchase, queryInventory and querySkuDetails call checkSetupDone first, and
 * any throwable in them becomes a false return. saveTransaction, removeTransaction and
 * loadTransactions each read the whole stored document, and write it back whole when they change
 * it. Every network call builds a SakashoRequest and passes the caller's ResponseCallback through
 * a CookedResponseDelegate.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    /** ログタグ */
    private static final String      TAG = BillingManager.class.getSimpleName();

    /**
     * 購入トランザクション情報の永続化storeのキー
     */
    private static final String 	 TRANSACTION_PREF_KEY = "SAKASHO_PAYMENT_TRANSACTION";

    /**
     * 決済情報.
     */
    public static final class PaymentTransaction {

        /** 商品ID */
        public int    productId;
        /** トランザクションID */
        public String transactionId;
        /** プラットフォーム側の商品ID */
        public String platformProductId;
        /** プラットフォーム側の商品価格 */
        public int    platformPrice;
        /** プラットフォーム側の商品価格(マイクロ単位) */
        public long   platformPriceAmountMicros;
        /** プラットフォーム側の通貨コード */
        public String platformCurrencyCode;
        /** 未処理決済のリカバリアクション */
        public int    recoveryAction;
        
        /**
         * Used by decode, which fills the fields one by one; numeric fields it leaves unset stay 0
         * and strings stay null.
         */
        public PaymentTransaction() {
        }

        /**
         * Price arguments are boxed so a caller can pass null for an absent value, and null leaves
         * the field at 0. loadTransactions passes null when a stored record lacks the key.
         */
        public PaymentTransaction(int productId,
                                  String transactionId,
                                  String platformProductId,
                                  Integer platformPrice,
                                  Long   platformPriceAmountMicros,
                                  String platformCurrencyCode,
                                  int    recoveryAction) {
            this.productId = productId;
            this.transactionId = transactionId;
            this.platformProductId = platformProductId;
            if (platformPrice != null) {
                this.platformPrice = platformPrice;
            }
            if (platformPriceAmountMicros != null) {
                this.platformPriceAmountMicros = platformPriceAmountMicros;
            }
            this.platformCurrencyCode = platformCurrencyCode;
            this.recoveryAction = recoveryAction;
        }

        @Override
        public final String toString() {
            return "Transaction [productId=" + productId +
                ",transactionId=" + transactionId +
                ",platformProductId=" + platformProductId +
                ",platformPrice=" + platformPrice +
                ",platformPriceAmountMicros=" + platformPriceAmountMicros +
                ",platformCurrencyCode=" + platformCurrencyCode +
                ",recoveryAction=" + recoveryAction +
                "]";
        }

        /**
         * "productId:transactionId:platformPrice:platformPriceAmountMicros:platformCurrencyCode" 形式の文字列を復元する
         */
        public static PaymentTransaction decode(String encodedTransactionInfo) {
            // Fields are cut in order with indexOf(":"), each search starting after the previous
            // separator. Example: "5:abc:120:120000000:JPY" gives productId 5, transactionId
            // "abc", platformPrice 120, platformPriceAmountMicros 120000000 and currency "JPY".
            // platformProductId and recoveryAction are not set here, so they keep null and 0.
            if (encodedTransactionInfo == null)
                return null;

            PaymentTransaction info = new PaymentTransaction();

            int startIndex = 0;
            int endIndex = encodedTransactionInfo.indexOf(":");

            // No separator at all, or a non-numeric first field below, makes the whole decode
            // return null.
            if (endIndex < 0) {
                SakashoSystem.isLogging();
                return null;
            }

            try {
                info.productId = Integer.parseInt(encodedTransactionInfo.substring(startIndex, endIndex));
            } catch (Throwable t) {
                SakashoSystem.isLogging();
                return null;
            }

            startIndex = endIndex + 1;
            endIndex = encodedTransactionInfo.indexOf(":", startIndex);

            if (endIndex < 0) {
                SakashoSystem.isLogging();
                return null;
            }

            String transactionId = encodedTransactionInfo.substring(startIndex, endIndex);
            // The literal text "null" stands for an absent ID and leaves transactionId null.
            if (!transactionId.equals("null"))
                info.transactionId = transactionId;

            startIndex = endIndex + 1;
            endIndex = encodedTransactionInfo.indexOf(":", startIndex);

            if (endIndex < 0) {
                SakashoSystem.isLogging();
                return null;
            }
            String platformPrice = encodedTransactionInfo.substring(startIndex, endIndex);
            // A "null" price keeps 0; any other non-integer text makes the decode return null.
            if (!platformPrice.equals("null")) {
                try {
                    info.platformPrice = Integer.parseInt(platformPrice);
                } catch (Throwable t) {
                    SakashoSystem.isLogging();
                    return null;
                }
            }
            
            startIndex = endIndex + 1;
            endIndex = encodedTransactionInfo.indexOf(":", startIndex);

            // With only three separators the object is returned early with micros 0 and no
            // currency. For example, "5:abc:120:x" yields productId 5, "abc" and 120, while two or
            // fewer separators return null at the earlier checks.
            if (endIndex < 0) {
                SakashoSystem.isLogging();
                return info;
            }
            String platformPriceAmountMicros = encodedTransactionInfo.substring(startIndex, endIndex);

            // Unlike the price, micros have no "null" form: that text fails the parse and returns
            // null.
            try {
                info.platformPriceAmountMicros = Long.parseLong(platformPriceAmountMicros);
            } catch (Throwable t) {
                SakashoSystem.isLogging();
                return null;
            }

            startIndex = endIndex + 1;
            if (endIndex < 0) {
                SakashoSystem.isLogging();
                return null;
            }
            // The currency is everything after the fourth separator, so any further colons stay
            // part of it.
            String platformCurrencyCode = encodedTransactionInfo.substring(startIndex);
            if (!platformCurrencyCode.equals("null"))
                info.platformCurrencyCode = platformCurrencyCode;

            return info;
        }
    }



    /**
     * Holds the service connection, setup flags, key and listener state. dispose sets it to null,
     * after which the null-guarded methods do nothing and the try-wrapped ones return false.
     */
    private BillingHelper helper;

    public BillingManager(Context context) {
        this.helper = new BillingHelper(context, null);
    }


    /**
     * 自動再試行を有効無効を設定する
     * @param bAutoRefresh true/false
     */
    public final void setAutoRefresh( boolean bAutoRefresh ) {
        // After dispose the helper is null and the flag is not set; checkNotDisposed runs before
        // the write.
        if (helper != null) {
            helper.checkNotDisposed();
            helper.autoRefresh = bAutoRefresh;
        }
    }

    /**
     * 初期化を開始する
     * @param listener  リスナー
     */
    public final void startSetup( BillingHelper.SetupListener listener) {
        if (helper != null) {
            helper.checkNotDisposed();

            // A second setup after success throws here, and since this check is outside any try
            // the exception reaches the caller.
            if (helper.setupDone)
                throw new IllegalStateException("IAB helper is already set up.");
            helper.logDebug("Starting in-app billing setup.");
            // The connection is kept on the helper so dispose can later unbind it.
            helper.serviceConnection = helper.new SetupServiceConnection(listener);

            // The bind intent is pinned to a single package, so only that app's billing service
            // can match it.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // If no service resolves, nothing is bound and the listener is told at once, on the
            // calling thread, with result code 3.
            if (!helper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
                // service available to handle that Intent
                helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // no service available to handle that Intent
                if (listener != null) {
                    listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
                }
            }
        }
    }


    /**
     * ライセンスキーを設定する
     *
     * @param publicKey ライセンスキー
     */
    public final void setPublicKey(String publicKey) {
        SakashoSystem.isLogging();
        new StringBuilder("setIabPublicKey(").append(publicKey).append(")");
        if (helper != null) {
            // Only stored on the helper; getPublicKey returns null once dispose has cleared the
            // helper.
            helper.publicKey = publicKey;
        }
    }

    /**
     * ライセンスキーを取得する
     */
    public final String getPublicKey() {
        return (helper != null) ? helper.publicKey : null;
    }

    /**
     * 決済情報を保存する.
     * @param overwrite 既存の決済情報を上書きするかどうか
     * @param transactionInfo 保存する決済情報
     */
    public static boolean saveTransaction( boolean overwrite, PaymentTransaction transactionInfo) {
        SakashoSystem.isLogging();

        // Stored layout: {"transactions": {"<productId>": {transactionId, platformProductId,
        // platformPrice, platformPriceAmountMicros, platformCurrencyCode, recoveryAction}}}.
        final String KEY_TRANSACTIONS = "transactions";
        String json = SakashoSystem.getString(TRANSACTION_PREF_KEY);
        JSONObject o = null;
        if (json != null) {
            try {
                o = new JSONObject(json);
            } catch (JSONException e) {
                // never happen!
                SakashoSystem.isLogging();
            }
        }

        // A missing or unparsable stored value starts an empty root, so a corrupt store is
        // replaced by a document holding only this record.
        if (o == null)
            o = new JSONObject();

        JSONObject transactions = o.optJSONObject(KEY_TRANSACTIONS);
        if (transactions == null) {
            transactions = new JSONObject();
            try {
                o.put(KEY_TRANSACTIONS, transactions);
            } catch (JSONException e) {
                SakashoSystem.isLogging();
                return false;
            }
        }

        JSONObject transaction = new JSONObject();
        try {
            // Null IDs are left out rather than stored, and loadTransactions reads absent keys
            // back as null.
            if (transactionInfo.transactionId != null)
                transaction.put("transactionId", transactionInfo.transactionId);
            if (transactionInfo.platformProductId != null)
                transaction.put("platformProductId", transactionInfo.platformProductId);
            transaction.put("platformPrice", transactionInfo.platformPrice);
            transaction.put("platformPriceAmountMicros", transactionInfo.platformPriceAmountMicros);
            // In org.json, putting a null value removes the mapping, so a null currency is also
            // left out.
            transaction.put("platformCurrencyCode", transactionInfo.platformCurrencyCode);
            transaction.put("recoveryAction", transactionInfo.recoveryAction);

            // Records are keyed by product ID, so each product holds at most one saved
            // transaction; product 42 becomes key "42".
            String key = String.valueOf(transactionInfo.productId);

            // Without overwrite an existing record wins: false is returned and nothing is written.
            if (!overwrite && transactions.has(key)) {
                SakashoSystem.isLogging();
                return false;
            }
            transactions.put(key, transaction);
        } catch (JSONException e) {
            SakashoSystem.isLogging();
            return false;
        }

        // The whole document is written back, including the records of other products.
        SakashoSystem.putString(TRANSACTION_PREF_KEY, o.toString());

        SakashoSystem.isLogging();
        return true;
    }

    /**
     * 決済情報を削除する.
     * @param productId 商品ID
     */
    public static boolean removeTransaction(int productId) {
        SakashoSystem.isLogging();

        final String KEY_TRANSACTIONS = "transactions";
        String json = SakashoSystem.getString(TRANSACTION_PREF_KEY);
        // Nothing stored means nothing to remove, which counts as success.
        if (json == null)
            return true;

        JSONObject o = null;
        try {
            // An unparsable store returns false and is left as it is.
            o = new JSONObject(json);
        } catch (JSONException e) {
            SakashoSystem.isLogging();
            return false;
        }

        JSONObject transactions = o.optJSONObject(KEY_TRANSACTIONS);

        if (transactions == null)
            return true;

        // Removing an absent product is harmless, and the document is still rewritten.
        transactions.remove(String.valueOf(productId));

        SakashoSystem.putString(TRANSACTION_PREF_KEY, o.toString());

        return true;
    }

    /**
     * 保存済みの決済情報を読み込む
     */
    public static List<PaymentTransaction> loadTransactions() {
        final String KEY_TRANSACTIONS = "transactions";
        SakashoSystem.isLogging();
        String json = SakashoSystem.getString(TRANSACTION_PREF_KEY);
        SakashoSystem.isLogging();
        if (json == null) {
            SakashoSystem.isLogging();

            // Collections.emptyList is immutable, so callers must not add to an empty result.
            return Collections.emptyList();
        }

        JSONObject o = null;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            SakashoSystem.isLogging();
            return Collections.emptyList();
        }

        JSONObject transactions = o.optJSONObject(KEY_TRANSACTIONS);
        if (transactions == null) {
            SakashoSystem.isLogging();
            return Collections.emptyList();
        }

        // Each valid record becomes one PaymentTransaction, in the order JSONObject's key iterator
        // yields them.
        List<PaymentTransaction> list = new ArrayList<PaymentTransaction>();
        Iterator<String> it = transactions.keys();
        while (it.hasNext()) {

            String key = it.next();
            // Entries that are not JSON objects are skipped rather than failing the load.
            JSONObject transaction = transactions.optJSONObject(key);
            if (transaction == null) {
                SakashoSystem.isLogging();
                continue;
            }

            // Absent keys pass null, so the constructor leaves the field at 0.
            Integer platformPrice = null;
            if (transaction.has("platformPrice"))
                platformPrice = transaction.optInt("platformPrice");

            Long platformPriceAmountMicros = null;
            if (transaction.has("platformPriceAmountMicros"))
                platformPriceAmountMicros = transaction.optLong("platformPriceAmountMicros");

            // saveTransaction writes keys as String.valueOf(int), so parseInt succeeds for them.
            // A non-numeric key would throw NumberFormatException out of this method. A missing
            // recoveryAction defaults to 1.
            list.add(new PaymentTransaction(Integer.parseInt(key),
                                            JsonHelper.getStringOr(transaction, "transactionId", null),
                                            JsonHelper.getStringOr(transaction, "platformProductId", null),
                                            platformPrice,
                                            platformPriceAmountMicros,
                                            JsonHelper.getStringOr(transaction, "platformCurrencyCode", null),
                                            transaction.optInt("recoveryAction", 1)));
        }

        return list;
    }

    /**
     * トランザクション情報を取得する
     *
     * @param url 取得先のパス
     * @param callback 取得完了時のリスナー
     */
    public static void fetchTransaction(String url, final ResponseCallback callback) {
        // The URL is used as given and no HTTP method is set, so the request's default method
        // applies.
        SakashoRequest request = new SakashoRequest();
        request.setUrl(url);

        request.send(new CookedResponseDelegate(callback));
    }


    /**
     * 決済情報をサーバに送信する
     *
     * @param purchaseJson 決済情報
     * @param callback 完了時のリスナー
     */
    public static void postTransaction(
            String purchaseJson,
            final ResponseCallback callback)
    {
        // The caller's JSON string is sent unchanged as the POST body to /v2/payment/transaction.
        SakashoRequest request = new SakashoRequest();
        request.setUrl("/v2/payment/transaction")
        .setHttpMethod(HttpMethod.POST)
        .setBody(new CookedRequestBody(purchaseJson));

        request.send(new CookedResponseDelegate(callback));
    }


    /**
     * 購入処理を開始する
     *
     * @param activity 購入元となるActivity
     * @param productId 商品ID
     * @param purchaseListener 購入の完了時のリスナ
     * @param payload ペイロード
     */
    public final boolean launchPurchaseFlow(Activity activity,
                                            String productId,
                                            BillingHelper.PurchaseListener purchaseListener,
                                            String payload)
    {
        boolean launched = false;
        try {
            // Product type "inapp" and request code 10001 are fixed, and reportServiceError reuses
            // 10001 for its synthetic result. launched becomes true only if the helper call
            // returns without throwing. Any throwable, including the one from a null helper after
            // dispose, yields false.
            helper.launchPurchaseFlow(activity, productId, "inapp", 10001,
                               purchaseListener, payload);
            launched = true;
        } catch (Throwable t) {
            SakashoSystem.isLogging();
        }
        return launched;
    }


    /**
     * サービス接続エラーを購入結果として通知する
     */
    public final boolean reportServiceError() {
        // Builds a result intent carrying RESPONSE_CODE -1012 and feeds it through
        // handleActivityResult with request code 10001 and RESULT_OK. The error thus takes the
        // same path as a real result of launchPurchaseFlow.
        Intent i = new Intent();
        i.putExtra("RESPONSE_CODE", -1012);
        return handleActivityResult(10001, Activity.RESULT_OK, i);
    }

    /**
     * GPS処理に置いてのActivity結果を受け取る
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean processed = false;
        try {
            // Any throwable from the helper, including after dispose, is swallowed and reported as
            // not processed.
            processed = helper.handleActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            SakashoSystem.isLogging();
        }
        return processed;
    }

    /**
     * 指定したトランザクションの決済情報をサーバに送信する
     *
     * @param transactionId トランザクションID
     * @param purchaseJson 決済情報
     * @param callback 完了時のリスナー
     */
    public static void updateTransaction(String transactionId,
            String purchaseJson,
            final ResponseCallback callback) {

        SakashoRequest request = new SakashoRequest();
        // The transaction ID is encoded before it goes into the path /v2/payment/transaction/{id}.
        request.setUrl("/v2/payment/transaction/" + UrlBase64Codec.urlEncode(transactionId))
        .setHttpMethod(HttpMethod.POST)
        .setBody(new CookedRequestBody(purchaseJson));

        request.send(new CookedResponseDelegate(callback));
    }


    /**
     * GPS決裁処理を行う
     *
     * @param productId GPS商品ID
     * @param transactionId トランザクションID
     * @param action GPS決裁処理の種別
     * @param callback ResponseCallback
     */
    public static void sendTransactionAction(
            int productId,
            String transactionId,
            int action,
            final ResponseCallback callback) {

        JSONObject purchaseItemJson = new JSONObject();
        try {
            purchaseItemJson.put("action", action);
        } catch (JSONException e) {
            SakashoSystem.isLogging();
            ErrorResponder.respondErrorCode(callback, ErrorCode.JSON_ERROR, null);
        }

        String url = null;
        int httpMethod;
        // A transaction ID selects the transaction path with PUT. Otherwise the numeric product
        // ID selects the product_transaction path with DELETE. The body is {"action": action} in
        // both cases.
        if (transactionId != null) {
            url = "/v2/payment/transaction/" + UrlBase64Codec.urlEncode(transactionId);
            httpMethod = HttpMethod.PUT;
        } else {
            // Example: productId 7 with no transaction ID gives /v2/payment/product_transaction/7.
            url = "/v2/payment/product_transaction/" + productId;
            httpMethod = HttpMethod.DELETE;
        }

        SakashoRequest request = new SakashoRequest();
        request.setUrl(url)
        .setHttpMethod(httpMethod)
        .setBody(new CookedRequestBody(purchaseItemJson.toString()));

        request.send(new CookedResponseDelegate(callback));
    }


    /**
     * 購入したアイテムを消費する
     *
     * @param itemInfo 消費する購入情報
     * @param callback 消費完了時のリスナー
     */
    public final boolean consumePurchase(Purchase itemInfo,
                                         BillingHelper.ConsumeListener callback)
    {
        // consumeStarted turns true only after the worker thread has been started.
        boolean consumeStarted = false;
        try {
            // Both checks run before any thread starts, so a failed check returns false and starts
            // no thread.
            helper.checkNotDisposed();
            helper.checkSetupDone("consume");
            // The runnable takes a list, so the single purchase is wrapped in one.
            List <Purchase> itemInfos = new ArrayList <Purchase>();
            itemInfos.add(itemInfo);

            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one, which is caught and reported as false. The handler is passed to the worker
            // runnable.
            Handler handler = new Handler();
            helper.startAsyncOperation("consume");
            (new Thread(helper.new ConsumeRunnable(itemInfos, callback, handler, null))).start();
            consumeStarted = true;
        } catch (Throwable t) {
            SakashoSystem.isLogging();
        }
        return consumeStarted;
    }


    /**
     * 購入状況を取得する
     *
     * @param listener 取得完了時のリスナー
     */
    public final boolean queryInventory(BillingHelper.InventoryListener listener) {

        boolean queryStarted = false;
        try {
            // Here the Handler is created before the disposed and setup checks; any failure among
            // them returns false and starts no thread.
            Handler handler = new Handler();
            helper.checkNotDisposed();
            helper.checkSetupDone("queryInventory");
            helper.startAsyncOperation("refresh inventory");
            (new Thread(helper.new QueryInventoryRunnable(true, null, listener, handler))).start();
            queryStarted = true;
        } catch (Throwable t) {
            SakashoSystem.isLogging();
        }
        return queryStarted;
    }


    /**
     * 商品一覧を取得する
     *
     * @param moreSkus 取得する商品IDの一覧
     * @param listener 取得完了時のリスナー
     */
    public final boolean querySkuDetails(ArrayList<String> moreSkus,
            BillingHelper.SkuDetailsListener listener) {
        boolean queryStarted = false;
        try {
            Handler handler = new Handler();
            helper.checkNotDisposed();
            helper.checkSetupDone("querySkuDetails");
            helper.startAsyncOperation("querySkuDetails");
            (new Thread(helper.new QuerySkuDetailsRunnable("inapp", moreSkus, listener, handler))).start();
            queryStarted = true;
        } catch (Throwable t) {
            SakashoSystem.isLogging();
        }
        return queryStarted;
    }


    /**
     * トランザクション情報を取得する
     *
     * @param url トランザクションURL
     * @param callback 取得完了時のリスナー
     */
    public static void queryTransaction(final String url, final ResponseCallback callback) {
        // Sends the same request as fetchTransaction: the URL as given, with no method set.
        SakashoRequest request = new SakashoRequest();
        request.setUrl(url);
        request.send(new CookedResponseDelegate(callback));
    }


    /**
     * 決済情報の保存領域に対して指定の値を照会する
     *
     * @param productId 商品ID
     */
    static boolean containsKey(String productId) {
        // Delegates the lookup to SakashoSystem.contains, with the transaction store key as the
        // second argument.
        return SakashoSystem.contains(productId, TRANSACTION_PREF_KEY);
    }




    /**
     * GPSの購入金額を取得する
     *
     * @param skuDetails SkuDetails
     */
    public static int parsePrice(SkuDetails skuDetails) {
        // Keeps only the digits of the formatted price, so "1,200" gives "1200" and thus 1200.
        int platformPrice = 0;

        if (skuDetails != null) {
            String formattedPrice = skuDetails.price;

            if (formattedPrice != null) {
                StringBuilder sb = new StringBuilder(formattedPrice.length());
                for (int i = 0; i < formattedPrice.length(); i++) {
                    char c = formattedPrice.charAt(i);
                    if ('0' <= c && c <= '9') {
                        sb.append(c);
                    }
                }
                SakashoSystem.isLogging();
                try {
                    // No digits, or a digit run too long for an int, makes parseInt throw, and the
                    // price then stays 0.
                    platformPrice = Integer.parseInt(sb.toString());
                } catch (Throwable t) {
                    SakashoSystem.isLogging();
                }
            } else {
                SakashoSystem.isLogging();
            }

            // When the result is 0, whole units come from micros instead: 1500000000 micros gives
            // 1500. Fractions are truncated, and zero or negative micros leave 0.
            if (platformPrice == 0) {
                long priceAmountMicros = skuDetails.priceAmountMicros;
                if (priceAmountMicros > 0) {
                    platformPrice = (int)(priceAmountMicros / 1000000);
                }
            }
        }
        return platformPrice;
    }



    /**
     * 破棄を行う
     */
    public final void dispose() {
        // setupDone is cleared first, then the service is unbound only when both a connection and
        // a context exist.
        helper.logDebug("Disposing.");
        helper.setupDone = false;
        if (helper.serviceConnection != null) {
            helper.logDebug("Unbinding from service.");
            if (helper.context != null) helper.context.unbindService(helper.serviceConnection);
        }
        // After these resets the helper is dropped. Instance methods that check helper for null
        // then do nothing, and the others fail inside their try blocks and return false.
        helper.disposed = true;
        helper.context = null;
        helper.serviceConnection = null;
        helper.service = null;
        helper.purchaseListener = null;
        helper = null;
    }


    /**
     * コールバック
     */
    public static interface ActionCallback {

        /**
         * コールバック受信
         */
        public void onComplete();
    }

    /**
     * 結果を受け取るコールバック
     */
    public static interface ResultCallback {

        /**
         * 結果受信
         * @param success 結果
         */
        public void onResult(boolean success);
    }

}
