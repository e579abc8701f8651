package app.premium

import com.android.billingclient.api.ProductDetails

/**
 * A product offered by Google Play, with the state of its purchase (Purchase.PurchaseState; null
 * while it is not bought).
 */
class BillingProduct(val item: ProductDetails) {
    var state: Int? = null
    var isAcknowledged = false

    val type: String get() = item.productType

    /** A subscription whose first pricing phase is free. */
    val isTrial: Boolean
        get() = item.subscriptionOfferDetails.orEmpty().any { offer ->
            offer.pricingPhases.pricingPhaseList.firstOrNull()?.priceAmountMicros == 0L
        }
}
