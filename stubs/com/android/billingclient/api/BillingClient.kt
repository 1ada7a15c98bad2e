// Stand-in for Play Billing, whose library only reaches the Play Store app's billing service, which
// no machine here has. It stands for a store whose account has paid for nothing: the store lists no
// products, every purchase flow ends cancelled, and the account holds no purchase but those that a
// test puts into BillingClient.account. Every answer comes on the main thread after the call.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val price: String)

class Purchase(
    val skus: ArrayList<String>,
    val orderId: String,
    val purchaseToken: String,
    val purchaseState: Int,
    val isAcknowledged: Boolean,
) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}

class SkuDetailsParams private constructor(val skusList: List<String>) {
    class Builder {
        private var skusList = listOf<String>()

        fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }

        /** The store sells one type, in-app products. */
        fun setType(type: String) = this

        fun build() = SkuDetailsParams(skusList)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {
    class Builder {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

typealias PurchasesUpdatedListener = (BillingResult, List<Purchase>?) -> Unit

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener) {
    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener!!)
    }

    fun startConnection(listener: BillingClientStateListener) = answer {
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: (BillingResult, List<SkuDetails>?) -> Unit) = answer {
        listener(BillingResult(BillingResponseCode.OK), products.filter { it.sku in params.skusList })
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        answer { purchasesUpdatedListener(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(skuType: String, listener: (BillingResult, List<Purchase>) -> Unit) = answer {
        listener(BillingResult(BillingResponseCode.OK), account.toList())
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = answer {
        val owned = account.removeIf { it.purchaseToken == params.purchaseToken }
        val code = if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        listener.onConsumeResponse(BillingResult(code), params.purchaseToken)
    }

    companion object {
        /** The store account's purchases: none has been paid for, and only a test adds one. */
        val account = ArrayList<Purchase>()

        /** The store's products: it lists none. */
        private val products = listOf<SkuDetails>()

        @JvmStatic fun newBuilder(context: Context) = Builder()

        private fun answer(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
