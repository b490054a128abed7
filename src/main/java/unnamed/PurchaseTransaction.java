/*
 * Creates a payment transaction on the server for a product and quantity, then continues it
 * through Debit.continueTransaction. The creation response reaches the caller only once that flow
 * completes. createTransaction drives the whole sequence. Build and parse failures go to the
 * caller through ErrorResponder instead, and the Debit step is then skipped.
 */
package unnamed;

import com.mobage.android.bank.Debit;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseTransaction {
    static String TAG = PurchaseTransaction.class.getSimpleName();

    private final int productId;
    private final int quantity;
    final ResponseCallback callback;
    /**
     * Null until the creation response is parsed; it then holds the server's transaction_id.
     */
    String transactionId;

    public PurchaseTransaction(int productId, int quantity, ResponseCallback callback) {
        this.productId = productId;
        this.quantity = quantity;
        this.callback = callback;
    }

    /**
     * 決済トランザクションを作成し、取得したトランザクションIDで決済を続行する
     */
    public final void createTransaction() {

        // Example: product 3 and quantity 2 give the body {"product_id":3,"quantity":2}.
        JSONObject body = new JSONObject();
        try {
            body.put("product_id", productId);
            body.put("quantity", quantity);
        } catch (JSONException e) {
            SakashoSystem.isLogging();
            ErrorResponder.respondError(callback, "Can't build json object: " + e.getMessage());
            return ;
        }

        String bodyText = body.toString();  

        SakashoRequest request = new SakashoRequest();
        request.setUrl("/v1/payment/transaction")
        .setHttpMethod(HttpMethod.POST)
        .setBody(new StringBody(bodyText));

        // The wrapper intercepts only the header-form response; the string-code form and getCode
        // go straight to the caller's callback.
        request.send(new ResponseCallback() {

            @Override
            public void onResponse(int statusCode, HttpHeader[] headers, byte[] responseBody) {

                String responseText = ByteStrings.toUtf8String(responseBody);

                try {

                    JSONObject responseJson = new JSONObject(responseText);

                    // A non-JSON body or a missing transaction_id ends here with an error that
                    // quotes the raw text, and Debit is not started.
                    transactionId = responseJson.getString("transaction_id");

                } catch (JSONException e) {

                    ErrorResponder.respondError(callback, "Can't parse response JSON: "
                            + responseText);
                    return;
                }

                // statusCode, headers and responseBody are captured from the creation response, so
                // the caller never receives a response from the Debit step itself.
                Debit.continueTransaction(transactionId, new Debit.OnProcessTransactionWithDialogComplete() {

                    @Override
                    public void onComplete() {
                        // The dialog is done: the transaction answer goes to the caller.
                        callback.onResponse(statusCode, headers, responseBody);
                    }

                });
            }

            @Override
            public void onResponse(int code, String responseCode, byte[] responseBody) {

                callback.onResponse(code, responseCode, responseBody);
                
            }

            @Override
            public int getCode() {
                return callback.getCode();
            }

        });
    }

}
