/*
 * Edits a channel's user name and number, and lists the catalogue's regional variants of that
 * channel. onViewCreated reads the channel fields from the arguments, fills the two text fields
 * and wires a ChannelListAdapter whose three callbacks add, delete or preview a variant. The list
 * is refreshed from viewModel.suggestionsFlow while the view is started. navigateBack compares the
 * fields with the arguments and either goes up at once or shows the confirm dialog, whose
 * onConfirm sends a ChannelUpdateCommand through viewModel.commandSender and then goes up.
 */
package app.ui

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.commands.ChannelUpdateCommand
import app.details.ChannelListAdapter
import app.details.DispatchClickListener
import app.program.Channel
import app.program.ChannelKey
import app.program.ChannelProgram
import app.util.navigateUp
import channels.ui.ChannelPreviewDialog
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.min
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * Fragment for editing a channel's name and number.
 */
internal class ChannelEditFragment : BaseConfirmFragment(R.layout.fragment_channel_edit) {
    private lateinit var numberText: EditText
    private lateinit var nameText: EditText
    private lateinit var variantsText: TextView

    /**
     * These fields are filled from the fragment arguments in onViewCreated and stay empty or zero
     * until then.
     */
    var channelId = ""
    var channelUUID = ""
    private var channelNumber = 0
    private var channelName = ""
    /**
     * Null when the user has not renamed the channel; navigateBack then compares the name field
     * against channelName instead.
     */
    private var channelUserName: String? = null
    private var channelTimeshift = 0

    /** The time shift and the regional variants the timeshift dialog explains. */
    val timeshift: Int
        get() = channelTimeshift
    /**
     * False until onViewCreated has created allAdapter; after that it is true when the list holds
     * any entry whose id differs from this channel's id.
     */
    val hasRegional: Boolean
        get() = ::allAdapter.isInitialized && allAdapter.items.any { (it as Channel).id != channelId }

    private var wasRefreshing = false
    private lateinit var allAdapter: ChannelListAdapter

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        with(requireArguments()) {
            // The !! calls throw if the arguments lack these string keys, while getInt yields 0
            // for a missing number or time shift.
            channelId = getString("channelId")!!
            channelUUID = getString("channelUUID")!!
            channelName = getString("channelName")!!
            channelNumber = getInt("channelNumber")
            channelUserName = getString("channelUserName")
            channelTimeshift = getInt("channelTimeshift")
        }

        // The base name is only a placeholder, so an empty field shows the name the channel falls
        // back to; the field itself holds the user name, or nothing when that is null.
        nameText = v.findViewById<TextInputLayout>(R.id.channel_name_layout).apply {
            placeholderText = channelName
        }.findViewById<EditText>(R.id.channel_name).apply {
            setText(channelUserName)
        }
        numberText = v.findViewById<TextInputLayout>(R.id.channel_number_layout).apply {
            placeholderText = channelNumber.toString()
        }.findViewById<EditText>(R.id.channel_number).apply {
            setText(channelNumber.toString())
            // The length filter caps the entry at four digits, the same limit the number passed to
            // SearchAddChannelDialog is clamped to.
            filters = arrayOf(
                DigitsInputFilter(2),
                InputFilter.LengthFilter(4)
            )
        }
        variantsText = v.findViewById(R.id.variants_textview)
        v.findViewById<Button>(R.id.timeshift_button).setOnClickListener(
            DispatchClickListener(11, this)
        )

        allAdapter = ChannelListAdapter.invoke(
            viewModel.userPrefs,
            { (id, sName) ->
                if (viewModel.isRefreshing) {
                    viewModel.addChannel(
                        channelId = id,
                        channelBaseName = sName,
                        channelName = null,
                        channelNumber = null,
                        position = SeekMode.TO_END,
                        afterChannelId = null,
                    )
                } else {
                    childFragmentManager.run {
                        // The tag check keeps repeated taps from stacking a second dialog.
                        if (findFragmentByTag("ChannelAddFromSearch") == null)
                            SearchAddChannelDialog().apply {
                                // The number is clamped to fit the four-digit field: a channel
                                // numbered 12345 passes 9999, while 12 passes 12.
                                arguments = bundleOf(
                                    "channelId" to id,
                                    "channelBaseName" to sName,
                                    "number" to min(channelNumber, 9999),
                                    "afterChannelUUID" to channelUUID,
                                )
                            }.show(this, "ChannelAddFromSearch")
                    }
                }
            }, { id ->
                viewModel.deleteChannel(id)
            }, { item ->
                val channelKey = ChannelKey(item.id, 0)
                // The event is recorded before the tag check, so it is logged even when a preview
                // is already showing.
                viewModel.recordEvent(channelKey)
                childFragmentManager.run {
                    if (findFragmentByTag("ChannelProgramPreview") == null)
                        ChannelPreviewDialog().apply {
                            arguments = bundleOf(
                                "channelId" to item.id,
                                "channelText" to item.name
                            )
                        }.show(this, "ChannelProgramPreview")
                }
            })

        v.findViewById<RecyclerView>(R.id.recycler_view_wrap).apply {
            adapter = allAdapter
            layoutManager = LinearLayoutManager(requireActivity())
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the view is at least STARTED; collection is cancelled on stop
            // and starts again on the next start, so the list is not updated in the background.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.suggestionsFlow.collect {
                    allAdapter.submitList(it)
                }
            }
        }
    }

    /**
     * The regional variants of this channel in the catalogue (the entries named like it, as the
     * variants list shows them); those already in the set offer delete and show the set's name.
     */
    private fun ChannelListAdapter.submitList(lists: Pair<List<ChannelProgram>, List<Channel>>) {
        val (mine, all) = lists
        // If this channel's id is absent from the catalogue, name is null, no variants are listed
        // and the variants label is hidden.
        val name = all.firstOrNull { it.id == channelId }?.name
        val variants = if (name == null) emptyList()
            else all.filter { channelId == it.name || name == it.id || name == it.name }
        for (channel in variants) {
            // Variants not in the user's set are left untouched; those in it are changed in place,
            // marked hidden and given the set's name and uuid.
            val inSet = mine.firstOrNull { it.id == channel.id } ?: continue
            channel.hidden = true
            channel.label = inSet.channelName
            channel.uuid = inSet.uuid
        }
        updateItems(variants)
        variantsText.visibility = if (variants.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun navigateBack() {
        // A blank name falls back to the channel's own name, so clearing the field is not a
        // change when there is no user name.
        val name = nameText.text.toString().trim().ifBlank { channelName }
        // An unparsable number, such as an empty field, yields null and always counts as a change,
        // so the confirm dialog opens.
        val number = numberText.text.toString().toIntOrNull()
        // Example: base name News, no user name, blank field and number 5 left as 5, so name
        // becomes News and matches, and the fragment leaves without asking.
        if ((channelUserName ?: channelName) == name && number != null && channelNumber == number) {
            navigateUp(this)
        } else {
            showConfirmDialog(true)
        }
    }

    override fun onConfirm() {
        val name = nameText.text.toString().trim().ifBlank { channelName }
        // Here an empty or unparsable number keeps the current one instead of blocking the update.
        val number = numberText.text.toString().toIntOrNull() ?: channelNumber
        // The name is sent as null when it equals the base name, as with a cleared field or the
        // channel's own name typed back in; the number is always sent.
        viewModel.commandSender.trySend(
            ChannelUpdateCommand(
                channelUUID,
                name.takeIf { it != channelName },
                number
            )
        )
        // trySend does not suspend, and if the channel cannot take the command it is dropped while
        // the fragment still navigates up.
        navigateUp(this)
    }
}
