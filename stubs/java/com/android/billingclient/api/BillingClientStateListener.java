// Stand-in for the Play billing library: only the types and members GOBilling calls. See PlayStore.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
