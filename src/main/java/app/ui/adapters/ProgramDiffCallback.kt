/*
 * Tells ListAdapter how to diff either program list items or plain strings, chosen by the
 * constructor value. For program lists, item identity uses equals, and content compares only the
 * fields each row type displays. A change to any other field therefore causes no rebind.
 */
package app.ui.adapters

import androidx.recyclerview.widget.DiffUtil
import app.program.ChannelProgram
import app.program.Program
import app.program.ProgramDate

// viewType 0 compares program list items, any other value compares plain strings
class ProgramDiffCallback(val viewType: Int) : DiffUtil.ItemCallback<Any>() {
    /**
     * Any non-zero mode casts both items to String, so it throws ClassCastException if another
     * kind of object is submitted.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = when (viewType) {
        0 -> oldItem == newItem
        else -> (oldItem as String) == (newItem as String)
    }

    /**
     * Items of different classes never count as the same content, and two date rows compare only
     * their type.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = when (viewType) {
        0 -> if (oldItem is Program && newItem is Program) {
            oldItem.channelLine() == newItem.channelLine() &&
                oldItem.category == newItem.category &&
                oldItem.progress() == newItem.progress() &&
                oldItem.live == newItem.live &&
                oldItem.hasArchive == newItem.hasArchive &&
                oldItem.repeat == newItem.repeat &&
                oldItem.premiere == newItem.premiere &&
                oldItem.watched == newItem.watched &&
                oldItem.episodeName == newItem.episodeName &&
                oldItem.episodeIndex == newItem.episodeIndex
        } else if (oldItem is ChannelProgram && newItem is ChannelProgram) {
            oldItem.shiftedName() == newItem.shiftedName() &&
                oldItem.channelName == newItem.channelName &&
                oldItem.channelNumber == newItem.channelNumber &&
                oldItem.timeShift == newItem.timeShift &&
                oldItem.sourceId == newItem.sourceId
        } else if (oldItem is ProgramDate && newItem is ProgramDate) {
            oldItem.type == newItem.type
        } else false
        else -> {
            // Strings that passed areItemsTheSame are already equal, so their content is always
            // reported as unchanged and the rows are not rebound.
            val old = oldItem as String
            val new = newItem as String
            true
        }
    }
}
