/*
 * Lists one channel's programs through ChannelProgramsViewModel. The channel id comes from the
 * enclosing fragment's "channelUUID" argument, loading asks for a smooth load, and in the
 * date-headed list only the second item listener acts, requesting Kinopoisk data for the item.
 */
package com.zalnotix.tvguide.bookmarks

import android.os.Bundle
import android.view.View
import app.ui.adapters.DateHeaderAdapter
import app.ui.adapters.ProgramAdapterBase
import androidx.fragment.app.viewModels
import programs.AbstractProgramsViewModel
import app.programs.BaseProgramsFragment
import app.programs.ChannelProgramsViewModel

class RemindersWrongSuggestionsPage : BaseProgramsFragment(null) {
    private val viewModel by viewModels<ChannelProgramsViewModel>()

    override fun getViewModel(): AbstractProgramsViewModel = viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The channel id is passed in the arguments of the enclosing fragment
        viewModel.channelId = parentFragment?.arguments?.getString("channelUUID")
    }

    override fun onPrepareLoad() {
        // Only the isSmooth flag is passed here, while SearchPrograms also passes isOld set to
        // false.
        loadPrograms(hashMapOf("isSmooth" to true))
    }

    override fun createAdapter(): ProgramAdapterBase {
        return DateHeaderAdapter(
            requireContext(),
            eventListener = { Unit },
            eventListener2 = { news ->
                requestKinopoiskData(news)
            },
            { },
            true
        )
    }
}
