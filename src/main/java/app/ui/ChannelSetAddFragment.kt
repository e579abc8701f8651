/*
 * Screen for creating a channel set: the user types a name, picks a provider and opens a
 * multi-select of channels, while the name, the providers and the channel list are all held in
 * StatusViewModel. Observers on status and fileDates push view-model changes back into the views.
 * Confirming sends a CreateSavedListCommand to the main view model's command channel, and going
 * back shows a confirmation dialog first.
 */
package app.ui

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import app.commands.CreateSavedListCommand
import app.details.FunctionObserver
import app.filter.FilterSpinnerAdapter
import app.util.CoroutineRunner
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import java.util.Calendar

class ChannelSetAddFragment : BaseConfirmFragment(R.layout.fragment_channels_set_add) {
    /**
     * The three getters give ViewModelLazy the activity's store, factory and creation extras, so
     * StatusViewModel is shared with the host activity and outlives this fragment's view.
     */
    val viewModelLazy = ViewModelLazy(
        StatusViewModel::class,
        OwnerStoreGetter(this, 0),
        OwnerStoreGetter(this, 2),
        OwnerStoreGetter(this, 1)
    )
    lateinit var editText: EditText
    lateinit var spinner: Spinner
    lateinit var adapter: FilterSpinnerAdapter
    lateinit var selectButton: Button
    /** The select button under the name the channel-count observer uses. */
    val channelsButton: Button
        get() = selectButton

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the spinner position is stored here, because the name already lives in the
        // activity-scoped view model.
        outState.putInt("selected", spinner.selectedItemPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = statusViewModel

        editText = view.findViewById(R.id.edit_text)
        // Arguments seed the view model only on first creation, so after recreation the view model
        // keeps the name the user typed. A missing "name" argument throws at the !!.
        if (savedInstanceState == null) {
            viewModel.fileName = requireArguments().getString("name")!!
            viewModel.loading = requireArguments().getBoolean("sortByNum")
            editText.setText(viewModel.fileName)
        }
        editText.doAfterTextChanged { text ->
            viewModel.fileName = text.toString()
        }
        spinner = view.findViewById(R.id.providers_spinner)
        adapter = FilterSpinnerAdapter(1)
        spinner.setAdapter(adapter)
        selectButton = view.findViewById(R.id.channels_selected_button)
        selectButton.setOnClickListener { openChannelsMultiSelect(requireActivity()) }
        // Providers load on the IO dispatcher in the view's lifecycle scope, so the work is
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { viewModel.loadProviders() }
        // The saved bundle, which may hold the "selected" position, is passed to the providers
        // observer.
        viewModel.status.observe(viewLifecycleOwner, FunctionObserver(ProvidersObserver(this, savedInstanceState), 2))
        viewModel.fileDates.observe(viewLifecycleOwner, FunctionObserver(SelectedChannelsObserver(this), 2))
        spinner.setOnItemSelectedListener(ProviderSelectedListener(this))
        val footer = view.findViewById<TextView>(R.id.footer)
        val text = getString(R.string.create_set_footer)
            .format(Calendar.getInstance().timeZone.displayName)
        val link = LinkSpan(footer, 0)
        val stringLink = getString(R.string.create_set_footer_clickable)
        // The span covers the first case-insensitive match of the clickable phrase in the
        // formatted footer text.
        val linkStart = text.indexOf(stringLink, ignoreCase = true)
        val ss = SpannableString(text)
        ss.setSpan(
            link,
            linkStart,
            linkStart + stringLink.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        footer.apply {
            setText(ss)
            // LinkMovementMethod is what routes taps on the TextView to the LinkSpan.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    val statusViewModel: StatusViewModel
        get() = viewModelLazy.value

    override fun navigateBack() {
        showConfirmDialog(true)
    }

    override fun createConfirmDialog(back: Boolean): DialogFragment =
        CreationConfirmDialogFragment().apply {
            arguments = bundleOf("allowSaveAction" to true)
        }

    override fun onConfirm() {
        val statusModel = statusViewModel
        val main = mainViewModel
        statusModel.apply {
            // A blank name such as "   " sends nothing, and neither does an empty or absent list.
            // Only entries whose hidden flag is true are sent. With three existing sets, the new
            // set gets position 3.
            if (fileName.isNotEmpty() && !fileName.isBlank()) {
                val list = fileDates.value
                if (list != null) {
                    val filtered = list.filter { it.hidden }
                    if (filtered.isNotEmpty()) {
                        // The new set is placed after the sets that already exist
                        main.commandSender.trySend(
                            CreateSavedListCommand(
                                fileName,
                                main.channelSets.value?.size ?: 0,
                                filtered,
                                loading
                            )
                        )
                    }
                }
            }
        }
        // The fragment is finished whether or not a command was sent.
        CoroutineRunner.finish(this)
    }
}
