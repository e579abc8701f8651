/*
 * Holds one tag row inflated from item_tag with name, summary and switch views, plus a tagItem
 * slot this class never assigns.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.TagCD
import com.google.android.material.switchmaterial.SwitchMaterial
import obvirel.TVGuide.R

class TagViewHolder(parent: ViewGroup, val onItemClickListener: (Any?) -> Unit,
                    val onActivateClickListener: (Any?) -> Unit) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tag, parent, false)) {
    val nameView: TextView = itemView.findViewById(R.id.tag_name)
    val summaryView: TextView = itemView.findViewById(R.id.tag_summary)
    val activateSwitch: SwitchMaterial = itemView.findViewById(R.id.tag_activate)

    var tagItem: TagCD? = null

    /**
     * The row gets code 0 and the switch code 1; the switch is clickable with its own listener, so
     * taps on it go there and not to the row's listener.
     */
    init {
        itemView.setOnClickListener(TagClickListener(this, 0))
        activateSwitch.setOnClickListener(TagClickListener(this, 1))
    }

}
