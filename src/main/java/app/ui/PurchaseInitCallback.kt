/*
 * Reacts to the result of billing initialization. On success it fetches the product list from
 * purchases/android, rebuilds the shared pendingPurchases list from the published entries, and
 * asks the billing client for their SKU details, which are delivered to SkuDetailsListener. The
 * three local functions in onSuccess are bound to the API handler's success, error and failure
 * callbacks. Retries run DraneviaApplication.initPurchases again from a GlobalScope coroutine, so
 * the whole cycle can repeat.
 */
package app.ui

import android.util.Log
import app.account.APIManager
import app.account.ApiResponseHandler
import com.android.billingclient.api.*
import billing.SkuDetailsListener
import jp.dranevia.android.DraneviaApplication
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Loads the product list once billing init has succeeded. Every failure path below retries
 * initPurchases after 30,000 ms (30 s).
 */
class PurchaseInitCallback(private val application: DraneviaApplication) : DraneviaApplication.InitCallback {
    override fun onSuccess() {
        Log.d("DraneviaApplication", "success()")
        val context = application.applicationContext
        fun handleSuccess(result: JSONObject?) {
            Log.d("DraneviaApplication", "success()")
            // A null body ends here without scheduling a retry, and pendingPurchases and
            // purchaseHistory are left as they were.
            if (result == null) return
            val purchases = result.getJSONArray("purchases")
            // The list is cleared before the loop so that a repeated successful fetch replaces the
            // earlier entries instead of appending to them.
            DraneviaApplication.pendingPurchases.clear()
            val skuList: MutableList<String> = arrayListOf()
            for (i in 0 until purchases.length()) {
                val purchaseObj = purchases.getJSONObject(i)
                // Unpublished products are left out of both skuList and pendingPurchases, so no
                // SKU details are requested for them.
                if (!purchaseObj.getBoolean("publish")) continue

                val productID = purchaseObj.getString("productID")
                skuList.add(productID)
                Log.d("DraneviaApplication", productID)
                // For example, {productID:"a", publish:true, billingPoint:100, bonusPoint:10} adds
                // "a" to skuList and an entry holding 100 and 10. A missing key or a wrong type
                // makes the org.json getters throw JSONException.
                DraneviaApplication.pendingPurchases.add(
                    DraneviaApplication.PurchaseResult(
                        productID,
                        purchaseObj.getInt("billingPoint"),
                        purchaseObj.getInt("bonusPoint"),
                        ""
                    )
                )
            }
            DraneviaApplication.purchaseHistory.clear()
            // Ask the billing library for the details of every published in-app product
            val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()
            Log.d("DraneviaApplication", "querySkuDetailsAsync()")
            DraneviaApplication.billingClient.querySkuDetailsAsync(skuDetailsParams, SkuDetailsListener)
        }

        fun handleError(result: JSONObject?) {
            Log.d("DraneviaApplication", "pending()")
            // Error responses get the same delayed retry as transport failures, and the response
            // body is not inspected.
            GlobalScope.launch {
                delay(30_000)
                DraneviaApplication.initPurchases(application)
            }
        }

        fun handleFailure(statusCode: Int, message: String) {
            Log.d("DraneviaApplication", "failure($statusCode: $message)")
            GlobalScope.launch {
                delay(30_000)
                DraneviaApplication.initPurchases(application)
            }
        }
        APIManager.requestGet(
            context,
            "purchases/android",
            APIManager.createHeaders(context),
            null,
            APIManager.ResponseHandler(context, "purchases/android", object :
                ApiResponseHandler {
                override fun onSuccess(result: JSONObject?) = handleSuccess(result)
                override fun onError(result: JSONObject?) = handleError(result)
                override fun onFailure(statusCode: Int, message: String) =
                    handleFailure(statusCode, message)
            })
        )
    }

    override fun onFailure() {
        Log.d("DraneviaApplication", "fail()")
        GlobalScope.launch {
            delay(30_000)
            DraneviaApplication.initPurchases(application)
        }
    }
}
