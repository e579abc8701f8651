/*
 * Acts as a zero-argument function whose behavior is picked by kind. Each branch casts captured to
 * the type that kind expects, so a mismatched value fails with a ClassCastException at the cast. A
 * branch then either builds and returns an object, runs a side effect and returns Unit, or returns
 * a computed value. The kinds cover wrapping databases, opening a SQLite helper, setting up a
 * NavController from saved fragment state, toggling list screens, sending reorder events and
 * cancelling scheduled jobs. Any kind not listed returns captured unchanged.
 */
package app.channels

import android.app.job.JobScheduler
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.os.Bundle

import androidx.navigation.fragment.NavHostFragment

import b8.OrderChanges

import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.bookmarks.SearchPrograms
import com.zalnotix.tvguide.bookmarks.main.Search
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import com.zalnotix.tvguide.legacy.rdb.Database_Impl
import com.zalnotix.tvguide.viewmodels.ProgramDatabase_Impl
import com.zalnotix.tvguide.viewmodels.SupportDatabase_Impl
import com.zalnotix.tvguide.viewmodels.UserDataDatabase_Impl

import java.io.File
import java.util.concurrent.Callable

import obvirel.TVGuide.R

import app.programs.ProgramsListFragment

import channels.ui.QueryLambda
import channels.ui.SetsOrderFragment

import app.tagged.LegacyDao
import app.tagged.RefHolder

class DispatchLambda(

    val kind: Int,

    val captured: Any?

) : () -> Any? {

    /**
     * Dispatch depends on kind alone, and invoke can run more than once. Kinds 0, 1, 2, 10 and 28
     * construct a new object on every call and never reuse an earlier one.
     */
    override fun invoke(): Any? = when (kind) {

        0 -> { ProgramDao(captured as ProgramDatabase_Impl) }

        1 -> { CacheHolder(captured as SupportDatabase_Impl) }

        2 -> { ChannelStore(captured as UserDataDatabase_Impl) }

        3 -> {
            (captured as androidx.lifecycle.h_2).m = null
            Unit
        }

        4 -> { androidx.lifecycle.b1_2.h(captured as androidx.lifecycle.p1_2) }

        // Kinds 5 and 6 return a fresh iterator on each call, so every caller walks the captured
        // array or iterable from its start.
        5 -> { (captured as Array<*>).iterator() }

        6 -> { (captured as Iterable<*>).iterator() }

        7 -> {
            val helper = captured as d2.h_2
            val name = helper.c

            // Databases flagged for the no-backup directory are opened by absolute path there
            val openHelper: SQLiteOpenHelper = if (name != null && helper.e) {
                val file = File(helper.b.noBackupFilesDir, name)
                d2.g(helper.b, file.absolutePath, RefHolder(11), helper.d, helper.f)
            } else {
                // Otherwise the name is passed unchanged, including a null name, and the no-backup
                // flag has no effect.
                d2.g(helper.b, helper.c, RefHolder(11), helper.d, helper.f)
            }

            // Write-ahead logging is applied after construction on whichever path was taken, and
            // the helper itself is the result.
            openHelper.setWriteAheadLoggingEnabled(helper.h)

            openHelper
        }

        8 -> {
            val serializer = captured as jb.d_2

            val descriptor = androidx.appcompat.app.a_2.b(
                "kotlinx.serialization.Polymorphic",
                lb.c_2.c, emptyArray<lb.g>(), BuilderLambda(14, serializer)
            )

            lb.b_2(descriptor, serializer.a_5)
        }

        9 -> { ((captured as ArrayList<*>)[0] as va.i).d() }

        10 -> { app.di.SearchBackCallback(captured as MainActivity) }

        11 -> {
            val descriptor = captured as lb.h_2

            nb.z0_2.e(descriptor, descriptor.j)
        }

        12 -> {
            val entry = (captured as m1.h_2).i

            // The checks run in this order: an entry not yet added to the back stack fails first,
            // and only an added entry is then tested for being destroyed.
            if (!entry.i) {
                throw IllegalStateException(
                    "You cannot access the NavBackStackEntry's" +
                        " SavedStateHandle until it is added to the" +
                        " NavController's back stack " +
                        "(i.e., the Lifecycle of the NavBackStackEntry" +
                        " reaches the CREATED state)."
                )
            }

            if (entry.j.d == androidx.lifecycle.u_2.DESTROYED) {
                throw IllegalStateException(
                    "You cannot access the NavBackStackEntry's" +
                        " SavedStateHandle after the NavBackStackEntry" +
                        " is destroyed."
                )
            }

            val n1_ = e6.e_2.k(entry.a, entry.m.value as androidx.lifecycle.l1_2)

            val e_ = p1.b_2::class

            val provider = n1_.a as androidx.fragment.app.e1_2

            // The lookup key joins the fixed DefaultKey prefix with the class's qualified name.
            // Local and anonymous classes have no qualified name, so they stop here before any
            // lookup.
            val qualifiedName = e_.qualifiedName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

            (provider.m(e_, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName) as p1.b_2).c
        }

        13 -> {
            val fragment = captured as NavHostFragment

            // The context is required first, so a detached fragment throws before any controller
            // state is touched.
            val context = fragment.r()
                ?: throw IllegalStateException(
                    "NavController cannot be created before" +
                        " the fragment is attached"
                )

            val navController = m1.y_2(context)
            val inflater = navController.h
            val impl = navController.b
            val q_3 = impl.q_3
            val r = impl.r

            // Moves the lifecycle observer from the previous owner to this fragment
            if (fragment != impl.m) {
                impl.m?.l()?.f(q_3)
                impl.m = fragment
                fragment.S.a(q_3)
            }

            val o1_ = fragment.f()

            // A different store is only accepted while impl.f is empty; once impl.f has entries, a
            // mismatch throws. An equal store is left in place.
            if (impl.n != a.a_2.x(o1_)) {
                if (!impl.f.isEmpty()) {
                    throw IllegalStateException(
                        "ViewModelStore should be" +
                            " set before setGraph call"
                    )
                }

                impl.n = a.a_2.x(o1_)
            }

            r.a(o1.d_2(fragment.Z(), fragment.q()))

            val fragmentContext = fragment.Z()
            val childManager = fragment.q()
            val fragmentId = fragment.A
            // The fragment id falls back to R.id.nav_host_fragment_container when it is 0 or -1.
            // For example, an id of 0 gives the container id, while an id of 42 is used as is.
            val containerId = if (fragmentId == 0 || fragmentId == -1) {
                R.id.nav_host_fragment_container
            } else {
                fragmentId
            }
            r.a(o1.f_2(fragmentContext, childManager, containerId))

            // Saved controller state is only restored when this bundle exists; on a first creation
            // none of the fields below are assigned.
            val state = (fragment.W.d as y4.e_2).c("android-support-nav:fragment:navControllerState")

            if (state != null) {
                // The class loader is set before nested bundles and parcelled entries are read, so
                // the app's own classes can be resolved.
                state.classLoader = context.classLoader

                val backStackStates = impl.l

                impl.d = if (state.containsKey("android-support-nav:controller:navigatorState")) {
                    state.getBundle("android-support-nav:controller:navigatorState")
                        ?: com.google.android.gms.internal.auth.f_2.F("android-support-nav:controller:navigatorState")
                } else {
                    null
                }

                impl.e = if (state.containsKey("android-support-nav:controller:backStack")) {
                    b3.a_2.x(state, "android-support-nav:controller:backStack").toTypedArray()
                } else {
                    null
                }

                // The map is cleared even when no saved states follow, so entries from before this
                // restore do not survive it.
                backStackStates.clear()

                // Both keys must be present, and destination ids and string ids are then paired by
                // index.
                if (state.containsKey("android-support-nav:controller:backStackDestIds") &&
                    state.containsKey("android-support-nav:controller:backStackIds")
                ) {
                    val destIds = state.getIntArray("android-support-nav:controller:backStackDestIds")
                        ?: com.google.android.gms.internal.auth.f_2.F("android-support-nav:controller:backStackDestIds")

                    val ids = state.getStringArrayList("android-support-nav:controller:backStackIds")
                        ?: com.google.android.gms.internal.auth.f_2.F("android-support-nav:controller:backStackIds")

                    // Empty ids are stored as null
                    var index = 0
                    // For example, destIds [5, 9] with ids ["a", ""] maps 5 to "a" and 9 to null.
                    for (destId in destIds) {
                        impl.k[destId] = if (ids[index] != "") ids[index] else null
                        index++
                    }
                }

                if (state.containsKey("android-support-nav:controller:backStackStates")) {
                    val stateIds = state.getStringArrayList("android-support-nav:controller:backStackStates")
                        ?: com.google.android.gms.internal.auth.f_2.F("android-support-nav:controller:backStackStates")

                    for (stateId in stateIds) {
                        val key = "android-support-nav:controller:backStackStates:$stateId"

                        // A listed state id without its own key is skipped, so the map only gains
                        // entries for saved lists, and each deque keeps its saved order.
                        if (state.containsKey(key)) {
                            val entryStates = b3.a_2.x(state, "android-support-nav:controller:backStackStates:$stateId")

                            val deque = ArrayDeque<m1.i>(entryStates.size)

                            for (entryState in entryStates) {
                                deque.addLast(m1.i(entryState as Bundle))
                            }

                            backStackStates[stateId] = deque
                        }
                    }
                }

                val deepLinkHandled = state.getBoolean("android-support-nav:controller:deepLinkHandled", false)

                // A missing key yields null, which is treated as false
                val handled: Boolean? = if (!deepLinkHandled &&
                    state.getBoolean("android-support-nav:controller:deepLinkHandled", true)
                ) {
                    null
                } else {
                    deepLinkHandled
                }

                navController.e = handled ?: false
            }

            (fragment.W.d as y4.e_2)
                .k("android-support-nav:fragment:navControllerState", androidx.fragment.app.b0_2(4, navController))

            val graphState = (fragment.W.d as y4.e_2)
                .c("android-support-nav:fragment:graphId")

            // A graph id found in saved state overrides whatever id the fragment already held.
            if (graphState != null) {
                fragment.d0 = graphState.getInt("android-support-nav:fragment:graphId")
            }

            (fragment.W.d as y4.e_2)
                .k("android-support-nav:fragment:graphId", androidx.fragment.app.b0_2(5, fragment))

            val graphId = fragment.d0

            // A non-zero id from state wins. Otherwise the fragment arguments supply the graph id
            // and the start destination arguments, and when neither gives an id, no graph is
            // passed on.
            if (graphId != 0) {
                impl.q((inflater.value as m1.z_2).b(graphId), null)
            } else {
                val args = fragment.h
                val argGraphId = args?.getInt("android-support-nav:fragment:graphId") ?: 0
                val startArgs = args?.getBundle("android-support-nav:fragment:startDestinationArgs")

                if (argGraphId != 0) {
                    impl.q((inflater.value as m1.z_2).b(argGraphId), startArgs)
                }
            }

            navController
        }

        14 -> {
            val fragment = captured as ProgramsListFragment
            // The toggle is flipped and the change is flagged before refresh runs, so refresh sees
            // the new value. Kind 15 repeats this for SearchPrograms.
            fragment.toggleState = !fragment.toggleState
            fragment.stateChanged = true
            fragment.refresh(null)
            Unit
        }

        15 -> {
            val fragment = captured as SearchPrograms
            fragment.toggleState = !fragment.toggleState
            fragment.stateChanged = true
            fragment.refresh(null)
            Unit
        }

        16 -> { m1.s_2(captured as String, null, null) }

        17 -> { androidx.fragment.app.n0_2(3, captured as Search) }

        18 -> {
            y2.b_2.a(captured as q2.n_2)
            Unit
        }

        19 -> {
            val workManager = captured as q2.s_2
            val database = workManager.d
            val context = workManager.b

            // On API 34 and above an extra cancelAll runs first, while the per-job pass below runs
            // on every version.
            if (Build.VERSION.SDK_INT >= 34) {
                s2.a_2.b(context).cancelAll()
            }

            val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
            val jobs = s2.d_2.d(context, jobScheduler)

            // A null or empty job list skips the loop, and each job is passed on by its id.
            if (jobs != null && !jobs.isEmpty()) {
                for (job in jobs) {
                    s2.d_2.a(jobScheduler, job.id)
                }
            }

            (a.a_2.B(database.x().a_5, false, true, QueryLambda(29)) as Number).toInt()

            // The query result above is converted to Int and then discarded, so only its side
            // effects matter before this final call.
            q2.i.b(workManager.c, database, workManager.f)
            Unit
        }

        20 -> { androidx.fragment.app.n0_2(4, captured as Channels) }

        21 -> {
            val fragment = captured as SetsOrderFragment

            // Collects items whose position differs from their stored one
            val setChanges = ArrayList<Pair<String, Int>>()

            // Only moved items are recorded with their new index. For example, adapter order
            // [C(pos 2), A(pos 0), B(pos 1)] yields (C,0), (A,1), (B,2), while an unmoved list
            // yields nothing.
            fragment.setsAdapter.sets.forEachIndexed { index, set ->
                if (index != set.position) {
                    setChanges.add(Pair(set.name, index))
                }
            }

            val channelChanges = ArrayList<Pair<String, Int>>()

            fragment.channelsAdapter.channels.forEachIndexed { index, channel ->
                if (index != channel.position) {
                    channelChanges.add(Pair(channel.name, index))
                }
            }

            // No event is sent when every set and channel already sits at its stored position.
            if (!setChanges.isEmpty() || !channelChanges.isEmpty()) {
                fragment.viewModel()
                    .orderEvents.c(OrderChanges(setChanges, channelChanges))
            }
            Unit
        }

        22 -> { (captured as Callable<*>).call() }

        23 -> {
            (captured as Runnable).run()
            Unit
        }

        24 -> {
            (captured as Function0<*>).invoke()
            Unit
        }

        25 -> {
            val file = captured as File
            // Removal happens while holding the shared lock object and is keyed by the absolute
            // path, so relative and absolute File objects for one file remove the same entry.
            synchronized(u0.d0_2.e) {
                u0.d0_2.d.remove(file.absolutePath)
            }
            Unit
        }

        26 -> { (captured as a4.i).g(":memory:") }

        27 -> {
            val source = captured as v1.t_2
            source.b.g(source.c)
        }

        // Kind 28 builds a new LegacyDao, and any kind outside 0 to 28 returns captured unchanged.
        28 -> { LegacyDao(captured as Database_Impl) }

        else -> { captured }
    }
}
