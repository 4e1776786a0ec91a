/*
 * Handles the answer to an acknowledge request for one purchase, and passes that purchase on to
 * validateReceipt only when the answer's a is 0.
 */
package billing

import android.util.Log
import b1.c_2
import b1.d_2
import com.android.billingclient.api.Purchase
import jp.dranevia.android.DraneviaApplication

/**
 * Answer of the acknowledge request: an acknowledged purchase goes on to receipt validation;
 * any other answer leaves it for the next setup query.
 */
class AcknowledgeListener(private val application: DraneviaApplication, private val purchase: Purchase) : c_2 {
    override fun e(billingResult: d_2) {
        Log.d("DraneviaApplication", "onAcknowledgePurchaseResponse(${billingResult.a})")
        // Any other value of a is only logged.
        if (billingResult.a == 0) {
            application.validateReceipt(purchase)
        }
    }
}
