/*
 * Robolectric tests of GOBilling, run against the PlayStore stub. Each test starts from cleared
 * statics, a launched Main and two products, "a" and "b", on sale. It then calls GOBilling as the
 * game does and reads what GOBilling passed on from log lines: the calls meant for the native side
 * are logged under "native", and GOBilling's own lines under "GOBILLING". PlayStore signs each
 * paid purchase with one of two RSA key pairs, and only the public half of sKeys reaches
 * GOBilling. A purchase signed with sOtherKeys therefore stands for a forged one. Nothing reaches
 * the native side until processMessages runs, so the tests check the log both before and after it.
 */
package com.ixvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.ixvalio.bubblebust2.Launcher;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GOBillingTest {

    /**
     * Static, so the key pairs are made only while this is still null, which is the first test in
     * the sandbox; later tests reuse them.
     */
    private static KeyPair sKeys;
    /**
     * Signs purchases that must fail verification, because key holds only the public half of
     * sKeys.
     */
    private static KeyPair sOtherKeys;

    /**
     * The X.509 encoding of sKeys' public key in standard Base64, which is the form GOBilling.init
     * and verifyPurchase take.
     */
    private String key;

    @Before
    public void newProcess() throws Exception {
        if (sKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sKeys = generator.generateKeyPair();
            sOtherKeys = generator.generateKeyPair();
        }
        key = Base64.getEncoder().encodeToString(sKeys.getPublic().getEncoded());
        // Every test of this class shares one set of statics. Without this reset, products sold,
        // purchases owned and a pending payNextFlow left by an earlier test would carry into this
        // one.
        Statics.reset(GOBilling.class, PlayStore.class);
        // Runs Main through create, start and resume before any GOBilling call, as a real launch
        // does.
        Launcher.controller().setup();
        PlayStore.sell("a", "Coins", "A bag of coins", "$0.99");
        PlayStore.sell("b", "Gems", "A box of gems", "$1.99");
        // Drops the launch's lines so the test's first logs() call holds only its own.
        ShadowLog.clear();
    }

    /** Log lines under the tag, and forgets them; the native half logs under "native". */
    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        // This clears every tag, not only the one read. So each call returns just what was logged
        // since the previous logs() call, and lines under the other tag are lost.
        ShadowLog.clear();
        return lines;
    }

    /** Runs the calls as the game makes them, on its own thread; the UI thread runs nothing meanwhile. */
    private static void onGameThread(Runnable calls) throws Exception {
        ExecutorService game = Executors.newSingleThreadExecutor();
        try {
            // get() blocks until the calls end and rethrows a failed assertion wrapped in
            // ExecutionException, which fails the test.
            game.submit(calls).get();
        } finally {
            game.shutdown();
        }
    }

    /** Sets up, buys a paid "a" and delivers it: the native success call's id, token, signature, JSON. */
    private String[] buyPaid() {
        GOBilling.init(key);
        GOBilling.loadProducts("a");
        // The flow is paid, signed with the trusted key and not pending, so the purchase comes
        // back PURCHASED and verifies.
        PlayStore.payNextFlow(sKeys.getPrivate(), false);
        assertTrue(GOBilling.buyProduct("a"));
        // Empties the log so the next read holds only what processMessages delivers.
        logs("native");
        GOBilling.processMessages();
        // The limit of 5 keeps the JSON, the last field, whole even if it holds spaces: name,
        // product id, token, signature, JSON.
        String[] call = logs("native").get(0).split(" ", 5);
        assertEquals("gobillingProductPurchaseSuccess", call[0]);
        return new String[] {call[1], call[2], call[3], call[4]};
    }

    @Test
    public void productsAskedForBeforeSetupLoadWhenItFinishes() throws Exception {
        onGameThread(() -> {
            assertFalse(GOBilling.buyProduct("a"));
            GOBilling.init(key);
            GOBilling.loadProducts("a, b, c");
            // Still false: the stub would answer startConnection at once, so setup has not reached
            // it yet while the main looper is unrun.
            assertFalse(GOBilling.initialized());
            assertEquals("N/A", GOBilling.productTitle("a"));
        });
        // Runs what the game thread left on the main looper, after which the products asked for
        // earlier are loaded.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GOBilling.initialized());
        assertTrue(GOBilling.productsLoaded());
        assertEquals("Coins", GOBilling.productTitle("a"));
        assertEquals("$1.99", GOBilling.productPrice("b"));
        assertEquals("A box of gems", GOBilling.productDescription("b"));
        // PlayStore never sold "c", so the stub's query drops it and its fields stay "N/A".
        assertEquals("N/A", GOBilling.productDescription("c"));

        GOBilling.init(key);
        assertTrue(logs("GOBILLING").contains("init, already called"));
    }

    @Test
    public void productsAskedForAfterSetupLoadAtOnce() {
        GOBilling.init(key);
        assertTrue(GOBilling.initialized());
        assertEquals("N/A", GOBilling.productPrice("a"));

        // Spaces around the commas are tolerated: "a , b" loads both products.
        GOBilling.loadProducts("a , b");

        assertTrue(GOBilling.productsLoaded());
        assertEquals("$0.99", GOBilling.productPrice("a"));
        assertEquals("Gems", GOBilling.productTitle("b"));
        assertEquals("N/A", GOBilling.productTitle("c"));
    }

    @Test
    public void flowsEndAsTheStoreAnswersAndAreDeliveredInOrder() throws Exception {
        GOBilling.init(key);
        GOBilling.loadProducts("a");
        // "b" was never loaded, so the purchase is refused.
        assertFalse(GOBilling.buyProduct("b"));

        // Four flows follow. First an unpaid one, then a pending one, then one signed with the
        // wrong key, then a good one.
        assertTrue(GOBilling.buyProduct("a"));
        PlayStore.payNextFlow(sKeys.getPrivate(), true);
        GOBilling.buyProduct("a");
        PlayStore.payNextFlow(sOtherKeys.getPrivate(), false);
        GOBilling.buyProduct("a");
        PlayStore.payNextFlow(sKeys.getPrivate(), false);
        GOBilling.buyProduct("a");
        // No result reaches the native side before processMessages, not even for the failed flows.
        assertEquals(List.of(), logs("native"));

        GOBilling.processMessages();

        List<String> calls = logs("native");
        // Traced: the unpaid flow has no purchase, hence "null 0". The pending purchase gives "a
        // 1", and the wrongly signed one gives "a 0".
        assertEquals(List.of("gobillingProductPurchaseFailure null 0", "gobillingProductPurchaseFailure a 1",
                "gobillingProductPurchaseFailure a 0"), calls.subList(0, 3));
        String[] success = calls.get(3).split(" ", 5);
        JSONObject json = new JSONObject(success[4]);
        assertEquals("a", success[1]);
        assertEquals("a", json.getString("productId"));
        assertEquals(success[2], json.getString("purchaseToken"));
        assertTrue(GOBilling.verifyPurchase(key, success[4], success[3]));
        assertEquals(4, calls.size());
    }

    @Test
    public void consumedTokenIsConsumedAtTheStoreAndDroppedLater() {
        String[] purchase = buyPaid();
        GOBilling.restoreProducts();

        // The restore was asked for, but processMessages has not run when the token is consumed.
        // The restored purchase is then never delivered.
        GOBilling.consumeProduct(purchase[1]);
        GOBilling.processMessages();
        assertEquals(List.of(), logs("native"));

        // The store no longer owns the token, so a fresh restore reports nothing.
        GOBilling.restoreProducts();
        GOBilling.processMessages();
        assertEquals(List.of(), logs("native"));
        GOBilling.consumeProduct(purchase[1]);
        // Code 8 is ITEM_NOT_OWNED: the second consume finds no purchase for the token.
        assertTrue(logs("GOBILLING").contains("onConsumeResponse: response code 8"));
    }

    @Test
    public void acknowledgeIsAnsweredByTheStore() {
        String[] purchase = buyPaid();

        GOBilling.acknowledgePurchase(purchase[1]);
        GOBilling.acknowledgePurchase("unknown");

        List<String> lines = logs("GOBILLING");
        assertTrue(lines.contains("onAcknowledgePurchaseResponse: response code 0"));
        assertTrue(lines.contains("onAcknowledgePurchaseResponse: response code 8"));
    }

    @Test
    public void restoreAskedBeforeSetupReportsOwnedVerifiedPurchasesOnceProductsLoad() throws Exception {
        String[] purchase = buyPaid();
        PlayStore.payNextFlow(sOtherKeys.getPrivate(), false);
        GOBilling.buyProduct("a");
        PlayStore.payNextFlow(sKeys.getPrivate(), true);
        GOBilling.buyProduct("a");
        // Clears only GOBilling, as a restarted game would. PlayStore still owns three purchases:
        // the genuine one, a wrongly signed one and a pending one.
        Statics.reset(GOBilling.class);
        ShadowLog.clear();

        GOBilling.restoreProducts();
        GOBilling.init(key);
        GOBilling.processMessages();
        // Nothing is restored while products are not loaded.
        assertEquals(List.of(), logs("native"));

        GOBilling.loadProducts("a");
        GOBilling.processMessages();
        // Of the three owned purchases, only the verified, non-pending one is reported, with the
        // fields buyPaid read.
        assertEquals(List.of("gobillingProductPurchaseRestored " + String.join(" ", purchase)), logs("native"));
    }

    @Test
    public void verifyPurchaseAcceptsOnlyTheGenuineSignature() {
        String[] purchase = buyPaid();
        String json = purchase[3];
        String signature = purchase[2];

        assertTrue(GOBilling.verifyPurchase(key, json, signature));
        // Changing the productId value alters the signed bytes, so the signature no longer
        // matches.
        assertFalse(GOBilling.verifyPurchase(key, json.replace("\"a\"", "\"b\""), signature));
        assertFalse(GOBilling.verifyPurchase(key, json, "!!not base64!!"));
        assertFalse(GOBilling.verifyPurchase(key, json, ""));
        // A bad key throws instead of returning false, whether or not it decodes.
        assertThrows(IllegalArgumentException.class, () -> GOBilling.verifyPurchase("!!not base64!!", json, signature));
        assertThrows(IllegalArgumentException.class, () -> GOBilling.verifyPurchase("AAAA", json, signature));
    }
}
