/*
 * Bridges the Play Billing client to native code through static state. init builds the client on
 * the UI thread and connects, loadProducts queries one-time product details into sProducts and
 * sProductDetailsList, and buyProduct launches a purchase flow for a loaded product. Purchase
 * outcomes from onPurchasesUpdated, failed launches and restoreProducts are not passed to native
 * code directly. They are queued as PurchaseMessage objects and handed over only when
 * processMessages runs after setup and product loading have finished. Purchased items are checked
 * against the RSA key given to init, and consumeProduct records tokens so that queued messages for
 * them are skipped.
 */
package com.ixvalio;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;


/**
 * Every member is static, so the process holds one set of billing state that all of these methods
 * share.
 */
@SuppressWarnings("unused")
public class GOBilling {
    
    //
    // purchase message
    //
    
    static class PurchaseMessage {
        
        /**
         * One of the ACTION_PRODUCT_PURCHASE_* codes; processMessages switches on it to pick the
         * native callback and its arguments.
         */
        private int action;
        /**
         * These stay null unless set. Failure and pending messages carry only a product id, and a
         * failed billing result carries nothing but the action, so native code then receives a
         * null product id.
         */
        private String originalJson = null;
        private String signature = null;
        private String productId = null;
        private String purchaseToken = null;
        
        PurchaseMessage(int action) {
            this.action = action;
        }
        
        int getAction() {
            return action;
        }
        
        String getOriginalJson() {
            return originalJson;
        }
        
        String getSignature() {
            return signature;
        }
        
        String getProductId() {
            return productId;
        }
        
        String getPurchaseToken() {
            return purchaseToken;
        }
        
        void setOriginalJson(String originalJson) {
            this.originalJson = originalJson;
        }
        
        void setSignature(String signature) {
            this.signature = signature;
        }
        
        void setProductId(String productId) {
            this.productId = productId;
        }
        
        void setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }
    }
    
    //
    // product info
    //
    
    static class ProductInfo {
        
        private String productId;
        /**
         * The store's formatted price string from the one-time offer, kept as text and returned
         * unchanged by productPrice.
         */
        private String price;
        /**
         * Title and description are filled in by the details response right after construction.
         */
        private String title = null;
        private String description = null;
        
        ProductInfo(String productId, String price) {
            
            this.productId = productId;
            this.price = price;
        }
        
        String getDescription() {
            return description;
        }
        
        String getPrice() {
            return price;
        }
        
        String getProductId() {
            return productId;
        }
        
        String getTitle() {
            return title;
        }
        
        void setDescription(String description) {
            this.description = description;
        }
        
        void setTitle(String title) {
            this.title = title;
        }
    }
    
    private static final String TAG = "GOBILLING";
    
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * Purchases are checked as SHA1withRSA signatures over the raw purchase JSON, using the key
     * that init stored.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
    /**
     * The action codes only need to be distinct. processMessages reports pending (1) to native
     * code as a failure with flag 1, and failure (2) with flag 0.
     */
    private static final int ACTION_PRODUCT_PURCHASE_SUCCESS = 0;
    private static final int ACTION_PRODUCT_PURCHASE_FAILURE = 2;
    private static final int ACTION_PRODUCT_PURCHASE_PENDING = 1;
    private static final int ACTION_PRODUCT_PURCHASE_RESTORE = 3;
    
    /**
     * Assigned inside the runnable that init posts to the UI thread, not in init itself, so it
     * stays null until that runnable has run.
     */
    private static BillingClient sBillingClient;
    
    /**
     * Base64 X.509 public key given to init; verifyPurchase checks every PURCHASED item against
     * it.
     */
    private static String sKey;
    /**
     * Product list saved by loadProducts while not connected; onBillingSetupFinished loads it and
     * then clears it.
     */
    private static String sProductsToLoad;
    
    /**
     * sLoadingProducts blocks overlapping detail queries. sProductsLoaded becomes true on the
     * first OK details response and is never reset here, so loadProducts returns early from then
     * on.
     */
    private static boolean sLoadingProducts = false;
    private static boolean sProductsLoaded = false;
    /**
     * True from an OK setup result until a disconnect or a failed setup. The getters, buyProduct,
     * restoreProducts, loadProducts and processMessages all check it first.
     */
    private static boolean sSetupFinished = false;
    /**
     * sShouldRestoreProducts and sProductsToLoad hold work requested while disconnected.
     * sWaitingForRestore allows one purchase query at a time, and sWaitingForSetup allows one
     * connection attempt at a time.
     */
    private static boolean sShouldRestoreProducts = false;
    private static boolean sWaitingForRestore = false;
    private static boolean sWaitingForSetup = false;
    
    /**
     * sProductDetailsList keeps the ProductDetails objects that launching a flow needs, and
     * sProducts keeps copied id, price, title and description for the lookup getters. Both are
     * rebuilt together on each OK response.
     */
    private static List<ProductDetails> sProductDetailsList;
    private static List<ProductInfo> sProducts;
    
    /**
     * Tokens passed to consumeProduct. The list only grows and is searched linearly by
     * alreadyConsumed.
     */
    private static ArrayList<String> sConsumedTokens = new ArrayList<>();
    
    /* purchase results waiting to be handed to native code by processMessages */
    private static ConcurrentLinkedQueue<PurchaseMessage> sMessageQueue = new ConcurrentLinkedQueue<>();
    
    /**
     * Acknowledges by token without consuming. The result is only logged, and unlike
     * consumeProduct the token is not added to sConsumedTokens, so later messages for it still
     * reach native code.
     */
    static void acknowledgePurchase(String purchaseToken) {
        
        Log.d(TAG, "acknowledgePurchase");
        
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        
        sBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                
                Log.d(TAG, "onAcknowledgePurchaseResponse: " + billingResult.toString());
            }
        });
    }
    
    /**
     * Stores the key at once but builds the client asynchronously on the UI thread, and the
     * connection is started from there once the client exists.
     */
    static void init(String key) {
        
        /* only the first call creates the billing client; later calls are ignored */
        
        if (sBillingClient != null) {
            
            Log.w(TAG, "init, already called");
            return;
        }
        
        sKey = key;
        
        GOActivity.singleton.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                
                        Log.w(TAG, "init");
                
                        // Receives results of flows started by buyProduct. Each purchase in an OK
                        // update becomes its own queued message, so one update with three
                        // purchases queues three messages.
                        PurchasesUpdatedListener purchasesUpdatedListener =
                                new PurchasesUpdatedListener() {
                    
                                    @Override
                                    public void onPurchasesUpdated(
                                            BillingResult billingResult,
                                            List<Purchase> purchases) {
                        
                                        Log.d(TAG, "onPurchasesUpdated");
                        
                                        PurchaseMessage message;
                        
                                        // Only an OK result carries purchases. Any other code, a
                                        // user cancel included, becomes a single failure message
                                        // with no product id.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            for (Purchase purchase : purchases) {
                                                // Only the first product id of each purchase is used
                                                // in messages.
                                                Log.d(TAG, "  " + purchase.getProducts().get(0) + "  " + purchase.getPurchaseState());
                                    		
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    	
                                                    String originalJson = purchase.getOriginalJson();
                                                    String signature = purchase.getSignature();
                                    		
                                                    // A purchased item becomes a success only if its
                                                    // signature verifies against sKey; otherwise it is
                                                    // reported as a failure for that product.
                                                    if (verifyPurchase(sKey, originalJson, signature)) {
                                    		
                                                        message = new PurchaseMessage(ACTION_PRODUCT_PURCHASE_SUCCESS);
                                                        message.setProductId(purchase.getProducts().get(0));
                                                        message.setPurchaseToken(purchase.getPurchaseToken());
                                                        message.setSignature(purchase.getSignature());
                                                        message.setOriginalJson(purchase.getOriginalJson());
                                                    }
                                    		
                                                    else {
                                    		
                                                        Log.e(TAG, "onPurchasesUpdated, verification failed");
                                    		
                                                        message = new PurchaseMessage(ACTION_PRODUCT_PURCHASE_FAILURE);
                                                        message.setProductId(purchase.getProducts().get(0));
                                                    }
                                                }
                                    	
                                                else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    	
                                                    message = new PurchaseMessage(ACTION_PRODUCT_PURCHASE_PENDING);
                                                    message.setProductId(purchase.getProducts().get(0));
                                                }
                                    	
                                                else {
                                    	
                                                    message = new PurchaseMessage(ACTION_PRODUCT_PURCHASE_FAILURE);
                                                    message.setProductId(purchase.getProducts().get(0));
                                                }
                                    	
                                                /* delivered to native code later by processMessages */
                                    	
                                                sMessageQueue.add(message);
                                            }
                                        }
                        
                                        else {
                            
                                            Log.d(TAG, "onPurchasesUpdated, failed: " + billingResult.toString());
                            
                                            message = new PurchaseMessage(ACTION_PRODUCT_PURCHASE_FAILURE);
                                            sMessageQueue.add(message);
                                        }
                                    }
                                };
                
                        // enablePendingPurchases lets pending purchases reach the PENDING branch
                        // above instead of being rejected by the library.
                        sBillingClient = BillingClient.newBuilder(GOActivity.singleton)
                                .enablePendingPurchases()
                                .setListener(purchasesUpdatedListener)
                                .build();
                
                        // Runs on the UI thread after sBillingClient is assigned, which
                        // startConnection needs.
                        startConnection();
                    }
                });
    }
    
    /**
     * Reports the connection state, not whether init was called; it turns false again after a
     * disconnect.
     */
    static boolean initialized() {
        
        return sSetupFinished;
    }
    
    /**
     * The order of checks matters. An unfinished setup stores the list, replacing any earlier one,
     * and retries the connection, so the query later runs from onBillingSetupFinished. Because
     * this comes before the null check, a null list is stored and then skipped there.
     */
    static void loadProducts(String products) {
        
        if (!sSetupFinished) {
            
            Log.w(TAG, "loadProducts, setup not finished");
            
            sProductsToLoad = products;
            restartConnection();
            return;
        }
        
        // Once any details query has succeeded, later calls do nothing, even with a different
        // list.
        if (sProductsLoaded) {
    
            Log.w(TAG, "loadProducts, products already loaded");
            return;
        }
        
        if (products == null) {
            
            Log.e(TAG, "loadProducts, products is null");
            return;
        }
        
        // A query already in flight is not restarted; its response clears sLoadingProducts.
        if (sLoadingProducts) {
            
            Log.w(TAG, "loadProducts, already loading");
            return;
        }
        
        Log.d(TAG, "loadProducts");
        
        actuallyLoadTheProducts(products);
    }
    
    /**
     * Drains the queue on the caller's thread until it is empty. While setup or product loading is
     * unfinished, every message stays queued, so results that arrived earlier are delivered later
     * in arrival order.
     */
    static void processMessages() {
        
        if (!sSetupFinished || !sProductsLoaded) {
            return;
        }
        
        while (true) {
            
            PurchaseMessage message = sMessageQueue.poll();
            
            if (message == null) {
                return;
            }
            
            switch (message.getAction()) {
            
                case ACTION_PRODUCT_PURCHASE_SUCCESS:
                    // A token recorded by consumeProduct means the purchase was already handed
                    // over and consumed, so the success callback is skipped.
                    if (!alreadyConsumed(message.getPurchaseToken())) {
                        Log.d(TAG, "processMessage ACTION_PRODUCT_PURCHASE_SUCCESS");
                        gobillingProductPurchaseSuccess(message.getProductId(), message.getPurchaseToken(), message.getSignature(), message.getOriginalJson());
                    }
                    else {
                        Log.d(TAG, "processMessage ACTION_PRODUCT_PURCHASE_SUCCESS: already consumed");
                    }
                    break;
        
                // Failure and pending share one native callback, whose second argument is 0 for
                // failure and 1 for pending.
                case ACTION_PRODUCT_PURCHASE_FAILURE:
                    Log.d(TAG, "processMessage ACTION_PRODUCT_PURCHASE_FAILURE");
                    gobillingProductPurchaseFailure(message.getProductId(), 0);
                    break;
        
                case ACTION_PRODUCT_PURCHASE_PENDING:
                    Log.d(TAG, "processMessage ACTION_PRODUCT_PURCHASE_PENDING");
                    gobillingProductPurchaseFailure(message.getProductId(), 1);
                    break;
        
                case ACTION_PRODUCT_PURCHASE_RESTORE:
                    if (!alreadyConsumed(message.getPurchaseToken())) {
                        Log.d(TAG, "processMessage ACTION_PRODUCT_PURCHASE_RESTORE");
                        gobillingProductPurchaseRestored(message.getProductId(), message.getPurchaseToken(), message.getSignature(), message.getOriginalJson());
                    }
                    else {
                        Log.d(TAG, "processMessage ACTION_PRODUCT_PURCHASE_RESTORE: already consumed");
                    }
                    break;
        
                default:
                    Log.d(TAG, "processMessages UNKNOWN");
                    break;
            }
        }
    }
    
    static boolean productsLoaded() {
        return sProductsLoaded;
    }
    
    /**
     * The split drops spaces around commas, so "gold, silver ,gems" gives gold, silver and gems.
     * Spaces at either end of the whole string are kept, trailing commas produce no entry, and an
     * empty string yields one empty id.
     */
    static void actuallyLoadTheProducts(String products) {
        
        // Set before the async query and cleared in the listener whatever the result, so repeat
        // calls are ignored meanwhile.
        sLoadingProducts = true;
        
        String[] arr = products.split("\\s*,\\s*");    /* Trim */
        
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        
        for (int i = 0; i < arr.length; i++) {
            
            // Every id is queried as a one-time INAPP product.
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(arr[i])
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        
        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
    
                    Log.d(TAG, "onProductDetailsResponse: " + productDetailsList.size());
    
                    if (sProducts == null) {
                        sProducts = new ArrayList<>();
                    }
    
                    if (sProductDetailsList == null) {
                        sProductDetailsList = new ArrayList<>();
                    }
    
                    // Both lists are cleared and refilled in response order. Ids missing from the
                    // response are absent, and lookups for them return "N/A".
                    sProducts.clear();
                    sProductDetailsList.clear();
    
                    for (ProductDetails productDetails : productDetailsList) {
        
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();

                        sProductDetailsList.add(productDetails);
        
                        String productId = productDetails.getProductId();
                        
                        String productPrice = offerDetails.getFormattedPrice();
                        
                        ProductInfo productInfo = new ProductInfo(productId, productPrice);
                        
                        productInfo.setTitle(productDetails.getTitle());
                        productInfo.setDescription(productDetails.getDescription());
                
                        sProducts.add(productInfo);
    
                        Log.d(TAG, productId + " " + productPrice + " ");
                    }
    
                    // Set on any OK response, even one with zero products, in which case the
                    // getters return "N/A". An error leaves it false, so loadProducts may try
                    // again.
                    sProductsLoaded = true;
                }
    
                else {
    
                    Log.e(TAG, "onProductDetailsResponse, error: " + billingResult.toString());
                }
                
                sLoadingProducts = false;
            }
        };
        
        sBillingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }
    
    /**
     * Linear search over consumed tokens; a null token never matches, because equals(null) is
     * false.
     */
    private static boolean alreadyConsumed(String purchaseToken) {
        
        for (String token : sConsumedTokens) {
            
            if (token.equals(purchaseToken)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns true once the product is found in the loaded details and the flow is posted. That
     * does not mean a purchase happened: the outcome arrives later as queued messages.
     */
    static boolean buyProduct(String productId) {
        
        if (!sSetupFinished) {
            
            Log.e(TAG, "buyProduct, setup not finished");
            return false;
        }
        
        Activity activity = GOActivity.singleton;
        
        if (sProductDetailsList == null) {
            return false;
        }
        
        boolean found = false;
        
        for (ProductDetails productDetails : sProductDetailsList) {
            
            if (productDetails.getProductId().equals(productId)) {
                found = true;
                break;
            }
        }
        
        if (!found) {
            
            Log.d(TAG, "buyProduct, product not found:" + productId);
            return false;
        }
        
        Log.d(TAG, "buyProduct: " + productId);
        
        Runnable runnable = new Runnable() {
            public void run() {
                
                Activity activity = GOActivity.singleton;
                ProductDetails details = null;
                
                // The runnable repeats the search on the UI thread against whatever the list holds
                // when it runs.
                for (ProductDetails productDetails : sProductDetailsList) {
                    
                    if (productDetails.getProductId().equals(productId)) {
                        
                        details = productDetails;
                        break;
                    }
                }
                
                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build();
  
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                        .build();
  
                // This result covers only starting the flow; the purchase outcome itself arrives
                // through onPurchasesUpdated.
                BillingResult billingResult = sBillingClient.launchBillingFlow(activity, billingFlowParams);
                
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    
                    /* queue it */
                    
                    PurchaseMessage message = new PurchaseMessage(ACTION_PRODUCT_PURCHASE_FAILURE);
                    message.setProductId(productId);
                    sMessageQueue.add(message);
                }
            }
        };
        
        activity.runOnUiThread(runnable);
        
        return true;
    }
    
    /**
     * The token is recorded before the async consume is sent, so queued success or restore
     * messages for it are skipped even if consumption later fails. The response is only logged.
     */
    static void consumeProduct(String purchaseToken) {
        
        Log.d(TAG, "consumeProduct");
        
        sConsumedTokens.add(purchaseToken);
        
        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                
                String toLog = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "onConsumeResponse success" : "onConsumeResponse: " + billingResult.toString();
                Log.d(TAG, toLog);
            }
        };
        
        sBillingClient.consumeAsync(consumeParams, listener);
    }
    
    /**
     * Returns "N/A" when not connected, before products load, when no products came back, or for
     * an unknown id; each case is logged.
     */
    static String productDescription(String productId) {
        
        if (!sSetupFinished) {
            
            Log.w(TAG, "productDescription, setup not finished");
            return "N/A";
        }
        
        if (!sProductsLoaded) {
            
            Log.w(TAG, "productDescription, products not loaded");
            return "N/A";
        }
        
        if (sProducts == null || sProducts.isEmpty()) {
            
            Log.w(TAG, "productDescription, products empty");
            return "N/A";
        }
        
        for (ProductInfo product : sProducts) {
            
            if (product.getProductId().equals(productId)) {
                return product.getDescription();
            }
        }
        
        Log.w(TAG, "productDescription, product not found");
        
        return "N/A";
    }
    
    /**
     * Same lookup as productDescription without logging, returning the formatted price string.
     */
    static String productPrice(String productId) {
        
        if (!sSetupFinished) {
            return "N/A";
        }
        
        if (!sProductsLoaded) {
            return "N/A";
        }
        
        if (sProducts == null || sProducts.isEmpty()) {
            return "N/A";
        }
        
        for (ProductInfo product : sProducts) {
            
            if (product.getProductId().equals(productId)) {
                return product.getPrice();
            }
        }
        
        return "N/A";
    }
    
    static String productTitle(String productId) {
        
        if (!sSetupFinished) {
            return "N/A";
        }
        
        if (!sProductsLoaded) {
            return "N/A";
        }
        
        if (sProducts == null || sProducts.isEmpty()) {
            return "N/A";
        }
        
        for (ProductInfo product : sProducts) {
            
            if (product.getProductId().equals(productId)) {
                return product.getTitle();
            }
        }
        
        return "N/A";
    }
    
    /**
     * When not connected it only sets the flag that onBillingSetupFinished consumes. Unlike
     * loadProducts, it does not start a connection itself.
     */
    static void restoreProducts() {
        
        if (!sSetupFinished) {
            
            Log.w(TAG, "restoreProducts, setup not finished");
            
            sShouldRestoreProducts = true;
            return;
        }
        
        if (sWaitingForRestore) {
            
            Log.w(TAG, "restoreProducts, already waiting for restore");
            return;
        }
        
        Log.d(TAG, "restoreProducts");
        
        // Set before the async query and cleared first thing in its listener, so only one purchase
        // query runs at a time.
        sWaitingForRestore = true;
        
        QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
        params.setProductType(BillingClient.ProductType.INAPP);
        
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                
                Log.d(TAG, "restoreProducts onQueryPurchasesResponse");
                
                sWaitingForRestore = false;
                
                // Verified PURCHASED items become restore messages. Items that fail verification,
                // and pending ones, are dropped without any native callback.
                for (Purchase purchase : purchases) {
                    
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        
                        if (!verifyPurchase(sKey, purchase.getOriginalJson(), purchase.getSignature())) {
                            
                            Log.e(TAG, "onQueryPurchasesResponse, verification failed");
                            continue;
                        }
                        
                        Log.d(TAG, "onQueryPurchasesResponse PURCHASED: adding to queue");
                    	
                        PurchaseMessage message = new PurchaseMessage(ACTION_PRODUCT_PURCHASE_RESTORE);
                        message.setProductId(purchase.getProducts().get(0));
                        message.setPurchaseToken(purchase.getPurchaseToken());
                        message.setSignature(purchase.getSignature());
                        message.setOriginalJson(purchase.getOriginalJson());
                    	
                        sMessageQueue.add(message);
                    }
                    
                    else {
                        
                        Log.d(TAG, "onQueryPurchasesResponse NOT PURCHASED: doing nothing");
                    }
                }
            }
        };
        
        sBillingClient.queryPurchasesAsync(params.build(), listener);
    }
    
    /**
     * The same sWaitingForSetup check repeats in startConnection, because the flag can change
     * before the posted runnable runs.
     */
    private static void restartConnection() {
        
        if (sSetupFinished) {
    
            Log.w(TAG, "restartConnection, setup already finished");
            return;
        }
        
        if (sWaitingForSetup) {
    
            Log.w(TAG, "restartConnection, already attempting");
            return;
        }
        
        Log.d(TAG, "restartConnection");
        
        GOActivity.singleton.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                startConnection();
            }
        });
    }
    
    private static void startConnection() {
        
        /* start connection to google play billing */
    
        if (sWaitingForSetup) {
    
            Log.w(TAG, "startConnection, already attempting");
            return;
        }
     
        Log.d(TAG, "startConnection");
        
        // Cleared at the end of onBillingSetupFinished whatever the result, so a failed attempt
        // allows a later retry through loadProducts.
        sWaitingForSetup = true;

        BillingClientStateListener listener = new BillingClientStateListener() {
            
            @Override
            public void onBillingServiceDisconnected() {
    
                Log.d(TAG, "onBillingServiceDisconnected");
    
                // A disconnect only clears sSetupFinished; a new attempt starts on the next
                // loadProducts call through restartConnection.
                sSetupFinished = false;
            }
            
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    
                    Log.d(TAG, "startConnection, onBillingSetupFinished");

                    sSetupFinished = true;
                    
                    // Pending work runs once sSetupFinished is true: the restore query first, then
                    // the saved product list.
                    if (sShouldRestoreProducts) {
                        sShouldRestoreProducts = false;
                        restoreProducts();
                    }
                    
                    if (sProductsToLoad != null) {
                        actuallyLoadTheProducts(sProductsToLoad);
                        sProductsToLoad = null;
                    }
                }
                
                else {
                    
                    Log.e(TAG, "startConnection, onBillingSetupFinished: " + billingResult.toString());
                    
                    sSetupFinished = false;
                }
                
                sWaitingForSetup = false;
            }
        };
        
        sBillingClient.startConnection(listener);
    }
    
    /**
     * Decodes the Base64 text into X.509 key bytes and builds an RSA key. A bad encoding or key
     * spec is logged and rethrown as IllegalArgumentException, and a missing RSA algorithm becomes
     * RuntimeException, so callers get an unchecked exception rather than null.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        
        try {
            
            byte[] decodedKey = Base64.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);

            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        
        catch (NoSuchAlgorithmException e) {
	        
	        throw new RuntimeException(e);
        }
        
        catch (InvalidKeySpecException e) {
            
	        Log.e(TAG, "Invalid key specification.");
	        throw new IllegalArgumentException(e);
        }
        
        catch (Base64DecoderException e) {
	        
	        Log.e(TAG, "Base64 decoding failed.");
	        throw new IllegalArgumentException(e);
        }
    }
    
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        
        // Starts as the Base64 message so that the empty Base64 catch below still logs a
        // meaningful text.
        String errorMessage = "Base64 decoding failed.";

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, UTF-8 on Android, and these bytes must
            // match the signed purchase JSON exactly.
            sig.update(signedData.getBytes());
            
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(TAG, "Signature verification failed.");
	            return false;
            }
            
            return true;
        }
        
        catch (NoSuchAlgorithmException e) {
            errorMessage = "NoSuchAlgorithmException.";
        }
        
        catch (InvalidKeyException e) {
            errorMessage = "Invalid key specification.";
        }
        
        catch (Base64DecoderException e) {}
        
        catch (SignatureException e) {
            errorMessage = "Signature exception.";
        }
        
        Log.e(TAG, errorMessage);
        return false;
    }
    
    /**
     * Null or empty input returns false before any key work. A malformed key does not return
     * false; it throws from generatePublicKey out to the caller.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            
            Log.e(TAG, "Purchase verification failed: missing data.");
	        return false;
        }
        
        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }
    
    /* native */
    
    public static native void gobillingProductPurchaseFailure(String productId, int pending);
    /**
     * Implemented in native code and called only from processMessages, so they run on whichever
     * thread calls that method.
     */
    public static native void gobillingProductPurchaseRestored(String productId, String purchaseToken, String signature, String originalJson);
    public static native void gobillingProductPurchaseSuccess(String productId, String purchaseToken, String signature, String originalJson);
}
