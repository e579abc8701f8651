package com.google.android.material.search

import android.text.Editable
import android.text.TextWatcher
import app.channels.MainViewModel
import app.ui.ChannelSetAddFragment
import channels.ui.ChannelsEditFragment
import com.zalnotix.tvguide.bookmarks.main.Search
import com.zalnotix.tvguide.bookmarks.main.channels.Channels

/**
 * b picks both the type c is cast to and the branch: 0 SearchView, 1 TextInputLayout, 2
 * ChannelSetAddFragment, 3 MainViewModel, 4 Search, 5 Channels, any other value
 * ChannelsEditFragment.
 */
class j_2(val b: Int, val c: Any) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        when (b) {
            0 -> {}
            else -> return
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        when (b) {
            0 -> {}
            1 -> {}
        }
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        when (b) {
            // 0 and 8 are View.VISIBLE and View.GONE. sequence!! throws if the text arrives as
            // null.
            0 -> (c as SearchView).clearButton.setVisibility(if (sequence!!.isNotEmpty()) 0 else 8)
            1 -> {}
            2 -> {
                if (sequence != null) {
                    val viewModel = (c as ChannelSetAddFragment).statusViewModel
                    viewModel.fileName = sequence.toString()
                }
            }
            3 -> {
                // This branch only ever resets the query to null. Non-blank text
                // leaves the query unchanged.
                if (sequence == null || sequence.isBlank()) (c as MainViewModel).setSearchQuery(null)
            }
            4 -> {
                if (sequence == null || sequence.isBlank()) (c as Search).mainViewModel.setSearchQuery(null)
            }
            // With a null sequence, toString yields the string "null", which is what gets stored.
            5 -> (c as Channels).mainViewModel.searchQuery.value = sequence.toString()
            else -> (c as ChannelsEditFragment).viewModel.searchQuery.value = sequence.toString()
        }
    }

    private fun a(editable: Editable) {
    }

    private fun b(editable: Editable) {
    }

    private fun c(editable: Editable) {
    }

    private fun d(editable: Editable) {
    }

    private fun e(editable: Editable) {
    }

    private fun f(editable: Editable) {
    }

    private fun g(start: Int, before: Int, count: Int, sequence: CharSequence) {
    }

    private fun h(start: Int, before: Int, count: Int, sequence: CharSequence) {
    }

    private fun i(start: Int, before: Int, count: Int, sequence: CharSequence) {
    }

    private fun j(start: Int, before: Int, count: Int, sequence: CharSequence) {
    }

    private fun k(start: Int, before: Int, count: Int, sequence: CharSequence) {
    }

    private fun l(start: Int, before: Int, count: Int, sequence: CharSequence) {
    }

    private fun m(start: Int, before: Int, count: Int, sequence: CharSequence) {
    }

    private fun n(start: Int, before: Int, count: Int, sequence: CharSequence) {
    }
}
