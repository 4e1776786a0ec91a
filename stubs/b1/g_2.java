// Stand-in for the billing library's queued store request (obfuscated b1.g_2): not served here.
// Acknowledges or consumes a purchase at the bound store; the answer goes to the listener on the
// main thread.
package b1;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.TestBillingStore;

import java.util.concurrent.Callable;

public final class g_2 implements Callable<Void> {
    private final BillingClientImpl client;
    private final a_2 acknowledgeParams;
    private final c_2 acknowledgeListener;
    private final e_2 consumeParams;
    private final h_2 consumeListener;

    public g_2(BillingClientImpl client, a_2 params, c_2 listener) {
        this.client = client;
        this.acknowledgeParams = params;
        this.acknowledgeListener = listener;
        this.consumeParams = null;
        this.consumeListener = null;
    }

    public g_2(BillingClientImpl client, e_2 params, h_2 listener) {
        this.client = client;
        this.acknowledgeParams = null;
        this.acknowledgeListener = null;
        this.consumeParams = params;
        this.consumeListener = listener;
    }

    @Override
    public Void call() {
        TestBillingStore store = client.h;
        if (acknowledgeListener != null) {
            d_2 result = store == null ? m_2.l : store.acknowledge(acknowledgeParams.a);
            client.postToMain(() -> acknowledgeListener.e(result));
        } else {
            d_2 result = store == null ? m_2.l : store.consume(consumeParams.a);
            client.postToMain(() -> consumeListener.b(result, consumeParams.a));
        }
        return null;
    }
}
