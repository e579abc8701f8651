/*
 * Inflates one item_product row and looks up its name, summary, buy button and two done icons,
 * which subclasses such as BuyProductViewHolder fill in and wire.
 */
package app.premium

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import obvirel.TVGuide.R

/**
 * ViewHolder for a product that is available for purchase.
 */
open class ProductViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)) {
    /**
     * Starts as null, and nothing in this class sets it, so the code that binds a product must
     * store it here.
     */
    var boundProduct: BillingProduct? = null
    val nameView = itemView.findViewById<TextView>(R.id.product_name)
    val summaryView = itemView.findViewById<TextView>(R.id.product_summary)
    val buyButton = itemView.findViewById<TextView>(R.id.buy_button)
    val doneIcon = itemView.findViewById<ImageView>(R.id.done_imageview)
    val doneSemiIcon = itemView.findViewById<ImageView>(R.id.done_semi_imageview)
}
