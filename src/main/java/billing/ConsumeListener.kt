/*
 * Handles the answer to a consume request for one purchase. When a is 0 it logs a charge success
 * event named after the sku and starts CoinChargeContinuation on the main thread.
 */
package billing

import android.util.Log
import b1.d_2
import b1.h_2
import com.android.billingclient.api.Purchase
import jp.dranevia.android.CoinChargeContinuation
import jp.dranevia.android.DraneviaApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Answer of the consume request: a consumed purchase is logged as a successful charge and the
 * coin-charge toast is shown on the main thread.
 */
class ConsumeListener(private val purchase: Purchase, private val application: DraneviaApplication) : h_2 {
    override fun b(billingResult: d_2, purchaseToken: String) {
        Log.d("DraneviaApplication", "onConsumeResponse(${billingResult.a})")
        if (billingResult.a == 0) {
            // For example, a sku of "coin_100" is logged as "charge_coin_success_coin_100".
            DraneviaApplication.getAnalyticsManager()
                .logEvent("charge_coin", "charge", "charge_coin_success_" + purchase.sku)
            // GlobalScope ties the coroutine to no lifecycle, so it is not cancelled along with
            // any screen; Dispatchers.Main keeps its UI work on the main thread.
            @Suppress("UNCHECKED_CAST")
            GlobalScope.launch(Dispatchers.Main, block = CoinChargeContinuation(application, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
