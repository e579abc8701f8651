package app.channels;

import android.content.Context;

import androidx.preference.Preference;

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

/**
 * One coroutine body class serving several screens; taskId picks which body runs and what type
 * target must have.
 */
public final class TaskLambda extends ga.i implements oa.p_2 {

    public final int taskId;

    /**
     * Cast to the type that matches taskId. A mismatched pair fails with ClassCastException when
     * create runs.
     */
    public final Object target;

    public TaskLambda(Object target, ea.c_2 continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public ea.c_2 create(Object value, ea.c_2 continuation) {
        // Any id outside 0 to 8 falls to the last branch and becomes id 9, so target must then be
        // a Channels.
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
        // Every branch does the same thing: build a fresh instance bound to the given
        // continuation, then run its body.
        switch (taskId) {
            
            case 0: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            case 1: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            case 2: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            case 3: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            case 4: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            case 5: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            case 6: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            case 7: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            case 8: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
            default: return ((TaskLambda) create(scope, (ea.c_2) continuation)).invokeSuspend(aa.y_2.a);
        }
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (taskId) {
            
            case 0: {
                aa.a_2.f(result);
                CalendarSyncManager manager = ((MainViewModel) target).database;
                ChannelStore store = manager.userDataDao;
                t1.x_2 db = store.database;
                // A write pass (false, true), unlike the reads in this file, which pass (true,
                // false).
                a.a_2.B(db, false, true, new ChannelQueries(20));
                return aa.y_2.a;
            }
                

            case 1: {
                aa.a_2.f(result);
                // Three preset filters with ids 1, 2 and 3. Each repeats one start and end hour
                // pair seven times: 8 to 12, 12 to 18, and 18 to 23.
                FilterEntity entity1 = new FilterEntity(1, "Утром", 8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12);
                FilterEntity entity2 = new FilterEntity(2, "Днём", 12, 18, 12, 18, 12, 18, 12, 18, 12, 18, 12, 18, 12, 18);
                FilterEntity entity3 = new FilterEntity(3, "Вечером", 18, 23, 18, 23, 18, 23, 18, 23, 18, 23, 18, 23, 18, 23);
                BaseFilterViewModel base = (BaseFilterViewModel) target;
                TVGuideApplication app = (TVGuideApplication) (base).h();
                CalendarSyncManager manager = app.getSettingsStore();
                // Written in id order, one call per preset.
                manager.updateFilter(entity1);
                manager.updateFilter(entity2);
                manager.updateFilter(entity3);
                return aa.y_2.a;
            }
                

            case 2: {
                aa.a_2.f(result);
                StatusViewModel viewModel = (StatusViewModel) target;
                TVGuideApplication app = (TVGuideApplication) (viewModel).h();
                CalendarSyncManager manager = app.getSettingsStore();
                ChannelStore store = manager.userDataDao;
                t1.x_2 db = store.database;
                // Read pass. The rows go straight to mutableStatus, so observers get whatever the
                // query returns, empty list included.
                List dbRecords = (List) a.a_2.B(db, true, false, new ChannelQueries(18));
                viewModel.mutableStatus.i(dbRecords);
                return aa.y_2.a;
            }
                

            case 3: {
                aa.a_2.f(result);
                StatusViewModel viewModel = ((ChannelSetAddFragment) target).getViewModel();
                j1.a_2 scope = androidx.lifecycle.b1_2.i(viewModel);
                hb.e_2 dispatcher = ab.j0_2.a;
                // Runs the id 2 body against this view model, so the status list reloads in the
                // view model's own scope rather than the fragment's.
                ab.y_2.s(scope, hb.d_2.d, null, new TaskLambda(viewModel, null,2), 2);
                return aa.y_2.a;
            }
                

            case 4: {
                aa.a_2.f(result);
                MainViewModel viewModel = (MainViewModel) ((WelcomeFragment) target).viewModelDelegate.getValue();
                viewModel.uiState.c(new WelcomeEvent());
                return aa.y_2.a;
            }
                

            case 5: {
                aa.a_2.f(result);
                BasePremiumViewModel basePremiumViewModel = (BasePremiumViewModel) target;
                long now = System.currentTimeMillis();
                // Throttle: 600000 ms is 10 minutes. The check is refreshed only when the last one
                // is at least that old, e.g. lastRefresh = now - 600000 passes.
                if (basePremiumViewModel.lastRefresh <= now - 600000L) {
                    // The timestamp is stored before the check, so a failing check still blocks
                    // retries for the next 10 minutes.
                    basePremiumViewModel.lastRefresh = now;
                    basePremiumViewModel.hasPremium();
                }
                return aa.y_2.a;
            }
                

            case 6: {
                aa.a_2.f(result);
                PremiumViewModel viewModel = (PremiumViewModel) target;
                // Read once here and passed in, so the launched job sees the value from launch
                // time.
                boolean isPremium = viewModel.hasPremium();
                j1.a_2 scope = androidx.lifecycle.b1_2.i(viewModel);
                hb.e_2 dispatcher = ab.j0_2.a;
                ab.y_2.s(scope, fb.o_2.a, null, new PremiumStatusJob(viewModel, isPremium, null), 2);
                return aa.y_2.a;
            }
                

            case 7: {
                aa.a_2.f(result);
                BaseProgramsFragment fragment = (BaseProgramsFragment) target;
                fragment.onPrepareLoad();
                return aa.y_2.a;
            }
                

            case 8: {
                aa.a_2.f(result);
                SettingsFragment fragment = (SettingsFragment) target;
                ImageCache cache = fragment.getMainViewModel().userPrefs;
                ab.v_2 cacheScope = cache.scope;
                hb.e_2 dispatcher = ab.j0_2.a;
                // The cleanup is launched in the cache's scope and not awaited; the rest of this
                // body continues at once.
                ab.y_2.s(cacheScope, hb.d_2.d, null, new CacheCleanupJob(cache, null,1), 2);
                Context ctx = fragment.Z();
                b4.c_2 apiAvailability = new b4.c_2();
                int playStatus = apiAvailability.b(ctx, b4.d_2.a);
                Preference pref = fragment.backupButton;
                if (pref != null) {
                    // The backup preference is shown only when the status code is exactly 0; any
                    // other code hides it.
                    boolean shouldShowPref = playStatus == 0;
                    // The follow-up calls run only when the flag actually changes, so repeated
                    // runs with the same status do nothing more.
                    if (pref.q != shouldShowPref) {
                        pref.q = shouldShowPref;
                        pref.l(pref.A());
                        pref.k();
                    }
                }
                return aa.y_2.a;
            }
                

            default: {
                aa.a_2.f(result);
                Channels channels = (Channels) target;
                channels.closeSearchIfExpanded();
                return aa.y_2.a;
            }
                
        }
    }
}
