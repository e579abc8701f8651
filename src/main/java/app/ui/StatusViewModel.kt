package app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.room.util.performBlocking
import app.channels.ChannelQueries
import app.model.ChannelDetailEntry
import app.program.Channel
import com.zalnotix.tvguide.TVGuideApplication
import java.time.LocalDateTime

class StatusViewModel(app: Application) : AndroidViewModel(app) {

    var title: String? = null
    var loading: Boolean = false

    val mutableStatus = MutableLiveData<StatusData>()
    /**
     * status is the same object as mutableStatus, so both allow writes.
     */
    val status: MutableLiveData<StatusData> = mutableStatus

    /**
     * The catalogue channels listed for the new set, each with its selection.
     */
    val mutableFileDates = MutableLiveData<List<Channel>>()
    val fileDates: MutableLiveData<List<Channel>> = mutableFileDates
    val channelsData: MutableLiveData<List<Channel>>
        get() = mutableFileDates

    var fileName: String = ""

    /** Loads the channel providers (the spinner's rows) into [status]. Runs on the caller's thread. */
    fun loadProviders() {
        val store = getApplication<TVGuideApplication>().calendarSyncManager.userDataDao
        @Suppress("UNCHECKED_CAST")
        mutableStatus.postValue(performBlocking(store.database, true, false, ChannelQueries(18)) as StatusData)
    }

    /**
     * Lists the catalogue channels for the provider [providerId] in [channelsData]: the channels
     * it carries, numbered as it numbers them and all selected; with an empty id (choose
     * manually) every catalogue channel, none selected.
     */
    fun loadChannels(providerId: String) {
        val store = getApplication<TVGuideApplication>().calendarSyncManager.userDataDao
        @Suppress("UNCHECKED_CAST")
        val entries = performBlocking(store.database, true, false, ChannelQueries(16)) as List<ChannelDetailEntry>
        val channels = entries.map { Channel(it, providerId.ifEmpty { null }) }
            .filter { providerId.isEmpty() || it.number != null }
            .sortedWith(compareBy<Channel>({ it.number ?: Int.MAX_VALUE }, { it.name }))
        channels.forEach { it.hidden = providerId.isNotEmpty() }
        mutableFileDates.postValue(channels)
    }

    /** Flips the selection of [channel] in [channelsData] (the multi-select screen's tap). */
    fun toggleChannel(channel: Channel) {
        val list = mutableFileDates.value?.toMutableList() ?: return
        val index = list.indexOf(channel)
        if (index == -1) return
        val old = list[index]
        list[index] = Channel(old.id, old.name).apply {
            number = old.number
            label = old.label
            hidden = !old.hidden
        }
        mutableFileDates.value = list
    }
}
