package app.premium

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.channels.IndexedFlow
import app.channels.TaskLambda
import app.permission.AppUtils
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class BasePremiumViewModel(app: Application) :
    AndroidViewModel(app),
    DefaultLifecycleObserver {
    var lastRefresh = 0L
    val dataFlow = AppUtils.getDataStore(app).data
    val premiumFlow = IndexedFlow(dataFlow, 10)
    val expiryFlow = IndexedFlow(dataFlow, 11)
    val mainScope: CoroutineScope = (app as TVGuideApplication).mainScope
    val status = MutableLiveData<Int>(0)
    val statusData = status as LiveData<Int>

    /** Documented in interface */
    override fun onCreate(owner: LifecycleOwner) {}

    /** Documented in interface */
    override fun onStart(owner: LifecycleOwner) {
        mainScope.launch(block = TaskLambda(this, null, 5))
    }

    /** Documented in interface */
    override fun onResume(owner: LifecycleOwner) {}

    /** Documented in interface */
    override fun onPause(owner: LifecycleOwner) {}

    /** Documented in interface */
    override fun onStop(owner: LifecycleOwner) {}

    /** Documented in interface */
    override fun onDestroy(owner: LifecycleOwner) {}

    abstract fun hasPremium(): Boolean
}
