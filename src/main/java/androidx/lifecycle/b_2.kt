/*
 * Runs many unrelated two-argument suspend bodies from one class: the kind number b picks the
 * body, and create, invoke and invokeSuspend each switch on it. A call to invoke(argument,
 * continuation) goes through create, which builds a fresh instance of the same kind carrying the
 * captured values (and, for some kinds, the argument in d), then starts that instance's
 * invokeSuspend with Unit. Each body is a resumable state machine: before a suspend call it stores
 * the step it will continue from in c, and when the awaited work finishes the same instance is
 * re-entered with the result and branches on c. Fields d and e carry captured inputs and, in
 * several bodies, values that must survive a suspension, such as a pending failure, a flow to emit
 * into or the block to run next.
 */
package androidx.lifecycle

import android.content.Context
import android.os.Build
import base.BaseReminderFragment
import base.PreferenceStores
import billing.BillingRepository
import billing.PremiumStateHolder
import channels.BufferedQueue
import channels.ChannelScope
import channels.ProducerScopeHandle
import channels.QueueSegment
import channels.QueueSymbols
import collections.EmptyListValue
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.bookmarks.RemindersWrongPage
import constraints.NetworkConstraintLog
import constraints.NetworkRequestController
import constraints.NotMetState
import contexts.ContextUtils
import continuation.ContinuationHandle
import continuation.ExecutionContext
import controllers.TrackerController
import controllers.TrackerListener
import coroutines.CancellableWaiter
import coroutines.CoroutineHelpers
import coroutines.DeferredResult
import coroutines.DispatcherPool
import coroutines.JobBase
import coroutines.TaskScope
import coroutines.UncancellableJob
import database.TableObserverRegistry
import database.TransactionMarker
import database.UsageCounter
import datastore.ClosedState
import datastore.DataState
import datastore.FileStore
import datastore.InitScope
import datastore.PendingState
import datastore.ReadFailedState
import datastore.Store
import datastore.StoreState
import datastore.TransformTask
import datastore.UninitState
import datastore.UpdateRequest
import dispatch.UiDispatcher
import flowimpl.ChannelFlowBase
import flowimpl.FlowOperatorBase
import flowimpl.SharedFlowBuffer
import flows.EmittingFlow
import flows.FlowEmitter
import flows.SharedFlowSource
import functions.Func0
import functions.Func1
import functions.Func2
import intercept.ContinuationUtils
import intrinsics.SuspendMarker
import lambdas.SuspendLambdaBase
import logging.WorkLogger
import mainloop.MainDispatcherHolder
import mainloop.TraceRecovery
import model.Reminder
import model.ReminderItem
import prefkeys.KeyFactory
import prefs.MutablePrefs
import prefs.PrefKey
import producers.ProduceUtils
import progress.ProgressEvent
import progress.ProgressState
import progress.ProgressViewModel
import purchase.BillingBridge
import reminders.DetailsFragment
import reminders.OpenReminderTask
import reminders.RemindersPage
import reminders.ValueCollector
import runtime.NoBranchMatchedError
import runtime.ResultHelpers
import runtime.UnitValue
import scheduling.BackgroundDispatcher
import shared.ActionLambda
import shared.Callback
import shared.ReminderViewModel
import shared.SuspendTask
import shared.ValueFlow
import symbols.MarkerSymbol
import trackers.StateTracker
import trackers.TrackerLog
import transaction.TransactionScope
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLongFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

// Several suspend lambdas share this class; b selects which body runs,
// e and d hold the captured values and c is the resume state.
class b_2 : SuspendLambdaBase, Func2 {
    /**
     * Kind number chosen by the constructor and copied unchanged by create. Values 0 to 28 each
     * have their own branch in create and invokeSuspend, and create's else branch turns any other
     * kind into 29.
     */
    val b: Int
    /**
     * Main captured value, cast back to the type each kind expects. For the two-argument-target
     * constructor it is the target, for the four-argument one the second value, and for kind 18
     * the preference key name.
     */
    val e: Any?
    internal var d: Any? = null
    /**
     * Resume step: 0 means first entry, and each body sets it just before a call that may suspend
     * so the re-entry knows where to continue. Kind 18 stores its integer to write here instead;
     * that body does not suspend and never reads c as a step.
     */
    internal var c: Int = 0

    /**
     * Builds kind 3: the request goes to e and the value to d. Create for kind 3 rebuilds from
     * these two fields and ignores the argument it is given.
     */
    constructor(request: k0_2, value: Any?, completion: ContinuationHandle?) : super(2, completion) {
        b = 3
        e = request
        d = value
    }

    /**
     * Builds a kind whose only capture is the target in e. Create later puts the call argument
     * into d for kinds 0, 1, 2, 4, 7, 8, 9, 10, 19, 22, 25 and 27; kinds 13 and 26 leave d null.
     */
    constructor(target: Any?, completion: ContinuationHandle?, kind: Int) : super(2, completion) {
        b = kind
        e = target
    }

    /**
     * Stores first in d and second in e, the opposite order to the parameter names. Kinds 5, 6,
     * 11, 12, 14 to 17, 20, 21, 23, 28 and 29 are built this way, and create rebuilds them from d
     * and e without using its argument.
     */
    constructor(first: Any?, second: Any?, completion: ContinuationHandle?, kind: Int) : super(2, completion) {
        b = kind
        d = first
        e = second
    }

    /**
     * Builds kind 18; number is kept in c, so this kind's c is data rather than a resume step.
     */
    constructor(name: String, number: Int, completion: ContinuationHandle?) : super(2, completion) {
        b = 18
        e = name
        c = number
    }

    constructor(block: Func2, state: DataState, completion: ContinuationHandle?) : super(2, completion) {
        b = 24
        // The block is cast to SuspendLambdaBase here, so passing any other Func2 fails with
        // ClassCastException at construction rather than when the body runs.
        d = block as SuspendLambdaBase
        e = state
    }

    /**
     * Produces the instance that actually runs: the receiver acts as a template holding the
     * captured values, and a new object with c back at 0 is returned for each call. Example: a
     * kind-5 template with d holding a RemindersPage and e a ReminderItem yields a new kind-5
     * instance with the same page and item and value discarded. A template whose d or e does not
     * match its kind fails here with ClassCastException.
     */
    override fun create(value: Any?, completion: ContinuationHandle): ContinuationHandle {
        when (b) {
            0 -> {
                val lambda = b_2(e as androidx.appcompat.widget.a0_2, completion, 0)
                lambda.d = value
                return lambda
            }
            1 -> {
                val lambda = b_2(e as n0_2, completion, 1)
                lambda.d = value
                return lambda
            }
            2 -> {
                val lambda = b_2(e as ValueFlow, completion, 2)
                lambda.d = value
                return lambda
            }
            3 -> return b_2(e as k0_2, d, completion)
            4 -> {
                val lambda = b_2(e as Func2, completion, 4)
                lambda.d = value
                return lambda
            }
            5 -> return b_2(d as RemindersPage, e as ReminderItem, completion, 5)
            6 -> return b_2(d as DetailsFragment, e as String, completion, 6)
            7 -> {
                val lambda = b_2(e as SharedFlowBuffer, completion, 7)
                lambda.d = value
                return lambda
            }
            8 -> {
                val lambda = b_2(e as ChannelFlowBase, completion, 8)
                lambda.d = value
                return lambda
            }
            9 -> {
                val lambda = b_2(e as FlowOperatorBase, completion, 9)
                lambda.d = value
                return lambda
            }
            10 -> {
                val lambda = b_2(e as FlowEmitter, completion, 10)
                lambda.d = value
                return lambda
            }
            11 -> return b_2(d as MainActivity, e as String, completion, 11)
            12 -> return b_2(d as TVGuideApplication, e as String, completion, 12)
            13 -> return b_2(e as PremiumStateHolder, completion, 13)
            14 -> return b_2(d as BillingRepository, e as BillingBridge, completion, 14)
            15 -> return b_2(d as BillingRepository, e as com.android.billingclient.api.a_2, completion, 15)
            16 -> return b_2(d as ProgressViewModel, e as Map<*, *>, completion, 16)
            17 -> return b_2(d as RemindersWrongPage, e as ReminderItem, completion, 17)
            18 -> {
                // Kind 18 copies the stored number forward through c and takes the call argument
                // as the preferences to write into.
                val lambda = b_2(e as String, c, completion)
                lambda.d = value
                return lambda
            }
            19 -> {
                val lambda = b_2(e as Func1, completion, 19)
                lambda.d = value
                return lambda
            }
            20 -> return b_2(d as TableObserverRegistry, e as Func0, completion, 20)
            21 -> return b_2(d as NetworkRequestController, e as ProducerScopeHandle, completion, 21)
            22 -> {
                val lambda = b_2(e as List<*>, completion, 22)
                lambda.d = value
                return lambda
            }
            23 -> return b_2(d as FileStore, e as UpdateRequest, completion, 23)
            // Going back through the five-argument constructor resets b to 24 and repeats its
            // SuspendLambdaBase cast.
            24 -> return b_2(d as SuspendLambdaBase as Func2, e as DataState, completion)
            25 -> {
                val lambda = b_2(e as FileStore, completion, 25)
                lambda.d = value
                return lambda
            }
            26 -> return b_2(e as androidx.fragment.app.e1_2, completion, 26)
            27 -> {
                val lambda = b_2(e as TrackerController, completion, 27)
                lambda.d = value
                return lambda
            }
            // Any kind outside 0 to 28 reaches here and becomes kind 29, expecting a Func2 in d
            // and a u_2 in e.
            28 -> return b_2(d as Func2, e as TransactionScope, completion, 28)
            else -> return b_2(d as Func2, e as kotlin.jvm.internal.u_2, completion, 29)
        }
    }

    /**
     * The second argument must be the continuation; every call creates a fresh instance, so one
     * template can be invoked many times without runs sharing c or d. The result is what the new
     * instance's first invokeSuspend returns: the suspend marker, a value, or Unit.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (b) {
            // For kinds 1 and 7 the first run of invokeSuspend either returns the suspend marker
            // or throws, so its return value is dropped and the marker is returned directly.
            1, 7 -> {
                (create(first, second as ContinuationHandle) as b_2).invokeSuspend(UnitValue.INSTANCE)
                return SuspendMarker.COROUTINE_SUSPENDED
            }
            // Kind 18 does not suspend, so Unit is returned as soon as the write is done.
            18 -> {
                val lambda = create(first, second as ContinuationHandle) as b_2
                val unit = UnitValue.INSTANCE
                lambda.invokeSuspend(unit)
                return unit
            }
            else -> return (create(first, second as ContinuationHandle) as b_2).invokeSuspend(UnitValue.INSTANCE)
        }
    }

    /**
     * Shared pattern in every body: on each entry throwOnFailure rethrows if the resume value is a
     * failed result, c selects the step, c is updated before the next suspend call, and the marker
     * is returned when that call suspends. Example for kind 4: first entry has c = 0, sets c = 1
     * and calls the block; if the block suspends the marker goes up, and the later re-entry with c
     * = 1 only checks the result and returns Unit. Any unexpected c throws IllegalStateException.
     */
    override fun invokeSuspend(resumeValue: Any?): Any? {
        when (this.b) {
            0 -> {
                // Kind 0 builds a k0_2 from owner.a and the scope's context, runs owner.b with it,
                // and calls owner.d once that run completes.
                val owner = e as androidx.appcompat.widget.a0_2
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    val scope = d as TaskScope
                    val request = k0_2(owner.a as h_2, scope.scopeContext())
                    val block = owner.b as b_2
                    this.c = 1
                    // Whether the block finishes at once or after a suspension, control reaches
                    // the callback below; if the block throws, the callback is skipped.
                    if (block.invoke(request, this) === marker) {
                        return marker
                    }
                }
                (owner.d as Callback).invoke()
                return UnitValue.INSTANCE
            }
            1 -> {
                // Kind 1 runs setup task kind 1 on the immediate main dispatcher, then waits in
                // awaitCancel. Any exception from setup or from waiting, including the one that
                // ends the wait, sends control to cleanup task kind 2, which gets the same
                // observer and holder, and the exception is rethrown once cleanup ends. Steps: c =
                // 1 after setup, c = 2 while waiting, c = 3 while cleanup runs.
                val observer = e as n0_2
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                // Every path that reaches the cleanup code assigns holder first; step 3 throws
                // before the cleanup code is reached.
                lateinit var holder: o0_2
                // Any failure while running or waiting ends in the non-cancellable cleanup below.
                val failure: Throwable = run attempt@{
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                if (state != 3) {
                                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                                }
                                // Step 3: cleanup finished after suspending. The failure saved in
                                // d is rethrown, unless the resume itself carried a failure, which
                                // throwOnFailure throws first.
                                val pending = d as Throwable
                                ResultHelpers.throwOnFailure(resumeValue)
                                throw pending
                            }
                            // Step 2: the wait ended. A failed resume is caught and taken to
                            // cleanup; a normal resume is turned into NoBranchMatchedError, which
                            // takes the same route.
                            holder = d as o0_2
                            try {
                                ResultHelpers.throwOnFailure(resumeValue)
                                throw NoBranchMatchedError()
                            } catch (t: Throwable) {
                                return@attempt t
                            }
                        }
                        // Step 1: setup finished after a suspension; holder comes back from d and
                        // a failed setup result goes to cleanup.
                        holder = d as o0_2
                        try {
                            ResultHelpers.throwOnFailure(resumeValue)
                        } catch (t: Throwable) {
                            return@attempt t
                        }
                    } else {
                        ResultHelpers.throwOnFailure(resumeValue)
                        // The producer scope passed to invoke is wrapped with m_2, and that
                        // wrapper is what both setup and cleanup tasks receive.
                        val scope = d as ProducerScopeHandle
                        holder = m_2(scope)
                        try {
                            val background: BackgroundDispatcher = DispatcherPool.background
                            val immediate: UiDispatcher = MainDispatcherHolder.dispatcher.immediate
                            val task = SuspendTask(observer, holder, null, 1)
                            // Saved before suspending so steps 1 and 2 can recover the holder from
                            // d.
                            d = holder
                            this.c = 1
                            if (CoroutineHelpers.runWithContext(immediate, task, this) === marker) {
                                return marker
                            }
                        } catch (t: Throwable) {
                            return@attempt t
                        }
                    }
                    // The wait's return value is not checked; this step reports suspension and
                    // expects to be re-entered at c = 2.
                    try {
                        d = holder
                        this.c = 2
                        CoroutineHelpers.awaitCancel(this)
                        return marker
                    } catch (t: Throwable) {
                        t
                    }
                }
                val background: BackgroundDispatcher = DispatcherPool.background
                val immediate: UiDispatcher = MainDispatcherHolder.dispatcher.immediate
                val nonCancellable: UncancellableJob = UncancellableJob.INSTANCE
                val context: ExecutionContext = ContextUtils.combine(immediate, nonCancellable)
                // The cleanup context pairs the immediate main dispatcher with
                // UncancellableJob.INSTANCE instead of using only the dispatcher, as setup did.
                val cleanup = SuspendTask(observer, holder, null, 2)
                // The failure is stored before the cleanup call so that step 3 can rethrow it
                // after a suspension.
                d = failure
                this.c = 3
                // If cleanup completes without suspending, the failure is thrown here at once;
                // otherwise the marker goes up and step 3 rethrows later.
                if (CoroutineHelpers.runWithContext(context, cleanup, this) !== marker) {
                    throw failure
                }
                return marker
            }
            2 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 2 collects the captured flow into an n_2 built from the request in d
                    // and returns Unit when collection ends.
                    val request = d as k0_2
                    val flow = e as ValueFlow
                    val collector = n_2(request)
                    this.c = 1
                    if (flow.collectInto(collector, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            3 -> {
                val unit: Any? = UnitValue.INSTANCE
                // Kind 3 calls m on the request's target with this continuation, then passes the
                // value captured in d to k on the same target.
                val request = e as k0_2
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    val target: h_2 = request.a
                    this.c = 1
                    target.m(this)
                    if (unit === marker) {
                        return marker
                    }
                }
                request.a.k(d)
                return unit
            }
            4 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 4 forwards the scope from invoke to the captured block; the block's
                    // result is dropped and Unit returned.
                    val scope = d as TaskScope
                    val block = e as Func2
                    this.c = 1
                    if (block.invoke(scope, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            5 -> {
                var outcome: Any? = UnitValue.INSTANCE
                // Kind 5 looks up the reminder whose uuid matches the item and, when one exists,
                // runs an OpenReminderTask on the main dispatcher. A missing reminder ends the
                // body with Unit and no suspension.
                val page: BaseReminderFragment = d as RemindersPage
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    val viewModel: ReminderViewModel = page.getReminderViewModel()
                    val uuid: String = (e as ReminderItem).uuid
                    kotlin.jvm.internal.k_2.e(uuid, "uuid")
                    val reminder: Reminder? = viewModel.reminders.findByUuid(uuid)
                    if (reminder != null) {
                        val background: BackgroundDispatcher = DispatcherPool.background
                        val main: UiDispatcher = MainDispatcherHolder.dispatcher
                        val task = OpenReminderTask(reminder, page, null, 0)
                        this.c = 1
                        // outcome becomes the marker only when the task suspends; on re-entry at c
                        // = 1 the task's result is dropped and Unit returned.
                        if (CoroutineHelpers.runWithContext(main, task, this) === marker) {
                            outcome = marker
                        }
                    }
                }
                return outcome
            }
            6 -> {
                val fragment: androidx.fragment.app.a0_2 = d as DetailsFragment
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 6 passes fragment.z(), the STARTED constant of u_2 and a kind-4
                    // SuspendTask holding the fragment and the captured string to b1_2.k, and
                    // returns Unit once that call finishes.
                    val viewOwner: androidx.fragment.app.g1_2 = fragment.z()
                    val started = u_2.STARTED
                    val task = SuspendTask(fragment, e as String, null, 4)
                    this.c = 1
                    if (b1_2.k(viewOwner, started, task, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            7 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                    // A normal resume of the collection step throws NoBranchMatchedError, so kind
                    // 7 has no path that returns normally.
                    throw NoBranchMatchedError()
                }
                ResultHelpers.throwOnFailure(resumeValue)
                // Kind 7 collects the shared buffer through a ValueCollector built with a fresh
                // r_2 and the emitter from invoke. The collect call's return value is not checked
                // and the marker is returned after starting it.
                val emitter = d as FlowEmitter
                val ref = kotlin.jvm.internal.r_2()
                val source: SharedFlowSource = e as SharedFlowBuffer
                val collector = ValueCollector(ref, emitter, 4)
                this.c = 1
                source.collect(collector, this)
                return marker
            }
            8 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kinds 8, 9 and 10 each make one suspend call with d and e and return Unit
                    // after it: collectTo on a producer scope, flowCollect into an emitter, and
                    // emit of the value in d.
                    val scope = d as ProducerScopeHandle
                    val flow = e as ChannelFlowBase
                    this.c = 1
                    if (flow.collectTo(scope, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            9 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    val emitter = d as FlowEmitter
                    val flow = e as FlowOperatorBase
                    this.c = 1
                    if (flow.flowCollect(emitter, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            10 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    val value = d
                    val emitter = e as FlowEmitter
                    this.c = 1
                    if (emitter.emit(value, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            11 -> {
                // Kind 11 waits 200 ms, applies the captured string as a preference, then
                // recreates the activity.
                val activity = d as MainActivity
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    this.c = 1
                    if (CoroutineHelpers.delayMillis(200L, this) === marker) {
                        return marker
                    }
                }
                val applicationContext: Context = activity.applicationContext
                // The application context must be a TVGuideApplication, or this cast throws
                // ClassCastException before the preference is applied.
                val application = applicationContext as TVGuideApplication
                TVGuideApplication.applyPreference(e as String)
                // On API level 29 and above the activity recreates itself; older levels go through
                // a_2.J instead.
                if (Build.VERSION.SDK_INT >= 29) {
                    activity.recreate()
                } else {
                    androidx.appcompat.app.a_2.J(activity)
                }
                return UnitValue.INSTANCE
            }
            12 -> {
                var outcome: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                    outcome = resumeValue
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 12 hands the application's preference store and a kind-12 SuspendTask
                    // holding the captured string to a_2.p. Its result, either the marker or a
                    // finished value, is returned; a later re-entry at c = 1 returns the resumed
                    // value.
                    val store: Store = PreferenceStores.dataStore(d as TVGuideApplication)
                    val task = SuspendTask(e as String, null, 12)
                    this.c = 1
                    val updated = androidx.appcompat.app.a_2.p(store, task, this)
                    if (updated !== outcome) {
                        outcome = updated
                    }
                }
                return outcome
            }
            13 -> {
                // Kind 13 queries purchases, emits the result into resultsFlow, then emits an
                // empty list into itemsFlow. Steps: c = 1 waiting for the query, c = 2 waiting for
                // the first emit, c = 3 waiting for the second.
                val holder = e as PremiumStateHolder
                val repository: BillingRepository = holder.repository
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                run sendResults@{
                    val emitter: EmittingFlow
                    val results: Any?
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                if (state != 3) {
                                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                                }
                                // Step 3: both emits are done, so the body ends here.
                                ResultHelpers.throwOnFailure(resumeValue)
                                return UnitValue.INSTANCE
                            }
                            // Step 2: the results emit finished after suspending; leaving the run
                            // block continues with the empty-list emit.
                            ResultHelpers.throwOnFailure(resumeValue)
                            return@sendResults
                        }
                        // Step 1: the query result arrives as the resume value and the target flow
                        // comes back from d.
                        emitter = d as SharedFlowSource
                        ResultHelpers.throwOnFailure(resumeValue)
                        results = resumeValue
                    } else {
                        ResultHelpers.throwOnFailure(resumeValue)
                        emitter = holder.resultsFlow
                        d = emitter
                        this.c = 1
                        results = repository.queryPurchases(this)
                        if (results === marker) {
                            return marker
                        }
                    }
                    // d is cleared once the flow is no longer needed across a suspension.
                    d = null
                    this.c = 2
                    if (emitter.emitValue(results, this) === marker) {
                        return marker
                    }
                }
                val items: SharedFlowSource = holder.itemsFlow
                val empty = EmptyListValue.INSTANCE
                this.c = 3
                if (items.emitValue(empty, this) === marker) {
                    return marker
                }
                return UnitValue.INSTANCE
            }
            14 -> {
                var outcome: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                    outcome = resumeValue
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 14 turns a callback call into a suspension: a new deferred is placed in
                    // field a of a d_2 object, that object is handed to client.b with the captured
                    // parameters, and the body awaits the deferred.
                    val client = (d as BillingRepository).client as com.android.billingclient.api.c_2
                    val params = e as BillingBridge
                    this.c = 1
                    val deferred: DeferredResult = CoroutineHelpers.newDeferred()
                    val callback = com.android.billingclient.api.d_2()
                    callback.a = deferred
                    client.b(params, callback)
                    // The awaited value, or the marker if awaiting suspends, becomes the result;
                    // on re-entry at c = 1 the resumed value is returned.
                    val awaited = deferred.awaitValue(this)
                    if (awaited !== outcome) {
                        outcome = awaited
                    }
                }
                return outcome
            }
            15 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 15 follows the same pattern as kind 14 with client.c: the job is stored
                    // in a BillingBridge built with (4, false), and the awaited value is dropped
                    // in favour of Unit.
                    val client = (d as BillingRepository).client as com.android.billingclient.api.c_2
                    val purchase = e as com.android.billingclient.api.a_2
                    this.c = 1
                    val job: JobBase = CoroutineHelpers.newDeferred()
                    val bridge = BillingBridge(4, false)
                    bridge.job = job
                    client.c(purchase, bridge)
                    if (job.awaitValue(this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            16 -> {
                // Kind 16 posts a STARTED event, awaits viewModel.process with the captured map,
                // then posts STOPPED. If process throws, STOPPED is not posted.
                val viewModel = d as ProgressViewModel
                val progress: j0_2 = viewModel.progress
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    progress.i(ProgressEvent(ProgressState.STARTED))
                    val values = e as Map<*, *>
                    this.c = 1
                    if (viewModel.process(values, this) === marker) {
                        return marker
                    }
                }
                progress.i(ProgressEvent(ProgressState.STOPPED))
                return UnitValue.INSTANCE
            }
            17 -> {
                var outcome: Any? = UnitValue.INSTANCE
                // Kind 17 is kind 5 for a RemindersWrongPage: the view model comes from
                // getPageViewModel and the task is built as OpenReminderTask(page, reminder,
                // null).
                val page = d as RemindersWrongPage
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    val viewModel: ReminderViewModel = page.getPageViewModel()
                    val uuid: String = (e as ReminderItem).uuid
                    kotlin.jvm.internal.k_2.e(uuid, "uuid")
                    val reminder: Reminder? = viewModel.reminders.findByUuid(uuid)
                    if (reminder != null) {
                        val background: BackgroundDispatcher = DispatcherPool.background
                        val main: UiDispatcher = MainDispatcherHolder.dispatcher
                        val task = OpenReminderTask(page, reminder, null)
                        this.c = 1
                        if (CoroutineHelpers.runWithContext(main, task, this) === marker) {
                            outcome = marker
                        }
                    }
                }
                return outcome
            }
            18 -> {
                // Kind 18 writes the integer kept in c under an int key named by e into the
                // preferences passed to invoke. It never checks c as a step, because nothing here
                // suspends.
                val prefs = d as MutablePrefs
                ResultHelpers.throwOnFailure(resumeValue)
                val key: PrefKey = KeyFactory.intKey(e as String)
                val number = this.c
                val boxed: Any = number
                prefs.set(key, boxed)
                return UnitValue.INSTANCE
            }
            19 -> {
                var outcome: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                    outcome = resumeValue
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 19 requires a TransactionMarker.KEY element in the scope's context and
                    // throws IllegalStateException without calling the block when it is absent.
                    if ((d as TaskScope).scopeContext().find(TransactionMarker.KEY) == null) {
                        throw IllegalStateException("Expected a TransactionElement in the CoroutineContext but none was found.")
                    }
                    val block = e as Func1
                    this.c = 1
                    // The block gets only the continuation; its result, or the marker, is
                    // returned, and a re-entry at c = 1 returns the resumed value.
                    val produced = block.invoke(this)
                    if (produced !== outcome) {
                        outcome = produced
                    }
                }
                return outcome
            }
            20 -> {
                // Kind 20 syncs the registry's tables and then calls onFinished. After the first
                // throwOnFailure, every path calls onFinished exactly once: after success, or just
                // before a failure from the sync, its resume or the Set cast is rethrown.
                val onFinished = e as Func0
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                var tables: Any? = null
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // Step 1: the synced tables arrive as the resume value; a failed resume still
                    // runs onFinished before rethrowing.
                    try {
                        ResultHelpers.throwOnFailure(resumeValue)
                        tables = resumeValue
                    } catch (t: Throwable) {
                        onFinished.invoke()
                        throw t
                    }
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    try {
                        val registry = d as TableObserverRegistry
                        this.c = 1
                        tables = TableObserverRegistry.syncTables(registry, this)
                        if (tables === marker) {
                            return marker
                        }
                    } catch (t: Throwable) {
                        onFinished.invoke()
                        throw t
                    }
                }
                try {
                    val tableSet = tables as Set<*>?
                } catch (t: Throwable) {
                    onFinished.invoke()
                    throw t
                }
                onFinished.invoke()
                return UnitValue.INSTANCE
            }
            21 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 21 waits 1000 ms; once the delay returns it logs a debug line and
                    // offers NotMetState(7) to the captured producer scope.
                    this.c = 1
                    if (CoroutineHelpers.delayMillis(1000L, this) === marker) {
                        return marker
                    }
                }
                WorkLogger.get()
                    .debug(
                        NetworkConstraintLog.TAG,
                        "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
                    )
                val scope = e as ProducerScopeHandle
                val notMet = NotMetState(7)
                (scope as ChannelScope).offer(notMet)
                return UnitValue.INSTANCE
            }
            22 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 22 passes the initializer list and the init scope from invoke to f_2.a
                    // and returns Unit when that call ends.
                    val initScope = d as InitScope
                    val initializers = e as List<*>
                    this.c = 1
                    if (com.google.android.gms.internal.auth.f_2.a(initializers, initScope, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            23 -> {
                // Kind 23 applies an update request to the file store, branching on its current
                // state. DataState runs the transform under the update lock at once (c = 1).
                // ReadFailedState or UninitState first reruns readAndInit (c = 2) and then the
                // transform under the lock (c = 3). ClosedState rethrows its cause and
                // PendingState throws IllegalStateException.
                val request = e as UpdateRequest
                val store = d as FileStore
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state == 1) {
                        // Steps 1 and 3 resume after the locked transform and return its result as
                        // the update's result.
                        ResultHelpers.throwOnFailure(resumeValue)
                        return resumeValue
                    }
                    if (state != 2) {
                        if (state != 3) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        ResultHelpers.throwOnFailure(resumeValue)
                        return resumeValue
                    }
                    // Step 2: the re-read finished after suspending, so control falls through to
                    // the locked transform below.
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    val current: StoreState = store.stateHolder.current()
                    if (current is DataState) {
                        val transform: SuspendLambdaBase = request.transform
                        val context: ExecutionContext = request.callerContext
                        this.c = 1
                        val updated = store.updateLock().runLocked(TransformTask(store, context, transform as Func2, null), this)
                        if (updated === marker) {
                            return marker
                        }
                        return updated
                    }
                    if (current !is ReadFailedState && current !is UninitState) {
                        if (current is ClosedState) {
                            throw current.cause
                        }
                        if (current is PendingState) {
                            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        }
                        throw NoBranchMatchedError()
                    }
                    // Only the failure the caller already saw may be retried.
                    if (current !== request.lastState) {
                        // Example: the caller saw failure F and the store still holds F, so the
                        // read is retried; if the store now holds another failure G, G's error is
                        // thrown without reading.
                        throw (current as ReadFailedState).error
                    }
                    this.c = 2
                    if (FileStore.readAndInit(store, this) === marker) {
                        return marker
                    }
                }
                // Reached after a successful re-read, whether it completed at once or on resume at
                // c = 2.
                val transform: SuspendLambdaBase = request.transform
                val context: ExecutionContext = request.callerContext
                this.c = 3
                val updated = store.updateLock().runLocked(TransformTask(store, context, transform as Func2, null), this)
                if (updated !== marker) {
                    return updated
                }
                return marker
            }
            24 -> {
                var outcome: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                    outcome = resumeValue
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 24 applies the captured block to the current value of the captured
                    // DataState; the block's result, or the marker, is returned, and a re-entry at
                    // c = 1 returns the resumed value.
                    val block = d as SuspendLambdaBase
                    val current = (e as DataState).value
                    this.c = 1
                    val produced = (block as Func2).invoke(current, this)
                    if (produced !== outcome) {
                        outcome = produced
                    }
                }
                return outcome
            }
            25 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 25 passes the update request from invoke and the captured store to
                    // FileStore.processUpdate and returns Unit when it ends.
                    val request = d as UpdateRequest
                    val store = e as FileStore
                    this.c = 1
                    if (FileStore.processUpdate(store, request, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            26 -> {
                // Kind 26 receives elements from the launcher's queue one at a time, runs the
                // launcher's block on each, and decrements the launcher's counter after each one.
                // Steps: c = 1 waiting for an element, c = 2 waiting for the block.
                val launcher = e as androidx.fragment.app.e1_2
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        ResultHelpers.throwOnFailure(resumeValue)
                    } else {
                        // Step 1: the received element arrives as the resume value, and the block
                        // saved in d before suspending is run with it.
                        val pendingBlock: Func2 = d as b_2
                        ResultHelpers.throwOnFailure(resumeValue)
                        d = null
                        this.c = 2
                        if (pendingBlock.invoke(resumeValue, this) === marker) {
                            return marker
                        }
                    }
                    // Shared by steps 1 and 2 after the block is done: reaching zero ends the
                    // body; any other count continues with the next element in the loop below.
                    if (((launcher.e as UsageCounter).count as AtomicInteger).decrementAndGet() == 0) {
                        return UnitValue.INSTANCE
                    }
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // First entry requires a positive counter and fails with "Check failed."
                    // otherwise.
                    if (((launcher.e as UsageCounter).count as AtomicInteger).get() <= 0) {
                        throw IllegalStateException("Check failed.")
                    }
                }
                // Receives queued items one by one and hands each to the block until the counter drops to zero.
                outer@ while (true) {
                    // Checks that the launcher's scope is still active before each receive.
                    CoroutineHelpers.checkActive((launcher.b as TaskScope).scopeContext())
                    val block: Func2 = launcher.c as b_2
                    val channel = launcher.d as BufferedQueue
                    d = block
                    this.c = 1
                    // The receive below claims cells directly in the queue's segments rather than
                    // through a receive call, so this continuation can act as the waiter.
                    val receivers: AtomicLongFieldUpdater<BufferedQueue> = BufferedQueue.RECEIVERS
                    val receiveSegment: AtomicReferenceFieldUpdater<BufferedQueue, Any?> = BufferedQueue.RECEIVE_SEGMENT
                    var segment = receiveSegment.get(channel) as QueueSegment
                    while (!channel.isReceiveClosed()) {
                        // Each attempt claims a unique cell by incrementing the shared receiver
                        // counter. Example with a segment size of 4: index 9 maps to segment 2,
                        // cell 1.
                        val index = receivers.getAndIncrement(channel)
                        val size: Long = QueueSymbols.SEGMENT_SIZE
                        val segmentId = index / size
                        val cell = (index % size).toInt()
                        // When the current segment does not have the needed id, a lookup is made;
                        // a null result retries with a freshly claimed index.
                        if (segment.id != segmentId) {
                            val found = channel.findReceiveSegment(segmentId, segment) ?: continue
                            segment = found
                        }
                        // Passing no waiter first checks whether the claimed cell already holds an
                        // element, without registering to wait.
                        var received = channel.updateCellForReceive(segment, cell, index, null)
                        val suspendSymbol: MarkerSymbol = QueueSymbols.SUSPEND
                        if (received === suspendSymbol) {
                            throw IllegalStateException("unexpected")
                        }
                        val failedSymbol: MarkerSymbol = QueueSymbols.FAILED
                        // FAILED means this cell cannot be used; when the index is below the
                        // senders count, the previous segment link is cleared, then a new cell is
                        // claimed.
                        if (received === failedSymbol) {
                            if (index < channel.sendersCount()) {
                                segment.clearPrevious()
                            }
                            continue
                        }
                        // No element is ready yet, so a cancellable waiter is built from this
                        // intercepted continuation and the same cell is tried again with it.
                        if (received === QueueSymbols.SUSPEND_NO_WAITER) {
                            val waiter: CancellableWaiter =
                                CoroutineHelpers.cancellableContinuation(ContinuationUtils.intercepted(this))
                            run receive@{
                                try {
                                    var next = channel.updateCellForReceive(segment, cell, index, waiter)
                                    // SUSPEND means the waiter is now parked in this cell, and it
                                    // records the segment and cell.
                                    if (next === suspendSymbol) {
                                        waiter.registerSegment(segment, cell)
                                    } else {
                                        if (next === failedSymbol) {
                                            if (index < channel.sendersCount()) {
                                                segment.clearPrevious()
                                            }
                                            var retrySegment = receiveSegment.get(channel) as QueueSegment
                                            while (true) {
                                                // After a FAILED cell, new cells are claimed until
                                                // one gives an element or parks the waiter. A queue
                                                // closed for receiving resumes the waiter with its
                                                // failure.
                                                if (channel.isReceiveClosed()) {
                                                    waiter.resumeWith(ResultHelpers.createFailure(channel.receiveFailure()))
                                                    return@receive
                                                }
                                                val retryIndex = receivers.getAndIncrement(channel)
                                                val retrySize: Long = QueueSymbols.SEGMENT_SIZE
                                                val retryId = retryIndex / retrySize
                                                val retryCell = (retryIndex % retrySize).toInt()
                                                if (retrySegment.id != retryId) {
                                                    val found = channel.findReceiveSegment(retryId, retrySegment) ?: continue
                                                    retrySegment = found
                                                }
                                                next = channel.updateCellForReceive(retrySegment, retryCell, retryIndex, waiter)
                                                if (next === QueueSymbols.SUSPEND) {
                                                    waiter.registerSegment(retrySegment, retryCell)
                                                    return@receive
                                                }
                                                if (next === QueueSymbols.FAILED) {
                                                    if (retryIndex < channel.sendersCount()) {
                                                        retrySegment.clearPrevious()
                                                    }
                                                    continue
                                                }
                                                // This loop already has a waiter, so a no-waiter
                                                // result here is not expected and throws.
                                                if (next === QueueSymbols.SUSPEND_NO_WAITER) {
                                                    throw IllegalStateException("unexpected")
                                                }
                                                retrySegment.clearPrevious()
                                                break
                                            }
                                        } else {
                                            // An element came straight from the cell, so the
                                            // waiter is resumed with it at once.
                                            segment.clearPrevious()
                                        }
                                        waiter.resumeValue(next, null)
                                    }
                                } catch (t: Throwable) {
                                    // Any exception while registering releases the waiter's claim
                                    // before propagating.
                                    waiter.releaseClaimed()
                                    throw t
                                }
                            }
                            // pollResult gives the element if the waiter was already resumed, or
                            // the suspend marker if it is still parked.
                            received = waiter.pollResult()
                        } else {
                            segment.clearPrevious()
                        }
                        // Suspending here is resumed at c = 1 with the element, which is why the
                        // block was stored in d first.
                        if (received === marker) {
                            return marker
                        }
                        // d is cleared before the block runs so the block is not kept while c = 2
                        // waits for it.
                        d = null
                        this.c = 2
                        if (block.invoke(received, this) === marker) {
                            return marker
                        }
                        // Decrementing after each handled element ends the body once the count
                        // reaches zero; otherwise the outer loop receives the next element.
                        if (((launcher.e as UsageCounter).count as AtomicInteger).decrementAndGet() == 0) {
                            return UnitValue.INSTANCE
                        }
                        continue@outer
                    }
                    // Once the queue is closed for receiving, its receive failure is thrown and
                    // the loop ends.
                    val failure: Throwable = channel.receiveFailure()
                    val recoveryLevel: Int = TraceRecovery.level
                    throw failure
                }
            }
            27 -> {
                val marker: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 27 registers a TrackerListener under the tracker's lock, then suspends
                    // in awaitClose until the producer scope closes, with an ActionLambda of kind
                    // 6 built from the controller and listener as the close action.
                    val scope = d as ProducerScopeHandle
                    val controller = e as TrackerController
                    val listener = TrackerListener(controller, scope)
                    val tracker: StateTracker = controller.tracker
                    synchronized(tracker.lock) {
                        // When add reports no change, the listener gets no immediate state and,
                        // for the first listener, tracking is not started.
                        if (tracker.listeners.add(listener)) {
                            // The first listener starts tracking and reads the initial state.
                            if (tracker.listeners.size == 1) {
                                // Reads and logs the state before starting tracking, so the
                                // listener below gets an initial value.
                                tracker.state = tracker.readState()
                                WorkLogger.get()
                                    .debug(
                                        TrackerLog.TAG,
                                        tracker.javaClass.simpleName + ": initial state = " + tracker.state
                                    )
                                tracker.startTracking()
                            }
                            // Each newly added listener receives the current state right away,
                            // still under the lock.
                            listener.onStateChanged(tracker.state)
                        }
                    }
                    val owner = e as TrackerController
                    val onClose = ActionLambda(owner, 6, listener)
                    this.c = 1
                    if (ProduceUtils.awaitClose(scope, onClose, this) === marker) {
                        return marker
                    }
                }
                return UnitValue.INSTANCE
            }
            28 -> {
                var outcome: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                    outcome = resumeValue
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 28 runs the captured block with the captured transaction scope; its
                    // result, or the marker, is returned, and a re-entry at c = 1 returns the
                    // resumed value.
                    val block = d as Func2
                    val scope = e as TransactionScope
                    this.c = 1
                    val produced = block.invoke(scope, this)
                    if (produced !== outcome) {
                        outcome = produced
                    }
                }
                return outcome
            }
            else -> {
                var outcome: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = this.c
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultHelpers.throwOnFailure(resumeValue)
                    outcome = resumeValue
                } else {
                    ResultHelpers.throwOnFailure(resumeValue)
                    // Kind 29 runs the captured block with field b of the captured u_2 and returns
                    // the block's result the same way as kind 28.
                    val block = d as Func2
                    val value = (e as kotlin.jvm.internal.u_2).b
                    this.c = 1
                    val produced = block.invoke(value, this)
                    if (produced !== outcome) {
                        outcome = produced
                    }
                }
                return outcome
            }
        }
    }
}
