/*
 * Runs many small coroutine actions through one SuspendLambda subclass: the integer kind picks a
 * branch of invokeSuspend, and the instance and value fields carry that branch's two inputs. A
 * caller builds one with a constructor, then invoke calls create to make a fresh copy bound to the
 * given argument and completion, and runs invokeSuspend on that copy at once with a success Unit
 * result. Most branches cast their inputs, update LiveData, views, fragments or a SettingsStore,
 * and return Unit without suspending. Kind 19 instead runs a suspend block and blocks the calling
 * thread until it has a result. Kinds without a branch of their own, such as 18 and 20, fall
 * through to the last branch, which copies typed JSON fields into a SettingsStore.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.channels

import android.view.View
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import channels.ui.ChannelsLayoutUpdater
import com.google.api.services.drive.Drive
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import com.zalnotix.tvguide.bookmarks.pages.AllWeekViewPager
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import app.model.ChannelDetailEntry
import app.model.FilterEntity
import app.details.ChannelTaskLambda
import app.main.ChannelActions
import app.details.ProgramDetailFragment
import app.tags.TagEditorViewModel
import app.filter.FilterViewModel
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.completeWith
import app.program.Channel
import app.program.ChannelProgram
import app.program.ChannelRef
import obvirel.TVGuide.R
import org.json.JSONObject
import app.bookmarks.ui.AllWeekPageFragment
import preferences.PreferenceKey
import app.programs.BaseProgramsFragment
import app.programs.ProgramsUpdate
import settings.SettingsStore
import app.ui.BackupViewModel
import app.ui.StatusViewModel
import app.ui.SubscriptionFragment
import app.ui.WelcomeFragment
import setup.WelcomeRetryListener
import channels.ui.launchAction
import androidx.lifecycle.viewModelScope
import app.permission.AppUtils

/**
 * One suspend lambda class that serves many small coroutine actions; [kind] selects the action.
 */
class ActionSuspendLambda : SuspendLambda, Function2<Any?, Continuation<Any?>, Any?> {
    /**
     * Chooses the branch in invokeSuspend. Kinds 0 to 17 and 19 each have their own branch, and
     * any other value runs the final settings-copy branch.
     */
    val kind: Int
    /**
     * First input of the action, cast by each branch to what it needs. For kind 19 it holds the
     * suspend block to run.
     */
    val instance: Any?
    var value: Any? = null

    /**
     * Leaves value null. For the kinds that create copies this way, create fills value in
     * afterwards from its argument.
     */
    constructor(instance: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.instance = instance
    }

    /**
     * Fixes value at construction. create uses this form for the kinds whose input does not come
     * from the invoke argument.
     */
    constructor(value: Any?, instance: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.value = value
        this.instance = instance
    }

    /**
     * Always sets kind 19 and keeps the block in instance. The result is then read as a suspend
     * CoroutineScope receiver block.
     */
    constructor(block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) : super(2, completion) {
        this.kind = 19
        this.instance = block
    }

    /**
     * Kinds 0, 1, 2, 4, 5, 6, 7, 8, 11, 13, 16, 17 and 20 copy this.value and ignore the argument.
     * Kinds 3, 9, 10, 12, 14, 15, 18 and 19 store the argument as the copy's value. Any other kind
     * becomes kind 21 with the argument as value, so that it reaches the else branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val action = when (kind) {
            0, 1, 2, 4, 5, 6, 7, 8, 11, 13, 16, 17, 20 -> ActionSuspendLambda(this.value, instance, continuation, kind)
            3, 9, 10, 12, 14, 15, 18 -> {
                val lambda = ActionSuspendLambda(instance, continuation, kind)
                lambda.value = value
                lambda
            }
            19 -> {
                val lambda = ActionSuspendLambda(instance as Function2<Any?, Any?, Any?>, continuation)
                lambda.value = value
                lambda
            }
            else -> {
                val lambda = ActionSuspendLambda(instance, continuation, 21)
                lambda.value = value
                lambda
            }
        }
        return action as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? {
        // Each call works on a new copy, so this instance's fields are never changed by invoking
        // it.
        val action = create(p1, p2) as ActionSuspendLambda
        // Only kinds 18 and 19 hand back the branch's return value. For kind 19 that is the
        // block's result.
        if (kind == 18 || kind == 19) {
            return action.invokeSuspend(Result.success(Unit))
        }
        // The branch runs to the end before returning, and its result is replaced by Unit.
        action.invokeSuspend(Result.success(Unit))
        return Unit
    }

    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                // Hands the channel to the view model's launchAction, wrapped as ChannelActions
                // with code 1.
                val channelRef = instance as ChannelRef
                (value as MainViewModel).launchAction(ChannelActions(1, channelRef))
                return Unit
            }
            // Kinds 1 and 2 are a pair: value is the LiveData and instance the observer. An
            // observer added forever stays until kind 2 removes it.
            1 -> {
                (value as androidx.lifecycle.LiveData<Any?>).observeForever(instance as androidx.lifecycle.Observer<Any?>)
                return Unit
            }
            2 -> {
                (value as androidx.lifecycle.LiveData<Any?>).removeObserver(instance as androidx.lifecycle.Observer<Any?>)
                return Unit
            }
            3 -> {
                val value = this.value as CoroutineScope
                val instance = this.instance as androidx.lifecycle.LifecycleCoroutineScopeImpl
                val lifecycle = instance.lifecycle
                // DESTROYED is the only state below INITIALIZED. A live lifecycle gets the scope
                // added as its observer, while a destroyed one instead has the job in value's
                // context cancelled. If that context has no Job, nothing happens.
                if (lifecycle.currentState >= androidx.lifecycle.Lifecycle.State.INITIALIZED) {
                    lifecycle.addObserver(instance)
                } else {
                    val job = value.coroutineContext[Job]
                    job?.cancel(null)
                }
                return Unit
            }
            4 -> {
                val programDetailFragment = this.value as ProgramDetailFragment
                // Reads the third view model and the first view model's userData from the
                // fragment. The task then runs on Dispatchers.IO in the third view model's scope.
                val value = programDetailFragment.viewModel3
                val userData = programDetailFragment.requireViewModel().userData
                val query = instance as String
                value.viewModelScope.launch(
                    Dispatchers.IO,
                    block = ChannelTaskLambda(userData, query, value, null, 2) as suspend CoroutineScope.() -> Unit
                )
                return Unit
            }
            5 -> {
                val filterViewModel = this.value as FilterViewModel
                // Passes the filter entity to the application's calendarSyncManager.
                filterViewModel.getApplication<TVGuideApplication>().calendarSyncManager.updateFilter(instance as FilterEntity)
                return Unit
            }
            6 -> {
                (value as BackupViewModel).loadBackupDates(instance as Drive)
                return Unit
            }
            7 -> {
                val statusViewModel = this.value as StatusViewModel
                val text = this.instance as String
                // The Calendar offset in milliseconds becomes whole hours minus 3, with integer
                // division truncating toward zero. For example, UTC+5 gives 18000000 / 3600000 - 3
                // = 2, and UTC+3 gives 0, which skips the regional step below.
                val rawOffset = Calendar.getInstance().timeZone.rawOffset / 3600000 - 3
                // Runs the query with ChannelQueries(16) synchronously on the calling thread and
                // casts its result to a list of ChannelDetailEntry.
                val channelDetailEntries = androidx.room.util.performBlocking(
                    statusViewModel.getApplication<TVGuideApplication>().calendarSyncManager.userDataDao.database, true, false, ChannelQueries(16)
                ) as List<*>
                val outerChannels = ArrayList<Channel>()
                // A non-empty text keeps only entries whose name starts with it, compared
                // case-sensitively. Entries with a null name are dropped. An empty text keeps
                // every entry.
                if (text.length > 0) {
                    val filteredEntries = channelDetailEntries.filter { (it as ChannelDetailEntry).name?.startsWith(text, false) ?: false }
                    val matchingChannels = filteredEntries.map { Channel((it as ChannelDetailEntry), text) }
                    outerChannels.addAll(matchingChannels)
                } else {
                    val allChannels = channelDetailEntries.map { Channel((it as ChannelDetailEntry), text) }
                    outerChannels.addAll(allChannels)
                }
                // Runs only when the offset is non-zero and text is non-empty. An entry whose
                // space-separated offsets include the offset as a string, say "2", may replace its
                // base channel.
                if (rawOffset != 0 && text.length > 0) {
                    // Entries listing the device's offset replace the channel they stand in for
                    val regionalMatches = channelDetailEntries.filter {
                        (it as ChannelDetailEntry).timeZoneOffsets?.split(" ")?.contains(rawOffset.toString()) ?: false
                    }
                    for (regionalEntry in regionalMatches) {
                        val existingChannel = outerChannels.find { it.id == (regionalEntry as ChannelDetailEntry).id }
                        val baseChannelId = (regionalEntry as ChannelDetailEntry).baseChannelId
                        // An entry is skipped if a channel with its own id is already listed or if
                        // it has no base id. Otherwise it takes the base channel's index and
                        // order, so the list keeps its length and numbering.
                        if (existingChannel == null && baseChannelId != null) {
                            val outerChannelIndex = outerChannels.indexOfFirst { baseChannelId == it.id }
                            if (outerChannelIndex != -1) {
                                val channel = Channel(regionalEntry, text)
                                channel.order = outerChannels[outerChannelIndex].order
                                outerChannels[outerChannelIndex] = channel
                            }
                        }
                    }
                }
                // With a search text, every listed channel is marked selected, including
                // substituted regional ones.
                if (text.length > 0) {
                    for (item in outerChannels) {
                        item.isSelected = true
                    }
                }
                // postValue hands the list to the main thread, so observers see it later rather
                // than during this call.
                statusViewModel.channelsData.postValue(outerChannels)
                return Unit
            }
            8 -> {
                val channel = this.instance as Channel
                val channelsData = (value as StatusViewModel).channelsData
                val channelsList = channelsData.value as ArrayList<Channel>?
                if (channelsList != null) {
                    // indexOf finds the channel by equals. A null list or a channel that is not in
                    // the list leaves the LiveData untouched.
                    val index = channelsList.indexOf(channel)
                    if (index != -1) {
                        val existingChannel = channelsList[index]
                        // Builds a new Channel from id and name only and copies order. Any other
                        // fields of the old channel are not carried over.
                        val newChannel = Channel(existingChannel.id, existingChannel.name)
                        newChannel.order = existingChannel.order
                        newChannel.isSelected = !existingChannel.isSelected
                        channelsList[index] = newChannel
                        // Sets the same list instance back, which notifies observers again.
                        // setValue has to be called on the main thread.
                        channelsData.value = channelsList
                    }
                }
                return Unit
            }
            9 -> {
                // value is the list of products from create's argument. The fragment shows them.
                val subscriptions = value as List<app.premium.BillingProduct>
                (instance as SubscriptionFragment).showSubscriptions(subscriptions)
                return Unit
            }
            10 -> {
                val certificateAllowlists = this.value
                val welcomeFragment = this.instance as WelcomeFragment
                val continueButton = welcomeFragment.continueButton
                // Only DownloadCompleted enables both buttons.
                val isAllowed = certificateAllowlists is DownloadCompleted
                continueButton.isEnabled = isAllowed
                val backupButton = welcomeFragment.backupButton
                backupButton.isEnabled = isAllowed
                if (isAllowed) {
                    val statusTextView = welcomeFragment.statusTextView
                    statusTextView.setOnClickListener(null)
                    // Clearing the listener stops a retry tap from firing once loading has
                    // finished.
                    statusTextView.visibility = View.INVISIBLE
                } else if (certificateAllowlists is SyncStarted) {
                    val statusTextView = welcomeFragment.statusTextView
                    statusTextView.setText(R.string.loading_channels)
                    statusTextView.setOnClickListener(null)
                    statusTextView.visibility = View.VISIBLE
                } else {
                    // Only SealedEventB gets the error text and a retry listener. Any other
                    // state throws NoWhenBranchMatchedException.
                    if (certificateAllowlists !is SealedEventB) {
                        throw NoWhenBranchMatchedException()
                    }
                    val statusTextView = welcomeFragment.statusTextView
                    statusTextView.setText(R.string.error_occurred)
                    // The retry listener gets the fragment and code 2.
                    statusTextView.setOnClickListener(WelcomeRetryListener(welcomeFragment, 2))
                    statusTextView.visibility = View.VISIBLE
                }
                return Unit
            }
            11 -> {
                val selectedIds = (instance as TagEditorViewModel).channelIdsLiveData
                val selectedChannel = value as Channel
                // The channel's current flag decides the direction. A selected channel has every
                // copy of its id removed, and an unselected one has its id appended.
                val isSelected = selectedChannel.isSelected
                val channelId = selectedChannel.id
                if (isSelected) {
                    val currentIds = selectedIds.value as List<String>?
                    val filteredIds = currentIds?.filterNot { it == channelId }
                    selectedIds.value = filteredIds
                } else {
                    // Copies the current ids, or an empty list, so the list object held in the
                    // LiveData is not the one being changed.
                    val newList = ArrayList<String>((selectedIds.value as List<String>?) ?: emptyList())
                    newList.add(channelId)
                    selectedIds.value = newList
                }
                return Unit
            }
            12 -> {
                val settingsStore = this.value as SettingsStore
                // Stores the id string from create's argument and then sets the afteraddchannels
                // flag.
                settingsStore.put(PreferenceKey.text("last_channels_set_uuid"), instance as String)
                settingsStore.put(PreferenceKey.bool("afteraddchannels"), true)
                return Unit
            }
            13 -> {
                val programsFragment = this.value as BaseProgramsFragment
                // Clearing needToScroll first makes the scroll happen at most once until something
                // sets the flag again.
                if (programsFragment.needToScroll) {
                    programsFragment.needToScroll = false
                    val position = (instance as ProgramsUpdate).date
                    if (position != null) {
                        // Scrolls to the date minus 2, never below 0. For example, a date of 5
                        // goes to position 3, and a date of 1 goes to position 0.
                        val scrollPosition = Math.max(0, position.toInt() - 2)
                        val layoutManager = programsFragment.layoutManager
                        layoutManager.scrollToPositionWithOffset(scrollPosition, 0)
                    }
                }
                return Unit
            }
            14 -> {
                val pair = this.value as Pair<*, *>
                val channelsFragment = instance as Channels
                val query = pair.first as String
                val showHidden = pair.second as Boolean
                // Only a change in the query or the hidden flag stores the new values and posts a
                // relayout to the view. If the view is null, nothing is posted.
                if (query != channelsFragment.searchQuery || showHidden != channelsFragment.showHidden) {
                    channelsFragment.searchQuery = query
                    channelsFragment.showHidden = showHidden
                    val view = channelsFragment.view
                    view?.post(ChannelsLayoutUpdater(channelsFragment, 0))
                }
                return Unit
            }
            15 -> {
                val allWeekPageFragment = instance as AllWeekPageFragment
                val channelProgram = this.value as ChannelProgram?
                if (channelProgram != null) {
                    allWeekPageFragment.selectedPage = channelProgram
                    allWeekPageFragment.getViewModel().select(channelProgram)
                } else {
                    val selectedPage = allWeekPageFragment.findSelectedPage()
                    allWeekPageFragment.selectedPage = selectedPage
                    allWeekPageFragment.getViewModel().select(selectedPage)
                }
                val fragment = allWeekPageFragment.getParentFragment()
                if (fragment is AllWeekViewPager) {
                    val viewPager = fragment.viewPager
                    val currentItem = viewPager.getCurrentItem()
                    val curPosition = allWeekPageFragment.readPosition()
                    val curPositionInt = curPosition?.toInt()
                    // Inside an AllWeekViewPager, the branch only scrolls when this page is the
                    // pager's current item. A null position never equals currentItem, so it
                    // returns without scrolling.
                    if (curPositionInt != currentItem) {
                        return Unit
                    }
                }
                // Scrolls with isSmooth set to true in the options map.
                allWeekPageFragment.scrollToSelectedPage(mapOf<Any?, Any>("isSmooth" to true))
                return Unit
            }
            16 -> {
                val context = this.value as Context
                // Shows the message in instance as a short toast.
                Toast.makeText(context, instance as String, Toast.LENGTH_SHORT).show()
                return Unit
            }
            17 -> {
                val imageViewAsyncWeakRef = this.value as WeakReference<*>
                // The image view is held weakly. If it has been collected, get() returns null and
                // the bitmap is dropped.
                val imageViewAsync = imageViewAsyncWeakRef.get() as ImageViewAsync?
                imageViewAsync?.setImageBitmap(instance as Bitmap?)
                return Unit
            }
            19 -> {
                val coroutineScope = this.value as CoroutineScope
                // The scope's context must contain a ContinuationInterceptor. Without one, the !!
                // throws NullPointerException.
                val interceptor = coroutineScope.coroutineContext[ContinuationInterceptor]!!
                val deferred = CompletableDeferred<Any?>()
                // UNDISPATCHED starts the block on the current thread until its first suspension.
                // runCatching stores either its value or its exception in the deferred.
                GlobalScope.launch(
                    interceptor,
                    CoroutineStart.UNDISPATCHED,
                    { deferred.completeWith(runCatching { (instance as suspend CoroutineScope.() -> Any?)(this) }) }
                )
                // Block the calling thread until the block's result is available
                while (!deferred.isCompleted) {
                    try {
                        // runBlocking on the same interceptor waits for the deferred and returns
                        // its value, or rethrows the block's exception. An interrupt while waiting
                        // restarts the wait instead of ending it.
                        return runBlocking(
                            interceptor,
                            { deferred.await() }
                        )
                    } catch (exception: InterruptedException) {
                        continue
                    }
                }
                // Reached only when the block had already completed before the loop. getCompleted
                // returns its value or rethrows its exception.
                return deferred.getCompleted()
            }
            else -> {
                val snapshot = this.value as SettingsStore
                val json = instance as JSONObject
                // opt gives null for a missing key. Each key below is written only when its JSON
                // value has the expected type, and any other value leaves the stored setting as it
                // was.
                val nowLimitRaw = json.opt("now_progs_limit")
                val nowLimitValue = if (nowLimitRaw is String) nowLimitRaw else null
                if (nowLimitValue != null) {
                    snapshot.put(PreferenceKey.text("now_progs_limit"), nowLimitValue)
                }
                val tddndhrRaw = json.opt("tddndhr")
                val tddndhrValue = if (tddndhrRaw is String) tddndhrRaw else null
                if (tddndhrValue != null) {
                    snapshot.put(PreferenceKey.text("tddndhr"), tddndhrValue)
                }
                val channelsPageRaw = json.opt("channels_page")
                val channelsPageValue = if (channelsPageRaw is String) channelsPageRaw else null
                if (channelsPageValue != null) {
                    snapshot.put(PreferenceKey.text("channels_page"), channelsPageValue)
                }
                val cnlhdnmrRaw = json.opt("cnlhdnmr")
                val cnlhdnmrValue = if (cnlhdnmrRaw is Boolean) cnlhdnmrRaw else null
                if (cnlhdnmrValue != null) {
                    snapshot.put(PreferenceKey.bool("cnlhdnmr"), cnlhdnmrValue)
                }
                val categoryTypeRaw = json.opt("category_type")
                val categoryTypeValue = if (categoryTypeRaw is String) categoryTypeRaw else null
                if (categoryTypeValue != null) {
                    snapshot.put(PreferenceKey.text("category_type"), categoryTypeValue)
                }
                val wideProgressRaw = json.opt("is_wide_progress")
                val wideProgressValue = if (wideProgressRaw is Boolean) wideProgressRaw else null
                if (wideProgressValue != null) {
                    snapshot.put(PreferenceKey.bool("is_wide_progress"), wideProgressValue)
                }
                val sectionColorRaw = json.opt("section_divider_color_type")
                val sectionColorValue = if (sectionColorRaw is String) sectionColorRaw else null
                if (sectionColorValue != null) {
                    snapshot.put(PreferenceKey.text("section_divider_color_type"), sectionColorValue)
                }
                val sectionTextRaw = json.opt("section_divider_text")
                // Only Int instances are copied for the integer keys. A Long, a Double or a
                // numeric string is skipped.
                val sectionTextValue = if (sectionTextRaw is Int) sectionTextRaw else null
                if (sectionTextValue != null) {
                    snapshot.put(PreferenceKey.int("section_divider_text"), sectionTextValue)
                }
                val sectionDivideRaw = json.opt("is_section_divide")
                val sectionDivideValue = if (sectionDivideRaw is Boolean) sectionDivideRaw else null
                if (sectionDivideValue != null) {
                    snapshot.put(PreferenceKey.bool("is_section_divide"), sectionDivideValue)
                }
                val rowDivideRaw = json.opt("is_row_divide")
                val rowDivideValue = if (rowDivideRaw is Boolean) rowDivideRaw else null
                if (rowDivideValue != null) {
                    snapshot.put(PreferenceKey.bool("is_row_divide"), rowDivideValue)
                }
                val liveRedRaw = json.opt("is_live_red")
                val liveRedValue = if (liveRedRaw is Boolean) liveRedRaw else null
                if (liveRedValue != null) {
                    snapshot.put(PreferenceKey.bool("is_live_red"), liveRedValue)
                }
                val cwTtRaw = json.opt("cw_tt")
                val cwTtValue = if (cwTtRaw is Int) cwTtRaw else null
                if (cwTtValue != null) {
                    snapshot.put(PreferenceKey.int("cw_tt"), cwTtValue)
                }
                val cwTbRaw = json.opt("cw_tb")
                val cwTbValue = if (cwTbRaw is Int) cwTbRaw else null
                if (cwTbValue != null) {
                    snapshot.put(PreferenceKey.int("cw_tb"), cwTbValue)
                }
                val cwDtRaw = json.opt("cw_dt")
                val cwDtValue = if (cwDtRaw is Int) cwDtRaw else null
                if (cwDtValue != null) {
                    snapshot.put(PreferenceKey.int("cw_dt"), cwDtValue)
                }
                val cwDbRaw = json.opt("cw_db")
                val cwDbValue = if (cwDbRaw is Int) cwDbRaw else null
                if (cwDbValue != null) {
                    snapshot.put(PreferenceKey.int("cw_db"), cwDbValue)
                }
                val cwCtRaw = json.opt("cw_ct")
                val cwCtValue = if (cwCtRaw is Int) cwCtRaw else null
                if (cwCtValue != null) {
                    snapshot.put(PreferenceKey.int("cw_ct"), cwCtValue)
                }
                val cwPtRaw = json.opt("cw_pt")
                val cwPtValue = if (cwPtRaw is Int) cwPtRaw else null
                if (cwPtValue != null) {
                    snapshot.put(PreferenceKey.int("cw_pt"), cwPtValue)
                }
                val cwPbRaw = json.opt("cw_pb")
                val cwPbValue = if (cwPbRaw is Int) cwPbRaw else null
                if (cwPbValue != null) {
                    snapshot.put(PreferenceKey.int("cw_pb"), cwPbValue)
                }
                val sladlyrsvlRaw = json.opt("sladlyrsvl")
                val sladlyrsvlValue = if (sladlyrsvlRaw is Int) sladlyrsvlRaw else null
                if (sladlyrsvlValue != null) {
                    snapshot.put(PreferenceKey.int("sladlyrsvl"), sladlyrsvlValue)
                }
                // This key is read last, but each key is written independently, so the order of
                // the keys does not matter.
                val finalKeyRaw = json.opt("prarcds")
                val finalKeyValue = if (finalKeyRaw is Int) finalKeyRaw else null
                if (finalKeyValue != null) {
                    snapshot.put(PreferenceKey.int("prarcds"), finalKeyValue)
                }
                return Unit
            }
        }
    }
}

// Names the kinds above read, joined to the members that hold them.

/** Writes [value] under [key] in a settings edit. */
private fun <T> SettingsStore.put(key: androidx.datastore.preferences.core.Preferences.Key<T>, value: T) = set(key, value)

/** A channel's selection in a channel list (the flag the new-set screen counts, Channel.hidden). */
private var Channel.isSelected: Boolean
    get() = hidden
    set(value) {
        // Selection is stored in the channel's hidden field, so marking a channel selected sets
        // hidden to true.
        hidden = value
    }

/** A channel's place in a list, its number there. */
private var Channel.order: Int?
    get() = number
    set(value) {
        // The order is stored in the channel's number field. A null order clears it.
        number = value
    }

/** The UTC offsets (whole hours minus 3, space-separated) a regional catalogue entry is for. */
private val ChannelDetailEntry.timeZoneOffsets: String? get() = timezones

/** The channel a regional catalogue entry stands in for. */
private val ChannelDetailEntry.baseChannelId: String? get() = origId
