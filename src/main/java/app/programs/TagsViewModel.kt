package app.programs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.channels.ChannelQueries as RepositoryFunction
import app.model.TagCD
import com.zalnotix.tvguide.TVGuideApplication

class TagsViewModel(app: Application) : AndroidViewModel(app) {
	val tags: LiveData<List<TagCD>>

	init {
		val store = (app as TVGuideApplication).calendarSyncManager
		// The LiveData re-queries whenever the TagCD table is invalidated (all tags, by name).
		tags =
			store.userDataDao.database.invalidationTracker.createLiveData(
				arrayOf("TagCD"), false,
				RepositoryFunction(11)
			) as LiveData<List<TagCD>>
	}

}
