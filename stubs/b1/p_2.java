// Stand-in for the billing library's purchases-updated receiver (obfuscated b1.p_2): not served
// here. The store's broadcast carries "responseCode", "debugMessage" and "purchases" (the
// purchases' JSON texts); they go to the purchases-updated listener.
package b1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class p_2 extends BroadcastReceiver {
    /** Whether the receiver is registered. */
    public boolean b;
    /** The manager that holds this receiver. */
    public final q_2 c;
    private final f_2 listener;

    public p_2(q_2 owner, f_2 listener) {
        this.c = owner;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        d_2 result = new d_2(intent.getIntExtra("responseCode", 6), intent.getStringExtra("debugMessage"));
        ArrayList<String> texts = intent.getStringArrayListExtra("purchases");
        List<Purchase> purchases = null;
        if (texts != null) {
            purchases = new ArrayList<>();
            for (String text : texts) {
                try {
                    purchases.add(new Purchase(text));
                } catch (JSONException e) {
                    p2.a_2.b("BillingClient", "Could not read a purchase: " + e);
                }
            }
        }
        listener.a(result, purchases);
    }
}
