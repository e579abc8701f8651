package common

import androidx.core.os.bundleOf
import obvirel.TVGuide.ChannelsFoundDialog

/** Tells how many channels the TV listed (the M3U import's [ChannelsFoundDialog]). */
class FoundChannelsDialog : ChannelsFoundDialog() {
    companion object {
        @JvmStatic
        fun newInstance(name: String, count: Int) =
            FoundChannelsDialog().apply { arguments = bundleOf("name" to name, "count" to count) }
    }
}
