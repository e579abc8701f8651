package app.premium

import com.android.billingclient.api.Purchase

/**
 * Combines the premium flows of PremiumViewModel (premium, expiry, flag, products, purchases) into
 * the products by product id, each marked with the state of its purchase.
 */
class PremiumStateTransform(private val previous: Map<String, BillingProduct>?) : suspend (Array<Any?>) -> Any? {

    override suspend fun invoke(values: Array<Any?>): Any? {
        val products = values[3] as List<*>? ?: return previous ?: emptyMap<String, BillingProduct>()
        val purchases = values[4] as List<*>? ?: emptyList<Any?>()
        val result = LinkedHashMap<String, BillingProduct>()
        for (product in products) {
            product as BillingProduct
            val purchase = purchases.firstOrNull { (it as Purchase).products.contains(product.item.productId) } as Purchase?
            product.state = purchase?.purchaseState
            product.isAcknowledged = purchase?.isAcknowledged ?: false
            result[product.item.productId] = product
        }
        return result
    }
}
