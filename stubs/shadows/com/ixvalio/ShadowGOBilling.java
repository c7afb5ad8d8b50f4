// Stand-in for the game's native half of GOBilling: each native callback logs one line with its
// arguments under the tag "native". Applied through robolectric.properties.
package com.ixvalio;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GOBilling.class)
public class ShadowGOBilling {

    static final String TAG = "native";

    @Implementation
    protected static void gobillingProductPurchaseFailure(String productId, int pending) {
        Log.d(TAG, "gobillingProductPurchaseFailure " + productId + " " + pending);
    }

    @Implementation
    protected static void gobillingProductPurchaseRestored(String productId, String purchaseToken, String signature, String originalJson) {
        Log.d(TAG, "gobillingProductPurchaseRestored " + productId + " " + purchaseToken + " " + signature + " " + originalJson);
    }

    @Implementation
    protected static void gobillingProductPurchaseSuccess(String productId, String purchaseToken, String signature, String originalJson) {
        Log.d(TAG, "gobillingProductPurchaseSuccess " + productId + " " + purchaseToken + " " + signature + " " + originalJson);
    }
}
