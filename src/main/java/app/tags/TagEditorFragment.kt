/*
 * Edits one tag in a form, then either saves it or asks before discarding changes. onViewCreated
 * binds the views and, on first creation only, copies the arguments into the activity-scoped
 * TagEditorViewModel and into the widgets. An argument tagUUID means an existing tag is edited;
 * without it, a new tag is prefilled from name, type and channelId. The view model keeps those
 * loaded values as a baseline, while its channelIdsData holds the live channel choice edited
 * elsewhere. navigateBack and onConfirm read the form the same way: navigateBack closes only when
 * nothing differs from the baseline, and onConfirm builds a TagCD and sends a SaveTagCommand.
 */
package app.tags

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import app.commands.SaveTagCommand
import app.details.DispatchClickListener
import app.details.DispatchObserver
import app.filter.ClickHandler
import app.model.TagCD
import app.navigation.close
import app.permission.AppUtils
import app.ui.BaseConfirmFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import obvirel.TVGuide.R
import java.util.UUID

class TagEditorFragment : BaseConfirmFragment(R.layout.fragment_tag_editor) {

    /**
     * All these views are lateinit and are set in onViewCreated, so navigateBack and onConfirm
     * must not run before the view exists.
     */
    lateinit var name: EditText
    lateinit var specify: EditText
    lateinit var spinnerType: Spinner
    lateinit var spinnerCategory: Spinner
    lateinit var spinnerChannels: Spinner
    lateinit var selectChannelsButton: Button
    lateinit var isActiveSwitch: SwitchCompat
    lateinit var deleteButton: MaterialButton

    /**
     * Scoped to the activity, so a channel choice made in other fragments of the same activity
     * reaches this form through the same instance.
     */
    val tagEditorViewModel: TagEditorViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialToolbar>(R.id.toolbar)
                .setOnMenuItemClickListener { if (it.itemId == R.id.save) onConfirm(); true }

        name = view.findViewById(R.id.tag_name)

        spinnerType =
                view.findViewById<Spinner>(R.id.tag_type_spinner).apply {
                    adapter = TagSpinnerAdapter(requireContext(), 1)
                }

        spinnerCategory = view.findViewById(R.id.tag_category_spinner)
        val categoryAdapter = CategoryAdapter()
        spinnerCategory.adapter = categoryAdapter

        selectChannelsButton =
                view.findViewById<Button>(R.id.tag_select_channels_button).apply {
                    setOnClickListener(DispatchClickListener(16, this@TagEditorFragment))
                }

        spinnerChannels = view.findViewById<Spinner>(R.id.tag_channel_type_spinner).apply {
            adapter = TagSpinnerAdapter(requireContext(), 0)
        }
        spinnerChannels.onItemSelectedListener = TagChannelsModeListener(this)

        specify = view.findViewById(R.id.tag_specify)

        isActiveSwitch = view.findViewById(R.id.tag_is_active)

        // fill the form from the arguments on first creation
        if (savedInstanceState == null) {
            arguments?.also { args ->
                val tagUUID = args.getString("tagUUID")
                // A present tagUUID means an existing tag is edited, and the values loaded here
                // become the baseline that navigateBack compares against.
                if (tagUUID != null) {
                    // Throws if tagName is missing while tagUUID is present.
                    val tagName = args.getString("tagName")!!
                    val tagType = args.getInt("tagType")
                    val tagIsActive = args.getBoolean("tagIsActive")
                    val tagSpecify = args.getString("tagSpecify")
                    val channelsType = args.getInt("tagChannelsType")
                    val tagChannelIds = args.getString("tagChannelIds")
                    val tagCategory = args.getString("tagCategory")

                    val viewModel = tagEditorViewModel
                    viewModel.tagUuid = tagUUID
                    viewModel.tagName = tagName
                    viewModel.tagType = tagType
                    viewModel.tagIsActive = tagIsActive
                    viewModel.tagSpecify = tagSpecify ?: ""
                    viewModel.channelsType = channelsType
                    // Ids arrive space-separated, so "a b" becomes [a, b], and a missing argument
                    // gives an empty list.
                    val channelIds = tagChannelIds?.split(" ") ?: emptyList()
                    viewModel.channelIdsData.value = channelIds
                    viewModel.selectedChannels.clear()
                    // selectedChannels keeps a separate copy of the loaded ids, so later toggles
                    // in channelIdsData can be detected as changes.
                    viewModel.selectedChannels.addAll(channelIds)
                    viewModel.tagCategory = tagCategory

                    name.setText(tagName)
                    spinnerType.setSelection(tagType)
                    // Categories are matched by the second element of each adapter pair, and a
                    // missing category selects position 0.
                    val categoryIndex = if (tagCategory != null) {
                        categoryAdapter.tagCategories.indexOfFirst { tagCategory == it.second }
                    } else 0
                    spinnerCategory.setSelection(categoryIndex)
                    spinnerChannels.setSelection(channelsType)
                    specify.setText(tagSpecify)
                    isActiveSwitch.isChecked = tagIsActive
                } else {
                    val viewModel = tagEditorViewModel
                    val tagName = args.getString("name")
                    val tagType = args.getInt("type", 0)
                    val channelId = args.getString("channelId")
                    // A null uuid marks a new tag, so the delete button is not shown and onConfirm
                    // generates a fresh UUID.
                    viewModel.tagUuid = null
                    viewModel.tagName = tagName ?: ""
                    viewModel.tagType = tagType
                    viewModel.tagIsActive = true
                    viewModel.tagSpecify = ""
                    viewModel.channelsType = 0
                    viewModel.channelIdsData.value =
                            if (channelId != null) listOf(channelId) else emptyList()
                    viewModel.selectedChannels.clear()
                    viewModel.tagCategory = null

                    name.setText(tagEditorViewModel.tagName)
                    spinnerType.setSelection(tagEditorViewModel.tagType)
                    isActiveSwitch.isChecked = true
                }
            }
        }

        // The button text shows how many channels are chosen, so 3 ids fill the format with 3. The
        // observer is tied to the view lifecycle.
        tagEditorViewModel.channelIdsLiveData.observe(
                viewLifecycleOwner,
                DispatchObserver({ selectChannelsButton.text = getString(R.string.tags_selected_channels_size_format, (it as List<*>).size) }, 8)
        )

        // set up delete button
        deleteButton = view.findViewById(R.id.tag_delete)
        val uuid = tagEditorViewModel.tagUuid
        // Delete is offered only for an existing tag, which is identified by its uuid.
        if (uuid != null) {
            deleteButton.isVisible = true
            deleteButton.setOnClickListener(ClickHandler(this, 1, uuid))
        }

        // The hint's placeholder is filled with one of two search names, depending on
        // AppUtils.isSimpleMode.
        view.findViewById<TextView>(R.id.tag_search_hint_textview).text =
                getString(R.string.tag_search_hint).format(
                        if (AppUtils.isSimpleMode(requireContext())) getString(R.string.simple_tag_search_name)
                        else getString(R.string.search_name)
                )
    }

    /**
     * Reads the form exactly as onConfirm does, so an unchanged form compares equal to the loaded
     * baseline.
     */
    override fun navigateBack() {
        val tagName = name.text.trim().toString()
        val tagType = spinnerType.selectedItemPosition
        val tagCategory =
                (spinnerCategory.adapter as CategoryAdapter).tagCategories[spinnerCategory.selectedItemPosition].second
        val channelIds = tagEditorViewModel.channelIdsData.value ?: emptyList()
        // With no channels chosen, the mode is forced to 0 whatever the spinner shows, which
        // matches what onConfirm saves.
        val channelsType = if (channelIds.isEmpty()) {
            0
        } else spinnerChannels.selectedItemPosition

        val tagSpecify = specify.text.trim().toString()

        // The list comparison is order-sensitive: loaded [a, b] with a toggled off and on again
        // gives [b, a], and that counts as a change.
        if (
                tagEditorViewModel.tagName == tagName
                && tagEditorViewModel.tagType == tagType
                && tagEditorViewModel.tagCategory == tagCategory
                && tagEditorViewModel.channelsType == channelsType
                && tagEditorViewModel.selectedChannels == channelIds
                && tagEditorViewModel.tagSpecify == tagSpecify
                && tagEditorViewModel.tagIsActive == isActiveSwitch.isChecked
        ) {
            close()
        } else {
            // Passes whether the trimmed name is non-blank along with the request to confirm.
            showConfirmDialog(tagName.isNotBlank())
        }
    }

    override fun onConfirm() {
        val tagName = name.text.trim().toString()
        // A blank name saves nothing and leaves the editor open.
        if (tagName.isEmpty()) return
        val tagType = spinnerType.selectedItemPosition
        val tagCategory =
                (spinnerCategory.adapter as CategoryAdapter).tagCategories[spinnerCategory.selectedItemPosition].second
        val newChannelIds = tagEditorViewModel.channelIdsData.value ?: emptyList()
        val channelsType = if (newChannelIds.isEmpty()) {
            0
        } else spinnerChannels.selectedItemPosition
        // Joined with single spaces, which is the inverse of the split in onViewCreated. No
        // channels are stored as null.
        val channelIds = if (newChannelIds.isEmpty()) null else newChannelIds.joinToString(" ")
        // Text that is empty or only whitespace is stored as null.
        val tagSpecify = specify.text.trim().toString().ifEmpty { null }
        // An existing tag keeps its uuid, and a new tag gets a random one here.
        val tagUUID = tagEditorViewModel.tagUuid ?: UUID.randomUUID().toString()
        val tagIsActive = isActiveSwitch.isChecked

        val tagCd = TagCD(
                name = tagName,
                type = tagType,
                isActive = tagIsActive,
                category = tagCategory,
                channelsType = channelsType,
                channelIds = channelIds,
                specify = tagSpecify,
                uuid = tagUUID)
        // trySend does not suspend, so this returns at once.
        mainViewModel.commandSender.trySend(SaveTagCommand(tagCd))

        requireActivity().supportFragmentManager.also { fm ->
            val prev = fm.findFragmentByTag("ShowMatchedTagsDialog")
            if (prev != null) {
                fm.commit { remove(prev) }
            }
        }

        close()
    }
}
