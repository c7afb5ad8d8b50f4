// Stand-in for the Play billing library: only the types and members GOBilling calls. See PlayStore.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
