package app.details

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.channels.ProgramDao
import app.program.ProgramDetail
import com.zalnotix.tvguide.TVGuideApplication

/**
 * The program shown by one detail page. ChannelTaskLambda 2 reads it from [userData] (the
 * programs database) and posts it to [programLive].
 */
class ProgramDetailsViewModel(app: Application) : AndroidViewModel(app) {
    val userData: ProgramDao = (app as TVGuideApplication).calendarSyncManager.programsDao
    val programLive = MutableLiveData<ProgramDetail>()
    val data: LiveData<ProgramDetail> get() = programLive
}
