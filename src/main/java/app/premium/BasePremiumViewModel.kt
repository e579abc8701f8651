package app.premium

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.details.PremiumPreferenceLambda
import app.permission.AppUtils
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

abstract class BasePremiumViewModel(app: Application) :
    AndroidViewModel(app),
    DefaultLifecycleObserver {
    @JvmField var lastRefresh = 0L
    val dataFlow = AppUtils.getDataStore(app).data
    val premiumFlow = dataFlow.map { it[PremiumPreferenceLambda.PREMIUM] ?: false }
    val expiryFlow = dataFlow.map { it[PremiumPreferenceLambda.CHECKED] ?: 0L }
    val mainScope: CoroutineScope = (app as TVGuideApplication).mainScope
    val status = MutableLiveData<Int>(0)
    val statusData = status as LiveData<Int>

    /** Documented in interface */
    override fun onCreate(owner: LifecycleOwner) {}

    /** Documented in interface */
    override fun onStart(owner: LifecycleOwner) {
        // At most one check per 10 minutes; the time is taken first, so a failed check waits too.
        mainScope.launch(Dispatchers.IO) { val now = System.currentTimeMillis(); if (lastRefresh <= now - 600000L) { lastRefresh = now; hasPremium() } }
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
