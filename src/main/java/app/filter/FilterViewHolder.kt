/*
 * Holds one filter row, showing its name and calling the given FilterUiUpdater with the row's
 * filter id on click. The id is null until the adapter binds the row, and a click in that state
 * does nothing.
 */
package app.filter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import obvirel.TVGuide.R

class FilterViewHolder(parent: ViewGroup, itemClick: FilterUiUpdater) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_filter_settings,
            parent,
            false
        )
    ) {
    val itemClick: (Any?) -> Any = itemClick
    val nameView: TextView = itemView.findViewById(R.id.filter_name)
    var filterId: Int? = null

    init {
        itemView.setOnClickListener { filterId?.let(this.itemClick) }
    }
}
