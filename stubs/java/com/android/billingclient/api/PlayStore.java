// Stand-in for the Play store behind the billing library. It sells nothing and every billing flow
// ends unpaid, until a test's own call adds a product (sell) or pays for the next flow
// (payNextFlow). Nothing else sets either.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore {

    private static final Map<String, ProductDetails> sProducts = new LinkedHashMap<>();

    /* purchases delivered and not consumed */
    private static final List<Purchase> sOwned = new ArrayList<>();

    private static PrivateKey sSigningKey = null;
    private static boolean sPending = false;

    /** A test's own call: the store sells this product from now on. */
    public static void sell(String productId, String title, String description, String formattedPrice) {
        sProducts.put(productId, new ProductDetails(productId, title, description, formattedPrice));
    }

    /**
     * A test's own call: the next billing flow is paid, its purchase signed with this key, and
     * left PENDING if asked.
     */
    public static void payNextFlow(PrivateKey signingKey, boolean pending) {
        sSigningKey = signingKey;
        sPending = pending;
    }

    static ProductDetails product(String productId) {
        return sProducts.get(productId);
    }

    /** The purchase a billing flow delivers, or null when it is not paid. */
    static Purchase flow(String productId) {
        PrivateKey key = sSigningKey;
        sSigningKey = null;
        if (key == null) {
            return null;
        }
        try {
            String originalJson = new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", sPending ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED)
                    .toString();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(originalJson.getBytes(StandardCharsets.UTF_8));
            Purchase purchase = new Purchase(originalJson, Base64.getEncoder().encodeToString(signature.sign()));
            sOwned.add(purchase);
            return purchase;
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Purchase> owned() {
        return new ArrayList<>(sOwned);
    }

    static boolean consume(String purchaseToken) {
        return sOwned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }

    static boolean acknowledge(String purchaseToken) {
        return sOwned.stream().anyMatch(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }
}
