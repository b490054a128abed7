/*
 * Stand-in for the Mobage SDK's bank debit API (com.mobage.android.bank.Debit), which is not
 * rebuilt here: only the member PurchaseTransaction calls. The Mobage debit dialog is not shown;
 * the stand-in answers as a dialog closed without a debit (unpaid): nothing is debited and the
 * completion listener is told the dialog is done.
 */
package com.mobage.android.bank;

public final class Debit {
    private Debit() {}

    /** Told when the debit dialog for a transaction has closed. */
    public interface OnProcessTransactionWithDialogComplete {
        void onComplete();
    }

    public static void continueTransaction(String transactionId, OnProcessTransactionWithDialogComplete listener) {
        listener.onComplete();
    }
}
