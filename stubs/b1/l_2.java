// Stand-in for the billing library's store service connection (obfuscated b1.l_2): not served
// here. Only the stand-in's test store (TestBillingStore) is taken as the store's service.
package b1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.TestBillingStore;

public final class l_2 implements ServiceConnection {
    private final BillingClientImpl client;
    private final b_2 listener;

    public l_2(BillingClientImpl client, b_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        p2.a_2.a("BillingClient", "The store's service is connected.");
        if (!(service instanceof TestBillingStore)) {
            client.a = 0;
            listener.b(m_2.c);
            return;
        }
        client.h = (TestBillingStore) service;
        client.l = true;
        client.a = 2;
        listener.b(m_2.k);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        p2.a_2.b("BillingClient", "The store's service went away.");
        client.h = null;
        client.a = 0;
        listener.a();
    }
}
