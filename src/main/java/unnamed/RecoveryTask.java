/*
 * Recovery tasks form a singly linked chain that runs one task after another. Each task finishes
 * from its own result callback and then starts the next task, passing along one shared list that
 * collects the tasks in run order. A run must begin at the head through run(). Only the last
 * task's listener, the one whose next is null, receives the list; earlier tasks' listeners are
 * never called. Results are written only in finish, so the getters read false and null until the
 * task has finished.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingManager.PaymentTransaction;
import unnamed.BillingManager.ResultCallback;

/**
 * One step of a recovery run: settles a saved transaction and the owned purchase paired with it,
 * then runs the task linked before it; the last one hands every task's outcome to the listener.
 * With a purchase, a full run closes the transaction on the server as a recovery and consumes the
 * purchase; a check only asks the server for the transaction. Without a purchase, a full run tells
 * the server the saved recovery action, and a check has nothing to recover. A purchase without a
 * saved transaction is settled with the transaction its developer payload encodes.
 */
public class RecoveryTask implements Runnable {

    public interface RecoveryListener {
        void onResults(List<RecoveryTask> results);
    }

    private final BillingManager iabService;
    private final boolean checkOnly;
    private final PaymentTransaction transaction;
    private final Purchase purchase;
    private final RecoveryListener listener;
    private final RecoveryTask next;

    private boolean succeeded;
    private String responseJson;
    private String errorCode;

    public RecoveryTask(BillingManager iabService, boolean checkOnly, PaymentTransaction transaction,
                        Purchase purchase, RecoveryListener listener, RecoveryTask next) {
        this.iabService = iabService;
        this.checkOnly = checkOnly;
        this.transaction = transaction;
        this.purchase = purchase;
        this.listener = listener;
        this.next = next;
    }

    /** The saved transaction; null for a purchase that had none. */
    public PaymentTransaction getTransaction() {
        return transaction;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    /** The server's answer when it had one for this task. */
    public String getResponseJson() {
        return responseJson;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public void run() {
        run(new ArrayList<RecoveryTask>());
    }

    private void run(final List<RecoveryTask> done) {
        PaymentTransaction tx = transaction;
        // A purchase whose transaction was not saved is settled with the transaction decoded from
        // its developer payload. If that also gives null, the task finishes as failed, with
        // neither an answer nor an error code.
        if (tx == null && purchase != null)
            tx = PaymentTransaction.decode(purchase.developerPayload);
        if (tx == null) {
            finish(done, false, null, null);
            return;
        }

        if (purchase == null) {
            if (checkOnly) {
                finish(done, false, null, null);
                return;
            }
            // The saved recovery action is reported. A false result records TRANSACTION_FAILED,
            // and a true one records no error code and no response text.
            PurchaseFlow.updateTransaction(iabService, tx.productId, tx.transactionId, tx.recoveryAction,
                    new ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            finish(done, success, null, success ? null : ErrorCode.TRANSACTION_FAILED.getCode());
                        }
                    });
            return;
        }

        // The header form counts as success and keeps the body as UTF-8 text. The reason-phrase
        // form counts as failure, with an error code that ErrorBodyBuilder derives from the reason
        // phrase and the body.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(int code, HttpHeader[] headers, byte[] body) {
                finish(done, true, ByteStrings.toUtf8String(body), null);
            }

            @Override
            public void onResponse(int code, String type, byte[] body) {
                finish(done, false, null, ErrorBodyBuilder.resolveErrorCode(type, body));
            }

            @Override
            public int getCode() {
                return 0;
            }
        };
        if (checkOnly) {
            // The transaction id is URL-encoded before it is appended to the path.
            BillingManager.queryTransaction("/v2/payment/transaction/" + UrlBase64Codec.urlEncode(tx.transactionId), callback);
        } else {
            // Price, micros and currency come from the saved or decoded transaction, not from the
            // purchase.
            PurchaseFlow.closeTransaction(iabService, tx.productId, tx.transactionId, tx.platformPrice,
                    tx.platformPriceAmountMicros, tx.platformCurrencyCode, purchase, true, callback);
        }
    }

    private void finish(List<RecoveryTask> done, boolean succeeded, String responseJson, String errorCode) {
        this.succeeded = succeeded;
        this.responseJson = responseJson;
        this.errorCode = errorCode;
        // The task is added before the next one starts, which keeps the list in chain order: for A
        // -> B -> C started at A, C's listener gets [A, B, C]. Each step calls into the next from
        // inside its own result callback.
        done.add(this);
        if (next != null)
            next.run(done);
        else
            listener.onResults(done);
    }
}
