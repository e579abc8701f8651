/*
 * Builds a product map by combining stored premium preferences with two shared flows, one fed by
 * queryProducts and one by refreshPurchases. Since combine waits until every source has emitted,
 * nothing appears until both have run at least once. refreshPurchases also moves status through 1,
 * then 2 or -1, then 0.
 */
package app.premium

import android.app.Application
import kotlinx.coroutines.flow.combine
import androidx.datastore.preferences.core.booleanPreferencesKey
import app.permission.AppUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking

class PremiumViewModel(app: Application) : BasePremiumViewModel(app) {
    val billingManager = BillingManager(app, mainScope)
    /**
     * With no replay, a value emitted while nothing collects is dropped, so the map then waits for
     * the next emit.
     */
    val productsFlow = MutableSharedFlow<Any?>()
    val purchasesFlow = MutableSharedFlow<Any?>()
    val indexedFlow = dataFlow.map { it[booleanPreferencesKey("isprgps1m")] ?: false }
    val combinedState = combine(listOf(premiumFlow, expiryFlow, indexedFlow, productsFlow, purchasesFlow), PremiumStateTransform(null))

    /**
     * Blocks the calling thread until the restore query finishes; the base class's onStart calls
     * it on the IO dispatcher.
     */
    override fun hasPremium(): Boolean = runBlocking(EmptyCoroutineContext) { BillingCheckJob(0, this@PremiumViewModel).run() }

    /** The products by product id, each with the state of its purchase. */
    @Suppress("UNCHECKED_CAST")
    val subscriptions: LiveData<Map<String, BillingProduct>> = combinedState.map { it as Map<String, BillingProduct> }.asLiveData()
    /** The same products as a list, as the screen shows them. */
    val updates = combinedState.map { (it as Map<String, BillingProduct>).values.toList() }

    fun queryProducts() {
        mainScope.launch { productsFlow.emit(billingManager.queryProductDetails()) }
    }

    /** Restores the purchases; status shows 1 while it runs, then the result (PremiumStatusJob). */
    fun refreshPurchases() {
        mainScope.launch {
            status.value = 1
            val isPremium = billingManager.restorePurchases()
            // Emits the list that processPurchases stored, or the earlier list when the client was
            // not ready.
            purchasesFlow.emit(billingManager.purchases)
            PremiumStatusJob(this@PremiumViewModel, isPremium).run()
        }
    }

    fun showManageSubscriptionsUi() {
        val app = getApplication<android.app.Application>()
        AppUtils.openUrl(app, "https://play.google.com/store/account/subscriptions?package=" + app.packageName)
    }
}
