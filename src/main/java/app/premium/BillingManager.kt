package app.premium

import android.app.Application
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.channels.ChannelSettingsLambda
import app.details.PremiumPreferenceLambda
import app.permission.AppUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obvirel.TVGuide.R

/**
 * Billing manager is responsible for billing interactions with the Play Store
 * and client code.
 */
class BillingManager(
    private val context: Application,
    private val scope: CoroutineScope,
) : BillingClientStateListener {
    var timeout = 1000L
    var purchases: List<Purchase> = emptyList()
    val billingClient = BillingClient.newBuilder(context).setListener { _, _ -> }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()
        .apply {
            startConnection(this@BillingManager)
        }

    /**
     * Attempt to reconnect to Google Play with an exponential backoff
     *
     * @see [BillingClient#startConnection(BillingClientStateListener)]
     */
    fun retryConnect() {
        scope.launch { BillingReconnectJob(1, this@BillingManager).run() }
        timeout = min(timeout * 2, TimeUnit.MINUTES.toMillis(10))
    }

    /**
     * Query Google Play Billing for the premium in-app product and return its details.
     */
    suspend fun queryProductDetails(): List<BillingProduct> {
        val params = QueryProductDetailsParams.newBuilder().setProductList(
            listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(context.getString(R.string.gp_premium_inapp_sku)).setProductType(BillingClient.ProductType.INAPP).build()),
        ).build()
        val queryProductDetails = withContext(Dispatchers.IO) { billingClient.queryProductDetails(params) }
        return queryProductDetails.productDetailsList?.map { BillingProduct(it) } ?: emptyList()
    }

    /**
     * Opens Google Play's purchase screen for [product] over [activity] (a subscription with its
     * first offer).
     */
    fun launchBuyFlow(activity: android.app.Activity, product: BillingProduct) {
        val details = com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.item)
        product.item.subscriptionOfferDetails?.firstOrNull()?.let { details.setOfferToken(it.offerToken) }
        val params = com.android.billingclient.api.BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(details.build())).build()
        billingClient.launchBillingFlow(activity, params)
    }

    /**
     * Check the purchases for the premium product, register their order ids,
     * acknowledge the ones not yet acknowledged and store the premium flag.
     *
     * @param purchases the purchases returned by Google Play
     */
    suspend fun processPurchases(purchases: List<Purchase>): Boolean {
        var isPremium = false
        this.purchases = purchases
        val sku = context.getString(R.string.gp_premium_inapp_sku)
        for (purchase in purchases) {
            if (purchase.products.contains(sku) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                isPremium = true
                val purchaseToken = purchase.purchaseToken
                val orderId = purchase.orderId

                if ((orderId?.isNotBlank() == true) == true) {
                    scope.launch(Dispatchers.IO) { AppUtils.getDataStore(context).edit { it[stringPreferencesKey("premium_order_id")] = orderId; it[stringPreferencesKey("premium_purchase_token")] = purchaseToken } }
                }
                if (!purchase.isAcknowledged) {
                    withContext(Dispatchers.IO) {
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build())
                    }
                }
            }
        }
        AppUtils.getDataStore(context).edit(PremiumPreferenceLambda(isPremium, null))
        return isPremium
    }

    /**
     * Query Google Play Billing for existing purchases and check them for premium.
     */
    suspend fun restorePurchases(): Boolean {
        if (billingClient.isReady) {
            val billingResult = billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build())
            return processPurchases(billingResult.purchasesList)
        }
        return false
    }

    /**
     * Update the stored premium preferences; always reports no premium.
     */
    suspend fun hasCachedPremium(): Boolean {
        AppUtils.getDataStore(context).edit(ChannelSettingsLambda(2, null, 9) as suspend (MutablePreferences) -> Unit)
        return false
    }

    /** Handle a callback that finished Billing service setup from the Billing library */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            this.timeout = 1000
            scope.launch { BillingReconnectJob(0, this@BillingManager).run() }
        } else {
            retryConnect()
        }
    }

    /**
     * Handle a callback that the Billing service disconnected from the Billing library
     *
     * @see [BillingClientStateListener.onBillingServiceDisconnected]
     */
    override fun onBillingServiceDisconnected() {
        retryConnect()
    }
}
