/*
 * Hosts a program's details pages as child fragments inside details_container. showProgramDetails
 * packs a Program's fields into arguments, and navigateTo adds the page under a tag after removing
 * any page with the same tag. onResume reopens the shared view model's program whenever no child
 * page exists. closeDetails animates the top page out while others remain beneath it. When only
 * one page is left, it calls CoroutineRunner.close, detaches the view model's source from its
 * mediator, and may trigger a rating request.
 */
package app.details

import android.net.ConnectivityManager
import android.view.animation.AnimationUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.di.RatingRequestUpdater
import app.permission.AppUtils
import app.permission.BaseViewModelFragment
import app.program.Program
import app.util.CoroutineRunner
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import obvirel.TVGuide.R

class DetailsMainFragment : BaseViewModelFragment(R.layout.fragment_details_main) {

    /**
     * Scoped to the activity, so the program and source set elsewhere in the activity are seen
     * here and outlive this fragment.
     */
    val viewModel2: DetailsNavViewModel by activityViewModels()

    /**
     * Shows the program the list opened (DetailsNavViewModel.program) when the screen is empty;
     * in onResume, as navigateTo drops a call made before the screen is STARTED.
     */
    override fun onResume() {
        super.onResume()
        if (childFragmentManager.fragments.isEmpty()) viewModel2.program?.let { showProgramDetails(it) }
    }

    /** Opens the channel page ("oc") of the program's channel (Program.episodeNumber is its uuid). */
    suspend fun showChannel(item: Program) {
        val app = requireContext().applicationContext as TVGuideApplication
        // A channel that getChannel cannot find ends the call quietly, with no navigation.
        val channel = app.calendarSyncManager.getChannel(item.episodeNumber) ?: return
        // Switches to the main dispatcher so the channel lambda runs on the main thread, whatever
        // dispatcher the caller is on.
        withContext(Dispatchers.Main) { ChannelTaskLambda(channel, this@DetailsMainFragment, 0).invoke(this) }
    }

    fun closeDetails(detailsFragment: BaseViewModelFragment) {
        // A single child means the last details page is closing, so the whole screen is torn down
        // instead of sliding one page away.
        if (childFragmentManager.fragments.size == 1) {
            CoroutineRunner.close(this)
            val viewModel = viewModel2
            val source = viewModel.source
            if (source != null) {
                viewModel.mediator.removeSource(source)
            }
            val mainActivity = activity as? MainActivity
            if (mainActivity != null) {
                val mainViewModel = mainActivity.mainViewModel
                if (!mainActivity.isFinishing && !mainActivity.isDestroyed) {
                    val connectivityManager = mainActivity.getSystemService("connectivity") as ConnectivityManager
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    // A rating request needs all three: an active or connecting network, the
                    // "allrgp" flag set, and Play Services reporting success (0).
                    if ((activeNetworkInfo?.isConnectedOrConnecting ?: false)
                        && AppUtils.getBooleanPref(mainActivity, "allrgp", false)
                        && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainActivity.applicationContext, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0
                    ) {
                        // A negative state turns rating requests off through the check below;
                        // otherwise it is the minimum number of days between requests (default 1).
                        val requestState = AppUtils.getIntPref(mainActivity, "rating_request_state", 1)
                        // The dialog-tag lookup keeps a second rating dialog from stacking on one
                        // that is already shown.
                        if (requestState >= 0 && mainActivity.supportFragmentManager.findFragmentByTag("RatingDialog") == null) {
                            val now = System.currentTimeMillis()
                            // first launch at least 14 days ago
                            val usedLongEnough =
                                now - AppUtils.getLongPref(mainActivity, "first_launch_date", now) > 1209600000L
                            // last request older than requestState days
                            val requestDue =
                                now - AppUtils.getLongPref(mainActivity, "rating_request_last", 0L) > requestState * 24 * 3600000L
                            if (usedLongEnough && requestDue) {
                                // Returns once the rating update is queued; if any condition
                                // fails, the method simply falls through and does nothing more.
                                mainViewModel.runUpdate(RatingRequestUpdater(requestState, now))
                                return
                            }
                        }
                    }
                }
            }
        } else {
            val anim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out)
            anim.setAnimationListener(CloseAnimationListener(this, detailsFragment))
            // A page without a view gets no animation, so the listener never fires for it.
            detailsFragment.view?.startAnimation(anim)
        }
    }

    fun showProgramDetails(prog: Program) {
        val detailsFragment = DetailsFragment()
        // Each argument key takes the Program field written beside it, exactly as paired here.
        detailsFragment.setArguments(bundleOf(
            "channelId" to prog.subtitle,
            "progId" to prog.id,
            "channelName" to prog.episodeName,
            "channelNumber" to prog.episodeIndex,
            "timeshift" to prog.channelIndex,
            "channelUUID" to prog.episodeNumber,
            "channelBothId" to prog.title,
            "hasAlarm" to prog.repeat,
            "isInTags" to prog.premiere
        ))
        navigateTo("od", detailsFragment)
    }

    fun navigateTo(fragTag: String, fragment: BaseViewModelFragment) {
        // Committing after state is saved throws, so calls made before STARTED are dropped;
        // onResume covers the first page.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        val ft = childFragmentManager.beginTransaction()
        val frag = childFragmentManager.findFragmentByTag(fragTag)
        // The removal and the add share one transaction, so at most one page exists per tag.
        if (frag != null) ft.remove(frag)
        // Enter and exit both use slide_in, and no pop animations are set.
        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_in, 0, 0)
        ft.add(R.id.details_container, fragment, fragTag)
        ft.commit()
    }
}
