/*
 * Feeds a RecyclerView with one of two kinds of rows, fixed by the constructor used. The
 * FilterUiUpdater constructor sets mode 0, where `items` holds (filter id, name) pairs bound into
 * FilterViewHolder. The PurchaseStateHandler constructor sets mode 1, where `items` holds
 * BillingProduct entries and each product's `state` controls its buy button and done icon.
 * `listener` is cast back to the type its mode expects.
 */
package app.filter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.premium.BillingProduct
import app.premium.BuyProductViewHolder
import app.premium.InAppProductViewHolder
import app.premium.ProductViewHolder
import app.ui.PurchaseStateHandler
import app.util.collapse
import app.util.hide
import app.util.show
import obvirel.TVGuide.R

// Mode 0 shows filters, mode 1 shows billing products.
class FilterListAdapter private constructor(
    val mode: Int,
    val listener: Function1<*, *>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The caller fills this list, and its element type has to match `mode`, because binding casts
     * every element.
     */
    val items = ArrayList<Any>()

    constructor(
        listener: FilterUiUpdater
    ) : this(0, listener)

    constructor(
        billing: PurchaseStateHandler,
        listener: PurchaseStateHandler
    ) : this(1, listener)

    override fun getItemViewType(position: Int): Int {
        return when (mode) {
            1 -> {
                // In mode 1 every product row gets view type 1, and an element that is not a
                // BillingProduct fails the cast. Mode 0 keeps the default type 0.
                when (items[position] as BillingProduct) {
                    is BillingProduct -> 1
                    else -> throw Exception("wrong type")
                }
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount() = items.size

    /**
     * Mode 0 ignores `viewType`. In mode 1, type 1 builds an in-app product row with its summary
     * text, and type 2 builds a buy row wired to the purchase handler.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (mode) {
        0 -> FilterViewHolder(parent, listener as FilterUiUpdater)
        else -> {
            when (viewType) {
                1 -> {
                    val holder = InAppProductViewHolder(parent)
                    holder.summaryView.setText(R.string.product_summary_gp_in_app)
                    holder
                }
                2 -> BuyProductViewHolder(
                    parent,
                    listener as PurchaseStateHandler
                )
                else -> throw Exception("wrong type")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val viewHolder = holder as FilterViewHolder
                val pair = items[position] as Pair<Int, String>
                viewHolder.nameView.text = pair.second
                // The holder keeps the id so that its click listener can pass it to the
                // FilterUiUpdater.
                viewHolder.filterId = pair.first
            }
            else -> {
                val viewHolder = holder as ProductViewHolder
                val progressView = viewHolder.doneIcon
                val buttonView = viewHolder.buyButton
                val product = items[position] as BillingProduct
                val state = product.state
                // Only buy rows have a usable button. Any non-null state disables and hides it,
                // and a null state enables and shows it.
                if (viewHolder is BuyProductViewHolder) {
                    buttonView.text = ""
                    if (state != null) {
                        buttonView.isEnabled = false
                        buttonView.hide()
                    } else {
                        buttonView.isEnabled = true
                        buttonView.show()
                    }
                }
                // State 1 shows the icon, while 0 or null collapses it. Any other value leaves the
                // icon as the recycled view last had it.
                when (state) {
                    1 -> progressView.show()
                    0 -> progressView.collapse()
                    null -> progressView.collapse()
                }
                viewHolder.nameView.text = product.item.name
                viewHolder.boundProduct = product
            }
        }
    }
}
