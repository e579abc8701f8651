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
import app.channels.ActionCoroutine
import app.channels.DispatchLambda2
import app.channels.DispatchingLambda
import app.commands.CreateSavedListCommand
import app.details.DispatchClickListener
import app.details.FunctionObserver
import app.filter.FilterSpinnerAdapter
import app.util.CoroutineRunner
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import java.util.Calendar

class ChannelSetAddFragment : BaseConfirmFragment(R.layout.fragment_channels_set_add) {
    /**
     * The producer kinds follow ViewModelLazy's order: 0 is the store, 2 the factory, 1 the
     * extras.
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

    /**
     * The same bundle is later handed to the status observer in onViewCreated.
     */
    override fun R(outState: Bundle) {
        outState.putInt("selected", spinner.selectedItemPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        editText = view.findViewById(R.id.edit_text)
        // Arguments fill the view model only on first creation, so a recreated view keeps the
        // edited name. A missing "name" argument throws.
        if (savedInstanceState == null) {
            viewModel.fileName = Y().getString("name")!!
            viewModel.loading = Y().getBoolean("sortByNum")
            editText.setText(viewModel.fileName)
        }
        // Every edit is copied into the view model, so onConfirm reads the latest text.
        editText.doAfterTextChanged { text ->
            viewModel.fileName = text.toString()
        }
        spinner = view.findViewById(R.id.providers_spinner)
        adapter = FilterSpinnerAdapter(1)
        spinner.setAdapter(adapter)
        selectButton = view.findViewById(R.id.channels_selected_button)
        selectButton.setOnClickListener(DispatchClickListener(12, this))
        z().lifecycleScope.launch(block = ActionCoroutine(this, null, 5))
        viewModel.status.e(z(), FunctionObserver(DispatchLambda2(this, 14, savedInstanceState), 2))
        viewModel.fileDates.e(z(), FunctionObserver(DispatchingLambda(10, this), 2))
        spinner.setOnItemSelectedListener(androidx.preference.b_2(1, this))
        val footer = view.findViewById<TextView>(R.id.footer)
        val text = w(R.string.create_set_footer)
            .format(Calendar.getInstance().timeZone.displayName)
        val link = LinkSpan(footer, 0)
        val stringLink = w(R.string.create_set_footer_clickable)
        // The footer must contain the clickable string. Otherwise linkStart is -1 and setSpan
        // throws.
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
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    val viewModel: StatusViewModel
        get() = viewModelLazy.value

    /**
     * Back does not leave directly; a confirmation dialog is shown instead.
     */
    override fun navigateBack() {
        showConfirmDialog(true)
    }

    override fun createConfirmDialog(back: Boolean): DialogFragment =
        CreationConfirmDialogFragment().apply {
            // Sets a flag in the dialog's arguments that enables the save action.
            d0(bundleOf("allowSaveAction" to true))
        }

    override fun onConfirm() {
        val statusModel = viewModel
        val main = mainViewModel
        statusModel.apply {
            // A blank or whitespace-only name creates nothing, but the fragment still finishes.
            if (fileName.isNotEmpty() && !fileName.isBlank()) {
                val list = fileDates.d()
                if (list != null) {
                    // Only entries with hidden set are saved. If none qualify, or the list is not
                    // loaded yet, no command is sent.
                    val filtered = list.filter { it.hidden }
                    if (filtered.isNotEmpty()) {
                        // The new set is placed after the sets that already exist
                        main.commandSender.c(
                            CreateSavedListCommand(
                                fileName,
                                main.channelSets.d()?.size ?: 0,
                                filtered,
                                loading
                            )
                        )
                    }
                }
            }
        }
        // This runs whether or not a set was created.
        CoroutineRunner.finish(this)
    }
}
