package app.programs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import app.channels.RepositoryFunction
import app.model.TagCD
import com.zalnotix.tvguide.TVGuideApplication

class TagsViewModel(app: Application) : AndroidViewModel(app) {
	val tags: LiveData<List<TagCD>>

	init {
		val store = (app as TVGuideApplication).settingsStore
		// The LiveData re-queries whenever the TagCD table is invalidated, then the mapping
		// function converts the result.
		tags = Transformations.map(
			store.userDataDao.database.invalidationTracker.createLiveData(
				arrayOf("TagCD"),
				RepositoryFunction(11)
			),
			RepositoryFunction(store)
		)
	}

}
