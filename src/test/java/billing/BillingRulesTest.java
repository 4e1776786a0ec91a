/*
 * Robolectric tests that start the application's billing connection against a TestBillingStore
 * bound through StoreSetup, with StubServer validating receipts. Outcomes are observed in the
 * store's owned list, in each purchase's JSON, in toasts and in the log. setUp installs the store
 * and stores a member token before any test starts a connection.
 */
package billing;

import static billing.StoreSetup.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBillingStore;

import java.util.Collections;

import jp.dranevia.android.DraneviaApplication;
import jp.dranevia.android.NoOpInitCallback;
import net.grandcentrix.tray.AppPreferences;
import server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the purchase handling rests on, with a store the test connects. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    private DraneviaApplication app;
    private TestBillingStore store;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        app = (DraneviaApplication) RuntimeEnvironment.getApplication();
        store = StoreSetup.install(app);
        new AppPreferences(app).putString("access_token", "token-member");
    }

    @Test
    public void missingStateAndAcknowledgedCountAsPurchasedAndAcknowledgedWhilePendingIsLeft() throws Exception {
        Purchase plain = new Purchase("{\"orderId\":\"GPA.0000-0000-0000-00610\",\"productId\":\"coin_610\",\"purchaseToken\":\"ptoken-610\"}");
        Purchase pending = StoreSetup.coin120("GPA.0000-0000-0000-00120", ",\"purchaseState\":4,\"acknowledged\":false");
        // Purchases are owned before startConnection, so the first purchase query after connecting
        // finds them.
        store.own(plain);
        store.own(pending);
        app.startConnection(new NoOpInitCallback());

        // A consumed purchase leaves the owned list. plain has no purchaseState and is still
        // consumed.
        StoreSetup.waitUntil(() -> !store.ownedPurchases("inapp").contains(plain), 10_000);
        // plain was consumed without an acknowledge step ever writing the field.
        assertFalse(plain.c.has("acknowledged"));
        // The purchase marked with the state the test calls pending is neither consumed nor
        // acknowledged.
        assertTrue(store.ownedPurchases("inapp").contains(pending));
        assertFalse(pending.c.getBoolean("acknowledged"));
        StoreSetup.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5_000);
        assertEquals("コインのチャージが完了しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderIdDifferentFromTheServersConsumesNothing() throws Exception {
        Purchase purchase = StoreSetup.coin120("GPA.9999-other", "");
        store.own(purchase);
        app.startConnection(new NoOpInitCallback());

        // The validation log line appears before any consumption would. The sleep, plus one more
        // looper pass through a zero-timeout waitUntil, gives a wrong consumption time to show up.
        StoreSetup.waitUntil(() -> logged("receipt_validation/android : 200"), 10_000);
        Thread.sleep(300);
        StoreSetup.waitUntil(() -> true, 0);
        assertTrue(store.ownedPurchases("inapp").contains(purchase));
        assertFalse(logged("charge_coin_success_"));
    }

    @Test
    public void canceledPurchaseUpdateLogsItsFailure() throws Exception {
        Purchase purchase = StoreSetup.coin120("GPA.0000-0000-0000-00120", "");
        // The update arrives with response code 1. The log must then carry the coin_120 failure
        // event and USER_CANCELED.
        store.finishPurchase(app, 1, Collections.singletonList(purchase));

        StoreSetup.waitUntil(() -> logged("charge_coin_failure_coin_120"), 5_000);
        assertTrue(logged("USER_CANCELED"));
    }
}
