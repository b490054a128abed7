/*
 * Hosts the Play buy screen for PurchaseFlow. onCreate asks the flow whether it is still waiting
 * and either finishes at once or hands itself to continuePurchaseFlow. onActivityResult offers the
 * result to handlePurchasingResult first and passes it to Activity only when the flow does not
 * claim it.
 */
package jp.obtarel.sakasho.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.PurchaseFlow;

/**
 * The activity PurchaseFlow starts to show the Play buy screen from: it continues the current
 * purchase with itself and hands the buy screen's result back to the flow, which finishes it.
 * Coming up after the flow's wait has already timed out, it just finishes.
 */
public class SakashoIabPurchasingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PurchaseFlow.tryBeginWaiting()) {
            finish();
            // Returning here keeps continuePurchaseFlow from running on an activity that is
            // already finishing.
            return;
        }
        PurchaseFlow.continuePurchaseFlow(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!PurchaseFlow.handlePurchasingResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
