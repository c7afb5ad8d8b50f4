// Stand-in for the Play billing library: only the types and members GOBilling calls. See PlayStore.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "response code " + responseCode;
    }
}
