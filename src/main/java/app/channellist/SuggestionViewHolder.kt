/*
 * Holds one suggestion row inflated from item_suggestion. A row tap goes to a
 * SuggestionClickListener with 0 and a delete tap goes to one with 1, both given this holder. This
 * class never assigns text itself.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import obvirel.TVGuide.R

class SuggestionViewHolder(parent: ViewGroup, val itemClickListener: (Any?) -> Unit,
                           val deleteClickListener: (Any?) -> Unit) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_suggestion, parent, false)) {
    val suggestionText: TextView = itemView.findViewById(R.id.suggestion_text)

    var text: String? = null

    init {
        itemView.setOnClickListener(SuggestionClickListener(this, 0))
        itemView.findViewById<View>(R.id.suggestion_delete).setOnClickListener(SuggestionClickListener(this, 1))
    }

}
