/*
 * Lists program search results through ProgramSearchLoader and reloads whenever
 * MainViewModel.filteredPrograms emits a new channel list. A progress label and bar follow the
 * loader's state. The empty view shows either a filtered-empty message or a text whose heart
 * character is replaced by the favorite icon, and it appears only when the loader reports no
 * programs and is not loading.
 */
package com.zalnotix.tvguide.bookmarks.main

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.core.view.isInvisible
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlinx.coroutines.launch
import obvirel.TVGuide.R
import app.programs.ReminderStatus
import app.programs.ProgramsOldFragment
import app.programs.ProgramsUpdate
import app.programs.ProgramsViewModel
import androidx.appcompat.content.res.AppCompatResources
import app.settings.ProgramSearchLoader
import app.program.ChannelProgram

class SearchPage : ProgramsOldFragment(R.layout.fragment_search_page) {

    private lateinit var progressLabel: TextView
    private lateinit var progressIndicator: LinearProgressIndicator
    private lateinit var mainTextSpannable: SpannableString

    private val viewModel: ProgramSearchLoader by viewModels()

    override fun isPersonPrograms(): Boolean = true
    override fun getViewModel(): ProgramsViewModel = viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressLabel = view.findViewById(R.id.page_progress_label)
        progressIndicator = view.findViewById(R.id.page_progress_indicator)

        viewModel.state.observe(viewLifecycleOwner) { onProgressUpdate(it.progress) }
        // The tags' programs in the channels of the current set (MainViewModel.filteredPrograms emits
        // them again when the tags or the search filter change).
        viewLifecycleOwner.lifecycleScope.launch {
            // channelList is replaced before onPrepareLoad so the new load works on the emitted
            // list; the cast treats every element as a ChannelProgram.
            mainViewModel.filteredPrograms.collect { viewModel.channelList = it as List<ChannelProgram>; onPrepareLoad() }
        }

        val main = getString(R.string.empty_search)
        mainTextSpannable = SpannableString(main)
        // Show the favorite icon in place of the heart character
        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_outline_favorite_border_24)?.let {
            // The icon is a square 1.2 times the text size, so a 40 px text gives a 48 px icon.
            val iconHeight = (emptyTextView.textSize * 1.2).toInt()
            it.setBounds(0, 0, iconHeight, iconHeight)
            val imageSpan = ImageSpan(it, DynamicDrawableSpan.ALIGN_BOTTOM)
            val i = main.indexOf("♡")
            // The span covers just the one heart character, from i to i + 1.
            mainTextSpannable.setSpan(imageSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // Kept in mainTextSpannable so updateEmptyView can put the icon text back after a
        // filtered-empty message.
        emptyTextView.text = mainTextSpannable

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.hasProgramsLive.collect {
                // A null emission counts as not empty, since only false shows the view.
                emptyTextView.isVisible = it == false && !viewModel.isLoading
            }
        }
    }

    override fun updateEmptyView(newData: ProgramsUpdate) {
        super.updateEmptyView(newData)
        // Any header other than NOT_FOUND_FILTERED restores the icon text.
        when (newData.header) {
            ReminderStatus.NOT_FOUND_FILTERED -> emptyTextView.setText(R.string.empty_filtered)
            else -> emptyTextView.text = mainTextSpannable
        }
    }

    /**
     * A null count hides both views with isInvisible, so they keep their space in the layout; any
     * value shows them.
     */
    override fun onProgressUpdate(count: Int?) {
        count?.also {
            progressLabel.isVisible = true
            progressIndicator.isVisible = true
            // The bar never goes below 5: 0 or 3 show as 5, while 40 stays 40.
            progressIndicator.progress = count.coerceAtLeast(5)
        } ?: run {
            progressLabel.isInvisible = true
            progressIndicator.isInvisible = true
            return
        }
    }
}
