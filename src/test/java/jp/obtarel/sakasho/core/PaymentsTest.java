/*
 * Runs payment calls through PlatformBridge against the StubServer and a PlayBillingService object
 * that Robolectric binds for the billing intent. installBilling creates an RSA licence key pair,
 * has /v2/payment/status return its public half and registers the service. A Play purchase starts
 * SakashoIabPurchasingActivity: purchasingScreen brings it up, and finishBuyScreen ends it with
 * the buy screen's result. Purchases signed with the licence's private key verify and others fail.
 * owned and BillingManager.loadTransactions show whether a purchase was consumed and whether a
 * transaction is still saved for recovery.
 */
package jp.obtarel.sakasho.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.billing.PlayBillingService;
import stubs.server.StubServer;
import testsupport.SdkTestBase;
import unnamed.BillingManager;
import unnamed.BillingManager.PaymentTransaction;

public class PaymentsTest extends SdkTestBase {
    /**
     * Purchase arguments shared by the Play tests; productId 7 is also the product_id that the
     * recovery check reports.
     */
    private static final String BUY = "{\"productId\":7,\"quantity\":1,\"currencyId\":3}";
    private PlayBillingService billing;
    /** The game's Play licence key pair: the server hands out its public half, purchases are signed with the private one. */
    private KeyPair licence;

    @Override
    protected String seed() {
        return "/seeds/payments.json";
    }

    /** The device has the Play billing service (the stand-in) to bind to, selling gems_100. */
    @Before
    public void installBilling() throws Exception {
        licence = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key is sent Base64 encoded in the X.509 form that getEncoded returns. The
        // answer is scripted for three requests.
        server.respondWith("/v2/payment/status", 200,
                "{\"iab_public_key\":\"" + Base64.getEncoder().encodeToString(licence.getPublic().getEncoded()) + "\"}", 3);
        billing = new PlayBillingService(activity);
        // gems_100 is priced at 120000000 micros, which the paid purchase reports as
        // platform_price 120 (120000000 / 1000000).
        billing.addProduct("gems_100", "¥120", 120000000L, "JPY");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Registers the service with an intent filter for the BIND action and ties it to the
        // billing object, so the SDK's bindService for that intent reaches it.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindServiceForIntent(bind, service, billing);
        // Binding then calls onServiceConnected directly instead of going through the looper.
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        // The transaction opened for a purchase is answered once with tx1, the id that is later
        // closed, aborted or saved.
        server.respondWith("/v2/payment/transaction", 200, "{\"transaction_id\":\"tx1\"}", 1);
    }

    /** The purchasing activity the flow started, brought up as Android would. */
    private Activity purchasingScreen() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The start can come after the purchase call returns, so this polls up to 100 × 50 ms,
        // about 5 s, before failing.
        Intent started = app.getNextStartedActivity();
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = app.getNextStartedActivity();
        }
        assertNotNull("no purchasing activity started", started);
        // Builds the activity from the exact intent that was started and runs setup, so it is
        // created, started and resumed as after a real launch.
        return Robolectric.buildActivity(SakashoIabPurchasingActivity.class, started).setup().get();
    }

    /** The Play buy screen ends and hands its result to the purchasing activity. */
    private void finishBuyScreen(Activity screen) {
        // buyScreen supplies the result code and data. They are delivered with the request code of
        // the screen's last startIntentSenderForResult, so the activity sees the answer to its own
        // request.
        Instrumentation.ActivityResult r = billing.buyScreen();
        shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode,
                r.getResultCode(), r.getResultData());
    }

    /**
     * A non-empty INAPP_PURCHASE_ITEM_LIST means a purchase is still owned, that is, it was not
     * consumed.
     */
    private boolean owned() throws Exception {
        return !billing.getPurchases(3, activity.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty();
    }

    @Test
    public void productsCurrencyLotBoxesAndStatus() throws Exception {
        PlatformBridge.sakashoPaymentGetProducts(1, "{\"currencyId\":1,\"productType\":0,\"page\":1,\"ipp\":10}");
        assertEquals("gems", success(1).getJSONArray("products").getJSONObject(0).getString("name"));
        // The regex removes &_reqid= and everything after it. For example "...&ipp=10&_reqid=42"
        // becomes the expected string, so this check holds only while _reqid follows the listed
        // parameters.
        assertEquals("currency_id=1&product_type=0&page=1&ipp=10", last().query.replaceAll("&_reqid=.*", ""));
        PlatformBridge.sakashoPaymentGetRemainingForCurrencyIds(2, "{\"ids\":[1,2]}");
        assertEquals(100, success(2).getJSONArray("remaining").getJSONObject(0).getInt("amount"));
        PlatformBridge.sakashoPaymentGetLotBoxMaster(3, "{\"id\":1,\"round\":2}");
        assertEquals(2, success(3).getJSONObject("lot_box_master").getInt("round"));
        PlatformBridge.sakashoPaymentGetLotBoxForPlayer(4, "{\"id\":1}");
        success(4);
        PlatformBridge.sakashoPaymentUpgradeLotBoxForPlayer(5, "{\"id\":1}");
        success(5);
        assertEquals("PUT /v1/payment/lot_box/1/upgrade", last().method + " " + last().path);
        PlatformBridge.sakashoPaymentGetGroupedProductBoughtCount(6, "{\"groupKeys\":[5]}");
        assertEquals(2, success(6).getJSONArray("counts").getJSONObject(0).getInt("count"));
        // Leaving out groupKeys is refused with invalid_argument 400.
        PlatformBridge.sakashoPaymentGetGroupedProductBoughtCount(7, "{}");
        assertEquals("invalid_argument", failure(7, 400).getString("error_code"));
        PlatformBridge.sakashoPaymentGetPurchasingStatus(8, "{}");
        assertFalse(success(8).getBoolean("purchasing"));
        // playerData is a JSON string, and the result returns it parsed under player_saved_data,
        // so gold reads back as 5.
        PlatformBridge.sakashoPaymentPurchaseAndSave(9, "{\"productId\":7,\"quantity\":2,\"currencyId\":1,"
                + "\"names\":[\"bag\"],\"playerData\":\"{\\\"gold\\\":5}\",\"replace\":true}");
        assertEquals(5, success(9).getJSONObject("player_saved_data").getInt("gold"));
        assertEquals("POST /v1/payment/purchase", last().method + " " + last().path);
    }

    @Test
    public void mobagePurchaseIsABankTransaction() throws Exception {
        // In Mobage mode the purchase is a POST to /v1/payment/transaction whose answer becomes
        // the result; quantity 2 is carried into the body.
        PlatformBridge.sakashoSystemInitializeMobage(1, "game1", "key", "secret", activity);
        server.respondWith("/v1/payment/transaction", 200, "{\"transaction_id\":\"m1\"}", 1);
        PlatformBridge.sakashoPaymentPurchase(1, "{\"productId\":7,\"quantity\":2,\"currencyId\":1}");
        assertEquals("m1", success(1).getString("transaction_id"));
        assertEquals("POST /v1/payment/transaction", last().method + " " + last().path);
        assertEquals(2, new JSONObject(last().body).getInt("quantity"));
    }

    @Test
    public void unpaidPurchaseIsAbortedAndASecondOneIsBusy() throws Exception {
        // No purchase is placed in the billing object, so the buy screen ends without a payment.
        PlatformBridge.sakashoPaymentPurchase(1, BUY);
        Activity screen = purchasingScreen();
        // While the first flow's screen is open, a second purchase fails with flow_busy 409.
        PlatformBridge.sakashoPaymentPurchase(2, BUY);
        assertEquals("flow_busy", failure(2, 409).getString("error_code"));

        finishBuyScreen(screen);
        assertEquals("purchase_aborted", failure(1, 400).getString("error_code"));
        // The abort closes tx1 with a PUT whose body holds action 0. It leaves no saved
        // transaction and finishes the purchasing screen.
        assertEquals("PUT /v2/payment/transaction/tx1 {\"action\":0}",
                last().method + " " + last().path + " " + last().body);
        assertTrue(BillingManager.loadTransactions().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidPurchaseClosesTheTransactionAndIsConsumed() throws Exception {
        // The purchase is signed with the licence's private key, which matches the public key from
        // /v2/payment/status, so verification succeeds.
        billing.putPurchase("gems_100", licence.getPrivate());
        PlatformBridge.sakashoPaymentPurchase(1, BUY);
        finishBuyScreen(purchasingScreen());

        JSONObject iab = success(1).getJSONObject("iab");
        assertEquals(120, iab.getInt("platform_price"));
        assertEquals("JPY", iab.getString("platform_currency_code"));
        assertEquals("gems_100", new JSONObject(iab.getString("receipt")).getString("productId"));
        // The transaction is closed with a POST to its id, the purchase is consumed, and no
        // transaction stays saved.
        assertEquals("POST /v2/payment/transaction/tx1", last().method + " " + last().path);
        assertFalse(owned());
        assertTrue(BillingManager.loadTransactions().isEmpty());
    }

    @Test
    public void purchaseSignedWithAnotherKeyFailsAndIsNotConsumed() throws Exception {
        // A newly generated key pair signs the purchase, so the purchase cannot verify against the
        // licence's public key.
        billing.putPurchase("gems_100", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        PlatformBridge.sakashoPaymentPurchase(1, BUY);
        finishBuyScreen(purchasingScreen());
        assertEquals("iab_failure", failure(1, 400).getString("error_code"));
        assertTrue(owned());
        // No request may reach tx1's path, so the transaction is neither closed nor aborted.
        for (StubServer.Request r : server.requests()) {
            assertFalse(r.method + " " + r.path, r.path.equals("/v2/payment/transaction/tx1"));
        }
    }

    @Test
    public void recoveryChecksThenClosesASavedTransaction() throws Exception {
        billing.putPurchase("gems_100", licence.getPrivate());
        // Closing tx1 answers 500 once, so the purchase fails after payment; the purchase stays
        // owned and tx1 stays saved for recovery.
        server.respondWith("/v2/payment/transaction/tx1", 500, "{\"error_code\":\"fatal\"}", 1);
        PlatformBridge.sakashoPaymentPurchase(1, BUY);
        finishBuyScreen(purchasingScreen());
        failure(1, 500);
        assertTrue(owned());
        assertEquals("tx1", BillingManager.loadTransactions().get(0).transactionId);

        // The recovery check reports the aborted transaction and recoverable product 7, and the
        // saved transaction is still there afterwards.
        PlatformBridge.sakashoPaymentRunRecoveryProcess(2, "{}");
        JSONObject check = success(2);
        assertTrue(check.getBoolean("aborted_transaction_exists"));
        assertEquals(7, check.getJSONArray("recoverable_products").getJSONObject(0).getInt("product_id"));
        assertEquals(1, BillingManager.loadTransactions().size());

        // Recover resends the close with recovery true. Its result lists the purchase under
        // success with an empty error list, and the purchase is consumed and removed from the
        // store.
        PlatformBridge.sakashoPaymentRecover(3, "{}");
        JSONObject done = success(3);
        JSONObject response = done.getJSONArray("success").getJSONObject(0).getJSONObject("response");
        assertTrue(response.getJSONObject("iab").getString("receipt").contains("gems_100"));
        assertTrue(last().body.contains("\"recovery\":true"));
        assertEquals(0, done.getJSONArray("error").length());
        assertTrue(BillingManager.loadTransactions().isEmpty());
        assertFalse(owned());
    }

    @Test
    public void transactionStoreKeepsWhatIsSaved() {
        // The colon-separated fields decode into a transaction: the first field is the key that
        // removeTransaction takes, abc is the transaction id, 120000000 the price in micros and
        // JPY the currency.
        PaymentTransaction t = PaymentTransaction.decode("12:abc:120:120000000:JPY");
        assertTrue(BillingManager.saveTransaction(false, t));
        // A second save under the same key without the overwrite flag is refused even with a
        // changed id, and the stored transaction keeps abc.
        t.transactionId = "other";
        assertFalse(BillingManager.saveTransaction(false, t));
        PaymentTransaction loaded = BillingManager.loadTransactions().get(0);
        assertEquals("abc", loaded.transactionId);
        assertEquals(120000000L, loaded.platformPriceAmountMicros);
        assertEquals("JPY", loaded.platformCurrencyCode);
        // With the flag set, the save replaces the stored transaction, so other is loaded; removal
        // by key then empties the store.
        assertTrue(BillingManager.saveTransaction(true, t));
        assertEquals("other", BillingManager.loadTransactions().get(0).transactionId);
        assertTrue(BillingManager.removeTransaction(12));
        assertTrue(BillingManager.loadTransactions().isEmpty());
        // A field that is not a number, here null in the micros place, makes decode return null.
        assertNull(PaymentTransaction.decode("12:abc:120:null:JPY"));
    }
}
