// Stand-in for the Play Billing client implementation (com.android.billingclient.api.BillingClientImpl):
// the library is not served here. The app's code inlines the library's connect, acknowledge and
// consume steps and reads these members. The store's billing service cannot be bound on this
// machine, so setup ends BILLING_UNAVAILABLE (3) and nothing is owned: only a test's own call
// that offers a TestBillingStore for the store's bind intent makes it connect.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import b1.d_2;
import b1.f_2;
import b1.l_2;
import b1.m_2;
import b1.q_2;

public class BillingClientImpl extends BillingClient {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** Library version sent with the bind intent. */
    public final String b;
    /** Broadcast manager of the purchases-updated receiver. */
    public final q_2 d;
    /** Application context. */
    public final Context e;
    /** Connection to the store's service (set while connecting). */
    public l_2 g;
    /** The bound store service; null while not connected. */
    public volatile TestBillingStore h;
    /** Whether the bound service supports acknowledging. */
    public boolean l;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BillingClient");
        thread.setDaemon(true);
        return thread;
    });

    public BillingClientImpl(String version, Context context, f_2 purchasesUpdatedListener) {
        this.b = version != null ? version : "stand-in";
        this.e = context.getApplicationContext();
        this.d = new q_2(this.e, purchasesUpdatedListener);
    }

    /** Whether the client is connected and ready. */
    public boolean a() {
        return a == 2 && h != null && g != null;
    }

    /** The result for a request that could not be queued. */
    public d_2 c() {
        return (a == 0 || a == 3) ? m_2.l : m_2.j;
    }

    /**
     * Runs the request on the client's worker; when onTimeout is given and the request has not
     * finished after the timeout, it is cancelled and onTimeout runs on the main thread. Null when
     * the request cannot be queued.
     */
    public <T> Future<T> e(Callable<T> request, long timeoutMillis, Runnable onTimeout) {
        final Future<T> future;
        try {
            future = executor.submit(request);
        } catch (Exception e) {
            p2.a_2.b("BillingClient", "Could not queue the request: " + e);
            return null;
        }
        if (onTimeout != null) {
            mainHandler.postDelayed(() -> {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    p2.a_2.b("BillingClient", "The request took too long and was cancelled.");
                    onTimeout.run();
                }
            }, (long) (timeoutMillis * 0.95));
        }
        return future;
    }

    /** Hands a store answer to the main thread, where listeners are called. */
    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!a()) {
            listener.onSkuDetailsResponse(m_2.l, null);
            return;
        }
        Future<Void> future = e(() -> {
            TestBillingStore store = h;
            if (store == null) {
                postToMain(() -> listener.onSkuDetailsResponse(m_2.l, null));
            } else {
                List<SkuDetails> details = store.skuDetails(params.getSkuType(), params.getSkusList());
                postToMain(() -> listener.onSkuDetailsResponse(m_2.k, details));
            }
            return null;
        }, 30000L, () -> listener.onSkuDetailsResponse(m_2.m, null));
        if (future == null) {
            listener.onSkuDetailsResponse(c(), null);
        }
    }

    /**
     * The activity is ignored and no store screen opens, unlike the library, which starts its
     * purchase screen from it; here the bound test store only records the SKU.
     */
    @Override
    public d_2 launchBillingFlow(Activity activity, BillingFlowParams params) {
        TestBillingStore store = h;
        if (!a() || store == null) {
            return m_2.l;
        }
        return store.startPurchase(params.getSkuDetails().getSku());
    }
}
