/*
 * Stand-in for the Google Play Store's in-app billing service interface (the AIDL interface
 * com.android.vending.billing.IInAppBillingService, billing API 3) that an app binds with the
 * action "com.android.vending.billing.InAppBillingService.BIND": only the four calls the SDK's
 * billing helper makes. Stub.asInterface answers in-process only (the binder's local interface);
 * there is no cross-process proxy, as the Play Store app is not here.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder from another process gives null here, because this stub has no Proxy. An
            // AIDL-generated asInterface wraps such a binder in a Proxy, so only an in-process
            // Stub can be reached.
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
