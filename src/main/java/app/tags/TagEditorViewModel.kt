/*
 * Holds the tag editor's state for the activity. The plain fields keep the tag values as loaded,
 * and channelIdsData is the live channel choice that the editor and the channel lists share. Two
 * list streams combine Room table queries with that choice and map the result to a List<Any> for
 * the adapters.
 */
package app.tags

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.channels.ChannelQueries
import app.details.LambdaDispatcher
import app.permission.MergedLiveData
import com.zalnotix.tvguide.TVGuideApplication

class TagEditorViewModel(
        app: Application) : AndroidViewModel(app) {

    /**
     * A null tagUuid means a new tag. The other fields are the baseline that navigateBack compares
     * with the form.
     */
    var tagUuid: String? = null
    var tagType: Int = 0
    var channelsType: Int = 0
    var tagCategory: String? = null

    var tagName: String = ""
    var tagIsActive: Boolean = true
    var tagSpecify: String = ""

    /**
     * Set on the main thread by the editor and the channel lists, and each toggle stores a new
     * list rather than changing the old one.
     */
    val channelIdsData = MutableLiveData<List<String>>()
    /**
     * This is the same object as channelIdsData under a second name, so writes to either reach
     * observers of both.
     */
    val channelIdsLiveData = channelIdsData
    val selectedChannels = ArrayList<String>()

    // channels of the database combined with the chosen channel ids
    val tagsLiveData =
            mapLive(
                    MergedLiveData(
                            (app as TVGuideApplication).calendarSyncManager
                                    .userDataDao
                                    .database
                                    .invalidationTracker
                                    .createLiveData(arrayOf("ChannelServer", "channelcd"), false, ChannelQueries(19)),
                            channelIdsLiveData
                    ),
                    LambdaDispatcher(2)
            )

    // every channel of the server, for the "all" tab, combined with the chosen channel ids
    val allTagsLiveData =
            mapLive(
                    MergedLiveData(
                            (app as TVGuideApplication).calendarSyncManager.userDataDao.database.invalidationTracker
                                    .createLiveData(arrayOf("ChannelServer"), false, ChannelQueries(17)),
                            channelIdsLiveData
                    ),
                    LambdaDispatcher(2)
            )
}

// The channel rows (LambdaDispatcher 2 gives a List<Channel>) as the list adapters take them.
@Suppress("UNCHECKED_CAST")
private fun <X> mapLive(source: LiveData<X>, transform: (X) -> Any?): LiveData<List<Any>> = source.map { transform(it) as List<Any> }
