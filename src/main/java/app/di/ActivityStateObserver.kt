/*
 * Reacts to a value observed by MainActivity, with the constructor's kind deciding what the value
 * is and what it updates. Kind 0 takes the channel list and sets the header subtitle. Kinds 1 and
 * 2 take counts for the channels and reminders badges on the navigation bar. Any other kind takes
 * the channel list and drives the first-run welcome screen. The value arrives untyped and is cast
 * for its kind, so a value of another class throws ClassCastException at the cast.
 */
package app.di

import app.channels.ToggleAction
import app.details.LambdaDispatcher
import app.program.ChannelRef
import app.permission.AppUtils
import app.permission.getDefaultPageId
import app.ui.WelcomeFragment
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import app.permission.datastore
import kotlinx.coroutines.launch
import com.zalnotix.tvguide.MainActivity
import obvirel.TVGuide.R

class ActivityStateObserver(private val activity: MainActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val channelsList = p1 as List<ChannelRef>?
                var list = activity.headerAdapter ?: return
                // With no header adapter yet, the value is dropped. A null list throws at the !!,
                // and a list with no favorite channel leaves the subtitle unchanged.
                val selectedTitle = channelsList!!.find { it.favorite }

                if (selectedTitle != null) {
                    // Example: three channels with the favorite titled X give subtitle X, while a
                    // list holding only the favorite gives an empty subtitle.
                    list.subtitle = if (channelsList.count() > 1) selectedTitle.title else ""
                    list.notifyDataSetChanged()
                }
            }
            1 -> {
                val channelsCount = p1 as Int
                // A count of zero or less removes the badge instead of showing 0; the reminders
                // branch below follows the same rule.
                if (channelsCount > 0) {
                    activity.navigationView?.let { navigationView ->
                        val badge = navigationView.getOrCreateBadge(R.id.channels_page)
                        badge.isVisible = true
                        badge.number = channelsCount
                    }
                } else activity.navigationView?.removeBadge(R.id.channels_page)
            }
            2 -> {
                val remindersCount = p1 as Int
                if (remindersCount > 0) {
                    activity.navigationView?.let { navigationView ->
                        val badge = navigationView.getOrCreateBadge(R.id.reminders_page)
                        badge.isVisible = true
                        badge.number = remindersCount
                    }
                } else {
                    activity.navigationView?.removeBadge(R.id.reminders_page)

                    val applicationContext = activity.applicationContext
                    // Once no reminders remain, this also cancels the notification posted with no
                    // tag and id 3.
                    NotificationManagerCompat.from(applicationContext).cancel(null, 3)
                }
            }
            else -> {
                val channels = p1 as List<*>
                // Runs only while is_app_ready is false or unset, since the default of false
                // covers the first run.
                if (!AppUtils.getBooleanPref(activity, "is_app_ready", false)) {
                    if (channels.isEmpty()) {
                        // The tag lookup keeps repeated empty lists from stacking a second
                        // WelcomeFragment.
                        if (activity.supportFragmentManager.findFragmentByTag("WelcomeFragment") == null) {
                            with(activity.supportFragmentManager.beginTransaction()) {
                                add(R.id.fullscreen_container, WelcomeFragment(),
                                    "WelcomeFragment")
                                commit()
                            }
                        }
                    } else {
                        // The edit is launched in lifecycleScope and not awaited, so the fragment
                        // removal below can happen before it finishes.
                        activity.lifecycleScope.launch { activity.datastore.edit { LambdaDispatcher(7)(it) } }

                        val fragment = activity.supportFragmentManager.findFragmentByTag("WelcomeFragment")
                        if (fragment != null) {
                            activity.supportFragmentManager.beginTransaction().remove(fragment).commit()
                        }

                        // fragment was looked up before the removal, so the update request and the
                        // switch to the default page happen only when the welcome screen was
                        // showing.
                        if (fragment != null) {
                            activity.viewModel.programUpdater.updateRequests.trySend(
                                ToggleAction(false, false, null)
                            )
                            activity.navigationView?.setSelectedItemId(
                                getDefaultPageId(activity)
                            )
                        }
                    }
                }
            }
        }
    }
}
