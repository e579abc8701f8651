/*
 * Shows the header of the suggestions screen: the channel icon is loaded by the "channelId"
 * argument, and the name is taken from the "channelText" argument. Each part is skipped when its
 * argument is missing.
 */
package app.programs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.permission.BaseViewModelFragment
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

class ReminderSuggestionsFragment : BaseViewModelFragment(R.layout.fragment_reminders_wrong_suggestions) {

    lateinit var channelIcon: ImageViewAsync
    lateinit var channelName: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        channelIcon = view.findViewById(R.id.channel_title_icon)
        channelName = view.findViewById(R.id.channel_title_name)

        arguments?.getString("channelId")?.let {
            viewModel.userPrefs.loadChannelIcon(channelIcon, it)
        }

        arguments?.getString("channelText")?.let {
            channelName.text = it
        }
    }
}
