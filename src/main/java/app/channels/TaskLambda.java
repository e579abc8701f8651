/*
 * Runs one of ten small coroutine bodies, picked by taskId, against the target object given to the
 * constructor. When invoked as a Function2, it first copies itself through create, which casts
 * target to the type that task needs, and then runs the copy's invokeSuspend. The bodies run
 * ChannelQueries on the ChannelStore's database through DBUtil.performBlocking, seed filter
 * entities, refresh premium state, launch follow-up jobs on other dispatchers, or call one method
 * on a fragment. Task 3 launches task 2, so a status refresh asked for by ChannelSetAddFragment
 * reads the database on Dispatchers.IO.
 */
package app.channels;

import android.content.Context;

import androidx.preference.Preference;
import androidx.room.util.DBUtil;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import com.zalnotix.tvguide.TVGuideApplication;
import com.zalnotix.tvguide.bookmarks.main.SettingsFragment;
import com.zalnotix.tvguide.bookmarks.main.channels.Channels;

import app.filter.BaseFilterViewModel;
import app.ui.ChannelSetAddFragment;
import app.ui.StatusViewModel;
import app.ui.WelcomeFragment;
import app.premium.BasePremiumViewModel;
import app.premium.PremiumStatusJob;
import app.premium.PremiumViewModel;
import app.programs.BaseProgramsFragment;
import app.imagecache.CacheCleanupJob;
import app.imagecache.ImageCache;
import app.model.FilterEntity;

import java.util.List;

public final class TaskLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    /**
     * Chooses the body in create, invoke and invokeSuspend; ids 0 to 8 each have their own case,
     * and any other value is handled as 9.
     */
    public final int taskId;

    /**
     * Typed as Object and cast per task; a target of the wrong type fails with ClassCastException
     * in create or invokeSuspend.
     */
    public final Object target;

    public TaskLambda(Object target, kotlin.coroutines.Continuation continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // Each copy keeps target and taskId but binds the new continuation, and value is ignored.
        // The default branch rebuilds with id 9, so an instance made with id 12 yields a copy with
        // id 9 that runs the Channels body.
        switch (taskId) {
            
            case 0: return new TaskLambda((MainViewModel) target, continuation, 0);
            case 1: return new TaskLambda((BaseFilterViewModel) target, continuation, 1);
            case 2: return new TaskLambda((StatusViewModel) target, continuation, 2);
            case 3: return new TaskLambda((ChannelSetAddFragment) target, continuation, 3);
            case 4: return new TaskLambda((WelcomeFragment) target, continuation, 4);
            case 5: return new TaskLambda((BasePremiumViewModel) target, continuation, 5);
            case 6: return new TaskLambda((PremiumViewModel) target, continuation, 6);
            case 7: return new TaskLambda((BaseProgramsFragment) target, continuation, 7);
            case 8: return new TaskLambda((SettingsFragment) target, continuation, 8);
            default: return new TaskLambda((Channels) target, continuation, 9);
        }
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        // Every branch does the same thing: make a fresh copy for this continuation, then start it
        // with kotlin.Unit.INSTANCE as its first result.
        switch (taskId) {
            
            case 0: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 1: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 2: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 3: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 4: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 5: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 6: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 7: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 8: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            default: return ((TaskLambda) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (taskId) {
            
            case 0: {
                // Rethrows if result holds a failure, before any work is done; each case begins
                // this way.
                kotlin.ResultKt.throwOnFailure(result);
                CalendarSyncManager manager = ((MainViewModel) target).getDatabase();
                ChannelStore store = manager.getUserDataDao();
                androidx.room.RoomDatabase db = store.database;
                // ChannelQueries(20) runs as a write inside a transaction on the same database
                // that ChannelStore uses; nothing is returned to the caller.
                DBUtil.performBlocking(db, false, true, new ChannelQueries(20));
                return kotlin.Unit.INSTANCE;
            }
                

            case 1: {
                kotlin.ResultKt.throwOnFailure(result);
                // Each entity repeats one pair of ints seven times: 8 and 12 here, then 12 and 18,
                // then 18 and 23, with ids 1, 2 and 3.
                FilterEntity entity1 = new FilterEntity(1, "Утром", 8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12);
                FilterEntity entity2 = new FilterEntity(2, "Днём", 12, 18, 12, 18, 12, 18, 12, 18, 12, 18, 12, 18, 12, 18);
                FilterEntity entity3 = new FilterEntity(3, "Вечером", 18, 23, 18, 23, 18, 23, 18, 23, 18, 23, 18, 23, 18, 23);
                BaseFilterViewModel base = (BaseFilterViewModel) target;
                TVGuideApplication app = (TVGuideApplication) (base).getApplication();
                CalendarSyncManager manager = app.getSettingsStore();
                // Passed in id order, 1 then 2 then 3, each as a separate updateFilter call.
                manager.updateFilter(entity1);
                manager.updateFilter(entity2);
                manager.updateFilter(entity3);
                return kotlin.Unit.INSTANCE;
            }
                

            case 2: {
                kotlin.ResultKt.throwOnFailure(result);
                StatusViewModel viewModel = (StatusViewModel) target;
                TVGuideApplication app = (TVGuideApplication) (viewModel).getApplication();
                CalendarSyncManager manager = app.getSettingsStore();
                ChannelStore store = manager.getUserDataDao();
                androidx.room.RoomDatabase db = store.database;
                // Case 3 launches this body on Dispatchers.IO, so the list read here is handed
                // over with postValue from that worker thread.
                List dbRecords = (List) DBUtil.performBlocking(db, true, false, new ChannelQueries(18));
                viewModel.getMutableStatus().postValue(dbRecords);
                return kotlin.Unit.INSTANCE;
            }
                

            case 3: {
                kotlin.ResultKt.throwOnFailure(result);
                StatusViewModel viewModel = ((ChannelSetAddFragment) target).getStatusViewModel();
                CoroutineScope scope = androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel);
                kotlinx.coroutines.CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                // Launched in the status view model's scope rather than the fragment's; this body
                // returns at once without waiting for the query.
                BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new TaskLambda(viewModel, null,2));
                return kotlin.Unit.INSTANCE;
            }
                

            case 4: {
                kotlin.ResultKt.throwOnFailure(result);
                MainViewModel viewModel = ((WelcomeFragment) target).getViewModel();
                // Passes false as the first-launch flag for the fragment's MainViewModel.
                app.ui.WelcomeStateKt.setFirstLaunch(viewModel, false);
                return kotlin.Unit.INSTANCE;
            }
                

            case 5: {
                kotlin.ResultKt.throwOnFailure(result);
                BasePremiumViewModel basePremiumViewModel = (BasePremiumViewModel) target;
                long now = System.currentTimeMillis();
                // Throttles to one refresh per 600000 ms. With lastRefresh at 1000000, a call at
                // 1500000 compares against 900000 and skips. A call at 1600000 compares against
                // 1000000 and refreshes.
                if (basePremiumViewModel.lastRefresh <= now - 600000L) {
                    // The time is stamped before hasPremium runs, so if that call throws, the next
                    // attempt still waits out the full interval.
                    basePremiumViewModel.lastRefresh = now;
                    basePremiumViewModel.hasPremium();
                }
                return kotlin.Unit.INSTANCE;
            }
                

            case 6: {
                kotlin.ResultKt.throwOnFailure(result);
                PremiumViewModel viewModel = (PremiumViewModel) target;
                // Evaluated here, on the thread running this body, and captured; the job launched
                // on Dispatchers.getMain() sees this value even if premium state changes later.
                boolean isPremium = viewModel.hasPremium();
                CoroutineScope scope = androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel);
                kotlinx.coroutines.CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, c) -> new PremiumStatusJob(viewModel, isPremium).run(c));
                return kotlin.Unit.INSTANCE;
            }
                

            case 7: {
                kotlin.ResultKt.throwOnFailure(result);
                BaseProgramsFragment fragment = (BaseProgramsFragment) target;
                fragment.onPrepareLoad();
                return kotlin.Unit.INSTANCE;
            }
                

            case 8: {
                kotlin.ResultKt.throwOnFailure(result);
                SettingsFragment fragment = (SettingsFragment) target;
                ImageCache cache = fragment.getMainViewModel().getUserPrefs();
                CoroutineScope cacheScope = cache.getScope();
                kotlinx.coroutines.CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                // The cleanup runs in the cache's own scope on IO, while the rest of this body
                // carries on immediately without waiting for it.
                BuildersKt.launch(cacheScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new CacheCleanupJob(cache, 1).run(c));
                // requireContext throws IllegalStateException if the fragment is not attached,
                // which ends this body after the cleanup job has already been launched.
                Context ctx = fragment.requireContext();
                GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();
                int playStatus = apiAvailability.isGooglePlayServicesAvailable(ctx, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                Preference pref = fragment.backupButton;
                if (pref != null) {
                    // Status 0 is ConnectionResult.SUCCESS, so the backup preference is enabled
                    // only when Play services are usable; if backupButton is null, the status is
                    // computed but not used.
                    boolean shouldShowPref = playStatus == 0;
                    pref.setEnabled(shouldShowPref);
                }
                return kotlin.Unit.INSTANCE;
            }
                

            default: {
                kotlin.ResultKt.throwOnFailure(result);
                Channels channels = (Channels) target;
                // This is also the path for any unmatched taskId once create has turned it into 9.
                channels.closeSearchIfExpanded();
                return kotlin.Unit.INSTANCE;
            }
                
        }
    }
}
