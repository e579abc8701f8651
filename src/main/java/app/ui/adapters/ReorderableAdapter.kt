/*
 * Shows ChannelRef entries as editable set rows with a favorite marker, and shares one click and
 * one long-click callback among all holders. onSizeChanged swaps two positions of items and sends
 * no adapter notification.
 */
package app.ui.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.channellist.SetEditViewHolder
import app.permission.SizeChangeListener
import app.program.ChannelRef
import channels.ui.ChannelsFragmentCallback

class ReorderableAdapter(
        val clickListener: ChannelsFragmentCallback,
        val longClickListener: ChannelsFragmentCallback
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SizeChangeListener {

    val items = ArrayList<Any>()

    override fun onSizeChanged(index0: Int, index1: Int) {
        // Both indices must be inside items or swap throws IndexOutOfBoundsException. For example,
        // swapping 0 and 2 in [a, b, c] gives [c, b, a].
        java.util.Collections.swap(items, index0, index1)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderF = holder as SetEditViewHolder
        val itemF = items[position] as ChannelRef
        holderF.boundItem = itemF
        holderF.nameView.text = itemF.title
        holderF.selectedIcon.visibility = if (itemF.favorite) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SetEditViewHolder(parent, clickListener, longClickListener)
    }
}
