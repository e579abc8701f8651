package app.premium

import android.view.ViewGroup
import app.details.DispatchClickListener
import app.ui.PurchaseStateHandler
import obvirel.TVGuide.R

/**
 * ViewHolder for a product that is available for purchase, listening for buy button clicks.
 */
class BuyProductViewHolder(
    parent: ViewGroup,
    val buyClick: PurchaseStateHandler,
) : ProductViewHolder(parent) {
    init {
        summaryView.setText(R.string.product_summary_gp_sub)
        buyButton.setOnClickListener(DispatchClickListener(18, this))
    }
}
