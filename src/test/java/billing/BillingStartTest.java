/*
 * A single Robolectric test in which the application starts with no store to bind. Billing setup
 * therefore reports an error and schedules a retry. The test then installs a store that owns an
 * unacknowledged purchase and stores a member token. It waits for the retry to validate,
 * acknowledge and consume that purchase, and to build purchaseHistory from the server's products
 * and the store's prices.
 */
package billing;

import static billing.StoreSetup.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBillingStore;

import java.util.List;

import jp.dranevia.android.DraneviaApplication;
import net.grandcentrix.tray.AppPreferences;
import server.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 12: billing at app start. Every app start leaves its 30 s retry running, so this test has a
 * sandbox of its own (the config names a package of its own) where no other test's app retries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "billing.start")
public class BillingStartTest {
    @Test
    public void unavailableAtStartRetriesAfter30sThenChargesAndListsProducts() throws Exception {
        // Taken before anything else, so the elapsed-time check later can show that the delayed
        // retry, not an immediate reconnect, did the work.
        long start = System.currentTimeMillis();
        StubServer.start();
        StubServer.reset();
        DraneviaApplication app = (DraneviaApplication) RuntimeEnvironment.getApplication();
        // These lines were logged while the application was created, before the test body ran.
        assertTrue(logged("onBillingSetupFinished(3)"));
        assertTrue(logged("fail()"));

        // The server lists its products largest first, one of them unpublished.
        JSONArray products = StubServer.data().getJSONArray("products");
        // Reversing the server's list means the order asserted in history cannot simply come from
        // the server.
        JSONArray reversed = new JSONArray();
        for (int i = products.length() - 1; i >= 0; i--) {
            reversed.put(products.get(i));
        }
        StubServer.data().put("products", reversed);
        // The test's own call: a store the client can bind, owning an unacknowledged purchase.
        TestBillingStore store = StoreSetup.install(app);
        Purchase bought = StoreSetup.coin120("GPA.0000-0000-0000-00120", ",\"purchaseState\":1,\"acknowledged\":false");
        store.own(bought);
        new AppPreferences(app).putString("access_token", "token-member");

        // All three conditions must hold together. The 60 s limit covers the 30 s retry plus the
        // validation and consume round trips.
        StoreSetup.waitUntil(() -> DraneviaApplication.purchaseHistory.size() == 2
                && store.ownedPurchases("inapp").isEmpty()
                && "コインのチャージが完了しました".equals(ShadowToast.getTextOfLatestToast()), 60_000);
        assertTrue(System.currentTimeMillis() - start >= 25_000);
        // Unlike the unacknowledged purchase in BillingRulesTest's pending case, this one is in
        // the purchased state, so it is acknowledged before being consumed.
        assertTrue(bought.c.getBoolean("acknowledged"));
        assertTrue(logged("charge_coin_success_coin_120"));
        List<DraneviaApplication.PurchaseResult> history = DraneviaApplication.purchaseHistory;
        assertEquals("coin_120", history.get(0).purchaseToken);
        // quantity is not the number in the product id: coin_610 reports 600.
        assertEquals(120, history.get(0).quantity);
        assertEquals("coin_610", history.get(1).purchaseToken);
        assertEquals(600, history.get(1).quantity);
        // The price comes from the SkuDetails that StoreSetup.install gave the store.
        assertEquals("¥610", history.get(1).skuDetails.getPrice());
    }
}
