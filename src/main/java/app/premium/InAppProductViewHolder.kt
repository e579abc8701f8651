package app.premium

/** The one-time-purchase product row (FilterListAdapter mode 1) is a plain ProductViewHolder. */
typealias InAppProductViewHolder = ProductViewHolder
