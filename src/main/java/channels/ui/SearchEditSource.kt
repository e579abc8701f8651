package channels.ui

import com.zalnotix.tvguide.bookmarks.main.channels.ChannelsSearchEdit
import kotlin.jvm.internal.Lambda

class SearchEditSource(
    private val searchEdit: ChannelsSearchEdit,
    private val destination: Int,
) : Lambda<Any?>(0), Function0<Any?> {
    // Returns one of three values provided by the object that X() yields, picked by destination
    override fun invoke(): Any? {
        // X() is called again on every invoke. Any destination other than 0 or 1 falls to a().
        return when (destination) {
            0 -> searchEdit.X().f()
            1 -> searchEdit.X().b()
            else -> searchEdit.X().a()
        }
    }
}
