/*
 * Connects to Google Play Billing and mirrors ownership of the "premium_version" in-app product
 * into the PREMIUM DataStore flag. When setup succeeds, product details are queried. On each
 * lifecycle start, owned purchases are fetched, acknowledged where needed, and written to the
 * flag. retryDelay is shared between setup and reconnect: a successful setup resets it, and each
 * reconnect attempt doubles it up to a cap.
 */
package com.zalnotix.tvguide.billing

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.premium.BillingProduct
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.details.PremiumPreferenceLambda.Companion.PREMIUM
import app.common.dataStore

class GoogleBillingManager(val context: Context, private val scope: CoroutineScope) :
    BillingClientStateListener, PurchasesUpdatedListener, DefaultLifecycleObserver {
    /**
     * Backoff in milliseconds for the next reconnect attempt.
     */
    private var retryDelay: Long = 1000L

    /**
     * The connection starts during construction, so setup callbacks can arrive before any onStart.
     */
    private val billingClient =
        BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
            .apply { startConnection(this@GoogleBillingManager) }

    override fun onStart(owner: LifecycleOwner) {
        // If setup has not finished yet, queryPurchases returns without touching the flag, so the
        // stored value stays as it was.
        scope.launch {
            queryPurchases()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            retryDelay = 1000L
            // The returned product list is discarded here.
            scope.launch {
                queryProductDetails()
            }
        } else {
            scheduleReconnect()
        }
    }

    override fun onBillingServiceDisconnected() {
        scheduleReconnect()
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
    }

    private suspend fun queryPurchases() {
        if (!billingClient.isReady) {
            return
        }

        val result = billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP)

        acknowledgePurchases(result.purchasesList)
    }

    suspend fun queryProductDetails(): List<BillingProduct> {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("premium_version")
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList)
        // leverage queryProductDetails Kotlin extension function
        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params.build())
        }
        // A null details list becomes an empty list.
        return productDetailsResult.productDetailsList?.map { BillingProduct(it) } ?: emptyList()
    }

    /**
     * The flag is overwritten on every call, so an empty or non-matching list stores false. Only a
     * PURCHASED premium_version purchase sets it to true; pending ones do not.
     */
    suspend fun acknowledgePurchases(purchases: List<Purchase>) {
        var hasPremium = false
        purchases.forEach { purchase ->
            if (purchase.products.contains("premium_version")) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    // Acts as continue and skips this purchase.
                    return@forEach
                }
                hasPremium = true
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                    withContext(Dispatchers.IO) {
                        // The acknowledgement's result is not checked, and the flag is still set
                        // from the purchase state.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                    }
                }
            }
        }
        context.dataStore.edit {
            it[PREMIUM] = hasPremium
        }
    }

    fun scheduleReconnect() {
        scope.launch {
            // Retry after the current backoff delay.
            delay(retryDelay)
            billingClient.startConnection(this@GoogleBillingManager)
        }
        // Stored values go 1000, 2000, 4000 … 512000, after which doubling to 1024000 is capped to
        // 600000.
        retryDelay = minOf(retryDelay * 2, 600000L)
    }
}
