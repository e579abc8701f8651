package app.tags

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.b1_2
import app.channels.ChannelQueries
import app.details.LambdaDispatcher
import app.permission.MergedLiveData
import com.zalnotix.tvguide.TVGuideApplication

class TagEditorViewModel(
        app: Application) : AndroidViewModel(app) {

    /**
     * tagUuid is null for a new tag. These fields hold the values loaded when the editor opened,
     * and onBackPressed compares against them.
     */
    var tagUuid: String? = null
    var tagType: Int = 0
    var channelsType: Int = 0
    var tagCategory: String? = null

    var tagName: String = ""
    var tagIsActive: Boolean = true
    var tagSpecify: String = ""

    val channelIdsData = MutableLiveData<List<String>>()
    /**
     * Same object under a second name. Setting either one notifies observers of both.
     */
    val channelIdsLiveData = channelIdsData
    /**
     * Snapshot of the ids as loaded. Edits go to channelIdsData only.
     */
    val selectedChannels = ArrayList<String>()

    // channels of the database combined with the chosen channel ids
    val tagsLiveData =
            b1_2.j(
                    MergedLiveData(
                            (app as TVGuideApplication).settingsStore
                                    .repository
                                    .database
                                    .invalidationTracker
                                    .createLiveData(arrayOf("ChannelServer", "channelcd"), ChannelQueries(19)),
                            channelIdsLiveData
                    ),
                    LambdaDispatcher(2)
            )
}
