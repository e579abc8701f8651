package app.premium

import android.app.Application
import app.channels.CombinedFlow
import app.channels.IndexedFlow
import app.details.SyncCoroutine
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking

class PremiumViewModel(app: Application) : BasePremiumViewModel(app) {
    val billingManager = BillingManager(app, mainScope)
    val productsFlow = MutableSharedFlow<Any?>()
    val purchasesFlow = MutableSharedFlow<Any?>()
    val indexedFlow = IndexedFlow(dataFlow, 12)
    val combinedState = CombinedFlow(arrayOf(premiumFlow, expiryFlow, indexedFlow, productsFlow, purchasesFlow), 7, PremiumStateTransform(null))

    override fun hasPremium(): Boolean = runBlocking(EmptyCoroutineContext, SyncCoroutine(this, null, 3)) as Boolean
}
