/*
 * Holds one person row inflated from item_person with its name and async image views. A tap
 * anywhere on the row goes to a HolderClickListener built with code 10 and this holder, and this
 * class never assigns personItem or colorValue itself.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.program.Person
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

class PersonViewHolder(parent: ViewGroup, val onItemClick: (Any?) -> Unit) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_person, parent, false)) {
    val nameView: TextView = itemView.findViewById(R.id.person_name)
    val imageView: ImageViewAsync = itemView.findViewById(R.id.person_image)

    var colorValue: Int? = null
    var personItem: Person? = null

    init {
        itemView.setOnClickListener(HolderClickListener(10, this))
    }

}
