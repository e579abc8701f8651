/*
 * Tells DiffUtil how two lists of channel-related items line up, with mode picking both the
 * element type the lists are cast to and the fields that identify the same item. areItemsTheSame
 * decides identity. areContentsTheSame then only checks equals on pairs already matched, and a
 * false result there is reported as a change at that position.
 */
package app.ui.adapters

import androidx.recyclerview.widget.DiffUtil
import app.program.Channel
import app.program.ChannelProgram
import app.program.ChannelRef

class ChannelDiffCallback (
        val oldList: List<Any?>,
        val newList: List<Any?>,
        val mode: Int) : DiffUtil.Callback() {
    override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
    ): Boolean {
        // Every element in both lists must be of the mode's type or the cast throws. An unknown
        // mode such as -1 matches nothing, so DiffUtil removes all old rows and inserts all new
        // ones.
        when (mode) {
            0 -> {
                val oldItem = oldList[oldItemPosition] as Channel
                val newItem = newList[newItemPosition] as Channel
                return oldItem.name == newItem.name && oldItem.hidden == newItem.hidden
            }
            1 -> {
                val oldItem = oldList[oldItemPosition] as ChannelProgram
                val newItem = newList[newItemPosition] as ChannelProgram
                return oldItem.name == newItem.name && oldItem.channelName == newItem.channelName
                        && oldItem.channelNumber == newItem.channelNumber && oldItem.timeShift == newItem.timeShift
                        && oldItem.sourceId == newItem.sourceId
            }
            // Only the hidden flag is compared, so any two channels with the same flag count as
            // the same item.
            2 -> {
                val oldItem = oldList[oldItemPosition] as Channel
                val newItem = newList[newItemPosition] as Channel
                return oldItem.hidden == newItem.hidden
            }
            3 -> {
                val oldItem = oldList[oldItemPosition] as ChannelRef
                val newItem = newList[newItemPosition] as ChannelRef
                return oldItem.title == newItem.title && oldItem.favorite == newItem.favorite
            }
            else -> return false
        }
    }
    override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
    ): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
    override fun getNewListSize(): Int {
        return newList.size
    }
    override fun getOldListSize(): Int {
        return oldList.size
    }
}
