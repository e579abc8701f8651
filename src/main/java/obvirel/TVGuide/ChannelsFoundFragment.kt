package obvirel.TVGuide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The names found in a source (a playlist), each with the channel it matched: the check box
 * takes the row into the new set, a tap on the row lets the user pick another channel.
 */
open class ChannelsFoundFragment : Fragment() {

    /** The host screen holds the found list and takes the picks. */
    interface Listener {
        fun getFoundContainers(): ArrayList<ChannelContainer>?
        fun getChannelsForEdit(): ArrayList<ChannelExt>?
        fun getSelectedAltIndex(): Int
        fun onChannelPicked(channel: ChannelExt)
        fun editChannelAt(position: Int)
    }

    private val listener: Listener get() = requireActivity() as Listener

    /** Whether a row's tick decides if it goes into the set (else every matched row does). */
    protected open val tickable get() = true
    lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        recyclerView = RecyclerView(requireContext()).apply {
            id = R.id.listView
            layoutManager = LinearLayoutManager(context)
            adapter = FoundAdapter()
        }
        return recyclerView
    }

    /** Shows the row at [position] again after its channel changed. */
    fun selectPosition(position: Int) {
        recyclerView.adapter?.notifyItemChanged(position)
    }

    private inner class Holder(val row: LinearLayout, val checkBox: CheckBox, val text: TextView) : RecyclerView.ViewHolder(row)

    private inner class FoundAdapter : RecyclerView.Adapter<Holder>() {
        private val items get() = listener.getFoundContainers() ?: arrayListOf()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val context = parent.context
            val checkBox = CheckBox(context)
            val text = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            val row = LinearLayout(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(checkBox)
                addView(text)
            }
            return Holder(row, checkBox, text)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val container = items[position]
            val index = container.selectedIndex
            val matched = if (index in container.channels.indices) container.channels[index].originalName
                else getString(R.string.channel_not_found_pick)
            holder.text.text = getString(R.string.found_channel_row, container.name, matched)
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = container.checked
            // Only a name with a channel can go into the set.
            holder.checkBox.isEnabled = container.channels.isNotEmpty()
            holder.checkBox.visibility = if (tickable) View.VISIBLE else View.GONE
            holder.checkBox.setOnCheckedChangeListener { _, checked -> container.checked = checked }
            holder.row.setOnClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) listener.editChannelAt(position)
            }
        }
    }
}
