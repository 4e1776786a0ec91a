/*
 * Merges the store's product details into the app's product list. For each detail returned, the
 * pending entry whose purchaseToken equals its sku gets those details and is appended to
 * purchaseHistory. The list is sorted once, after the loop.
 */
package billing

import android.util.Log
import app.ui.AppInfoComparator
import b1.d_2
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import jp.dranevia.android.DraneviaApplication

/**
 * Store details of the published products: each product of pendingPurchases that the store
 * knows gets its details and goes into purchaseHistory, which is kept ordered by quantity.
 */
object SkuDetailsListener : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: d_2, skuDetailsList: List<SkuDetails>?) {
        Log.d("DraneviaApplication", "onSkuDetailsResponse(${billingResult.a})")
        // A non-zero a or a missing list leaves purchaseHistory untouched.
        if (billingResult.a != 0 || skuDetailsList == null) return
        for (skuDetails in skuDetailsList) {
            // purchaseToken of a pending entry holds its productID
            val product = DraneviaApplication.pendingPurchases.firstOrNull { it.purchaseToken == skuDetails.sku } ?: continue
            product.skuDetails = skuDetails
            // A pending entry that the store returned no details for is never added, so it never
            // appears in the purchase sheet.
            DraneviaApplication.purchaseHistory.add(product)
        }
        DraneviaApplication.purchaseHistory.sortWith(AppInfoComparator<DraneviaApplication.PurchaseResult>())
    }
}
