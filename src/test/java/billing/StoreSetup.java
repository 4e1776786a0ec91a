/*
 * Shared billing test helpers. install registers a TestBillingStore as the service the billing
 * client binds to and stocks it with three products. coin120 builds purchases from JSON, waitUntil
 * pumps the main looper while polling, and logged searches Robolectric's captured log. Tests call
 * install before starting a connection, because the client looks for the service when it connects.
 */
package billing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.TestBillingStore;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** The tests' own way to a connected store: a store offered for the store's bind intent. */
public final class StoreSetup {
    private StoreSetup() {}

    /** A store selling the stand-in server's three products, reachable by the billing client. */
    public static TestBillingStore install(Application app) throws Exception {
        TestBillingStore store = new TestBillingStore();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The bind intent has to resolve to this service, and binding that component must hand out
        // the store. Both registrations are needed for the client to reach it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
        // These prices are what purchase history reports through SkuDetails.
        store.addProduct(new SkuDetails("{\"productId\":\"coin_120\",\"price\":\"¥120\"}"));
        store.addProduct(new SkuDetails("{\"productId\":\"coin_610\",\"price\":\"¥610\"}"));
        store.addProduct(new SkuDetails("{\"productId\":\"coin_1220\",\"price\":\"¥1,220\"}"));
        return store;
    }

    /** A purchase of coin_120 with the given order id and extra JSON members. */
    public static Purchase coin120(String orderId, String extra) throws Exception {
        // extra is pasted before the closing brace, so it must start with a comma, for example
        // ,"acknowledged":false. An empty extra gives only the id, product and token.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"coin_120\",\"purchaseToken\":\"ptoken-120\"" + extra + "}");
    }

    /** Runs the main looper until condition holds (the server and the store answer on other threads). */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Idling before each check lets main-thread work posted by the server and store
            // threads run and change the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a zero timeout still runs the looper
            // once and passes if the condition already holds.
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached in " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    public static boolean logged(String text) {
        // Messages are matched by substring, so a partial text such as an event-name prefix
        // matches. Entries without a message are skipped.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }
}
