/*
 * Routes text-change callbacks to one of several screens chosen by kind. At each call, target is
 * cast to the type that kind names, so a target of another type throws ClassCastException when
 * that branch runs. Only onTextChanged does anything. It shows or hides the search clear button,
 * copies the text into a file name or a searchQuery value, or resets the program query when the
 * text is blank.
 */
package com.google.android.material.search

import android.view.View
import android.text.Editable
import android.text.TextWatcher
import app.channels.MainViewModel
import app.ui.ChannelSetAddFragment
import channels.ui.ChannelsEditFragment
import com.zalnotix.tvguide.bookmarks.main.Search
import com.zalnotix.tvguide.bookmarks.main.channels.Channels

/**
 * kind picks both the type target is cast to and the branch: 0 SearchView, 1 TextInputLayout, 2
 * ChannelSetAddFragment, 3 MainViewModel, 4 Search, 5 Channels, any other value
 * ChannelsEditFragment.
 */
class SearchTextWatcher(val kind: Int, val target: Any) : TextWatcher {
    /**
     * Both branches return without doing anything, so after-change events have no effect for any
     * kind.
     */
    override fun afterTextChanged(editable: Editable?) {
        when (kind) {
            0 -> {}
            else -> return
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> {}
            1 -> {}
        }
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            // sequence!! throws if the text arrives as null.
            0 -> (target as SearchView).clearButton.setVisibility(if (sequence!!.isNotEmpty()) View.VISIBLE else View.GONE)
            1 -> {}
            // A null sequence leaves fileName unchanged, so the last non-null text stays stored.
            2 -> {
                if (sequence != null) {
                    val viewModel = (target as ChannelSetAddFragment).statusViewModel
                    viewModel.fileName = sequence.toString()
                }
            }
            3 -> {
                // This branch only ever resets the query to null. Non-blank text
                // leaves the query unchanged.
                if (sequence == null || sequence.isBlank()) (target as MainViewModel).setProgramQuery(null)
            }
            4 -> {
                // This is the same blank-only reset as kind 3, but reached through the
                // mainViewModel of Search.
                if (sequence == null || sequence.isBlank()) (target as Search).mainViewModel.setProgramQuery(null)
            }
            // Kotlin's toString on a null sequence yields the text "null", which is then stored as
            // the query.
            5 -> (target as Channels).mainViewModel.searchQuery.value = sequence.toString()
            else -> (target as ChannelsEditFragment).viewModel.searchQuery.value = sequence.toString()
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
