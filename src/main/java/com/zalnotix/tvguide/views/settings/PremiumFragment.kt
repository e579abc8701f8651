/*
 * Shows subscription products through the inherited adapters with the manage button hidden, and
 * starts a purchase when a product is picked.
 */
package com.zalnotix.tvguide.views.settings

import android.os.Bundle
import android.view.View
import app.premium.BillingProduct
import com.android.billingclient.api.BillingClient
import androidx.core.view.isGone
import app.ui.SubscriptionFragment

class PremiumFragment : SubscriptionFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        manageButton.isEnabled = false
        manageButton.isGone = true
    }

    override fun showSubscriptions(products: List<BillingProduct>) {
        adapter.apply {
            items.clear()
            items.addAll(products)
            notifyDataSetChanged()
        }
        // True if any product is an acknowledged trial subscription; for example, a list holding
        // one such item and one in-app product gives true here, while the empty adapter's flag
        // stays false because the list is not empty.
        summaryAdapter.hasEnablePremiumItem = products
            .filter {
                it.type == BillingClient.ProductType.SUBS && it.isTrial && it.isAcknowledged
            }
            .isNotEmpty()
        summaryAdapter.notifyDataSetChanged()
        emptyAdapter.hasEnablePremiumItem = products.isEmpty()
        emptyAdapter.notifyDataSetChanged()
    }

    override fun onProductSelected(product: BillingProduct) {
        viewModel.apply {
            val activity = requireActivity()
            lastRefresh = 0L
            billingManager.launchBuyFlow(activity, product)
        }
    }
}
