package timeouts

import java.util.concurrent.TimeUnit
import kotlin.math.min

object TimeoutWatchdog {
    fun scheduleTimeout(
        node: AsyncTimeout,
        timeoutNanos: Long,
        hasDeadline: Boolean
    ) {
        // Start the watchdog thread and create the head node when the first timeout is scheduled.
        if (AsyncTimeout.head == null) {
            // head is a sentinel whose next is the earliest timeout; the daemon thread does not
            // keep the process alive.
            AsyncTimeout.head = AsyncTimeout()
            WatchdogThread("Okio Watchdog").apply {
                isDaemon = true
            }.start()
        }
        val now = System.nanoTime()
        if (timeoutNanos != 0L && hasDeadline) {
            // With both a timeout and a deadline, the earlier one wins: timeout 5 s and deadline
            // in 2 s gives now + 2 s.
            node.timeoutAt = now + min(timeoutNanos, node.deadlineNanoTime() - now)
        } else if (timeoutNanos != 0L) {
            node.timeoutAt = now + timeoutNanos
        } else if (hasDeadline) {
            node.timeoutAt = node.deadlineNanoTime()
        } else {
            // Callers must only schedule a node that has a timeout or a deadline.
            throw AssertionError()
        }

        // Insert the node in sorted order.
        val remainingNanos = AsyncTimeout.remainingNanos(node, now)
        var prev = AsyncTimeout.head!!
        while (true) {
            // The strict < puts a node after others with equal remaining time, so equal timeouts
            // keep their insertion order.
            if (prev.next == null || remainingNanos < AsyncTimeout.remainingNanos(prev.next!!, now)) {
                node.next = prev.next
                prev.next = node
                if (prev === AsyncTimeout.head) {
                    AsyncTimeout.condition.signal() // Wake up the watchdog when inserting at the front.
                }
                break
            }
            prev = prev.next!!
        }
    }

    fun removeFromQueue(node: AsyncTimeout) {
        // Remove the node from the linked list.
        var prev = AsyncTimeout.head
        while (prev != null) {
            if (prev.next === node) {
                prev.next = node.next
                node.next = null
                return
            }
            prev = prev.next
        }

        // head itself can never be removed, because the search compares against prev.next.
        throw IllegalStateException("node was not found in the queue")
    }

    /**
     * Removes and returns the node at the head of the list once it has timed out.
     * Returns the head node if the list was empty and stayed empty for the whole idle timeout,
     * and null after any other wait.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun takeNext(): AsyncTimeout? {
        // Get the next eligible node.
        val next = AsyncTimeout.head!!.next

        // The queue is empty. Wait until either something is enqueued or the idle timeout elapses.
        if (next == null) {
            val startNanos = System.nanoTime()
            AsyncTimeout.condition.await(
                AsyncTimeout.IDLE_TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS
            )
            // await can return early on a signal, so the queue is checked again and the elapsed
            // time is measured rather than assumed.
            val timedOut = AsyncTimeout.head!!.next == null && System.nanoTime() - startNanos >= AsyncTimeout.IDLE_TIMEOUT_NANOS
            return if (timedOut) AsyncTimeout.head!! else null // The idle timeout elapsed.
        }
        val waitNanos = AsyncTimeout.remainingNanos(next, System.nanoTime())

        // The head of the queue hasn't timed out yet. Await that.
        if (waitNanos > 0) {
            AsyncTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS)
            // null tells the caller to call again and re-read the head, which may have changed
            // while waiting.
            return null
        }

        // The head of the queue has timed out. Remove it.
        AsyncTimeout.head!!.next = next.next
        next.next = null
        // In the shown code, only nodes unlinked here because their time passed get state 2.
        next.state = 2
        return next
    }
}
