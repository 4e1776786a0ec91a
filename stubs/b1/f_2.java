// Stand-in for the billing library's purchases-updated listener (obfuscated b1.f_2): not served here.
package b1;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void a(d_2 billingResult, List<Purchase> purchases);
}
