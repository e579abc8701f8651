/*
 * Turns a dialog's confirming click into a view-model call, with one listener class serving
 * several screens. The integer code chosen at construction picks which type the host fragment and
 * the payload are cast to, so the code and the objects passed in must match or the cast throws
 * ClassCastException. Codes 3, 5, 6 and every code outside 0 to 6 remove a channel. Code 0 updates
 * a colour, code 1 dispatches a slider, and codes 2 and 4 send removal commands.
 */
package app.ui

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import app.bookmarks.ui.DayBasePageFragment
import app.channels.DispatchLambda2
import app.channels.UpdateQuery
import app.events.RemoveSet
import app.events.RemoveTag
import app.util.navigateUp as closeScreen
import app.program.ChannelProgram
import app.program.ChannelRef
import app.tags.TagEditorFragment
import channels.ui.NewChannelsFragment
import com.google.android.material.slider.Slider
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearch

/** Runs the confirming action of a dialog shown by [dialog]; [what] selects the action. */
internal class ActionClickListener(private val dialog: Fragment, private val payload: Any?, private val what: Int) : DialogInterface.OnClickListener {
    /**
     * The button index in which is ignored; only the construction-time code decides the action.
     */
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        when(what) {
            0 -> {
                val fragment = dialog as ColorPickerDialogFragment
                val uuid = payload as String
                // The colour is read at click time, so the picker's current selection is applied
                // to the item whose UUID came as the payload.
                val color = fragment.selectedColor()
                fragment.viewModel.runQuery(UpdateQuery(uuid, color, 6))
            }
            1 -> {
                val fragment = dialog as ArchiveDaysPickerDialog
                val slider = payload as Slider
                // The Slider object itself is handed on, not a number taken from it.
                fragment.viewModel.runQuery(DispatchLambda2(11, slider))
            }
            2 -> {
                //Remove tag
                val fragment = dialog as TagEditorFragment
                val uuid = payload as String
                val viewModel = fragment.viewModel
                // trySend returns at once without suspending, which fits this non-suspending
                // callback; the editor is closed right after the command is queued.
                viewModel.commandSender.trySend(RemoveTag(uuid))
                closeScreen(fragment)
            }
            3 -> {
                val fragment = dialog as Channels
                val channel = payload as ChannelProgram
                fragment.mainViewModel.removeChannel(channel)
            }
            4 -> {
                //Remove set
                val fragment = dialog as Channels
                val set = payload as ChannelRef
                fragment.mainViewModel.commandSender.trySend(RemoveSet(set))
            }
            5 -> {
                val fragment = dialog as ChannelsSearch
                val channel = payload as ChannelProgram
                fragment.mainViewModel.removeChannel(channel)
            }
            6 -> {
                val fragment = dialog as NewChannelsFragment
                val channel = payload as ChannelProgram
                fragment.viewModel.removeChannel(channel)
            }
            else -> {
                // Any code other than 0 to 6 lands here, so the host must be a
                // DayBasePageFragment.
                val fragment = dialog as DayBasePageFragment
                val channel = payload as ChannelProgram
                fragment.mainViewModel.removeChannel(channel)
            }
        }
    }
}
