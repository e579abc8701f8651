package app.channels

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import com.zalnotix.tvguide.TVGuideApplication
import java.util.concurrent.atomic.AtomicInteger

/**
 * Resolves a worker's future (CallbackDispatcher 0 and 2) with success once the work it was handed
 * to is done: kind 0 when the app actor has handled the BootEvent, kind 1 when the program
 * download request has been handled.
 */
class CompleterCallback(
    private val completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        completer.set(ListenableWorker.Result.success())
    }
}

/**
 * One of the two parts of the reminder check (CallbackDispatcher 1) is done: the future is
 * resolved with success on the second call, when both the download and the reminder check are
 * done.
 */
class PendingCountCallback(
    private val pending: AtomicInteger,
    private val kind: Int,
    private val completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>,
) : () -> Unit {
    override fun invoke() {
        if (pending.incrementAndGet() == 2) completer.set(ListenableWorker.Result.success())
    }
}

/**
 * The reminder part of CheckRemindersWorker's run (CheckRemindersEvent, handled by the app actor
 * for [application]): counts as done on the shared counter, as the download part does with
 * PendingCountCallback.
 */
class ReminderCheckCallback(
    private val pending: AtomicInteger,
    private val completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>,
    val application: TVGuideApplication,
    val worker: ListenableWorker,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (pending.incrementAndGet() == 2) completer.set(ListenableWorker.Result.success())
    }
}
