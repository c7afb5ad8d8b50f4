// Stand-in for the Play billing library: only the types and members GOBilling calls. See PlayStore.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
