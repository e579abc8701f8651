/*
 * Okio sink that works in one of two ways, chosen by kind. With kind 0, target is an AsyncTimeout
 * and secondary a Sink, and each write, flush and close on that sink runs between enter and exit
 * of the timeout. With any other kind, target is an OutputStream and secondary a Timeout, and
 * bytes are copied from the buffer's segments straight into the stream. The suppression lets the
 * code reach Okio's internal Segment, SegmentPool and Buffer fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")

package timeouts

import java.io.IOException
import java.io.OutputStream
import kotlin.math.min
import okio.AsyncTimeout
import okio.Buffer
import okio.SegmentPool
import okio.Sink
import okio.Timeout
import okio.checkOffsetAndCount

class SinkWrapper(val target:Any?, val kind: Int, val secondary: Any?) : Sink {

    override fun write(source: Buffer, byteCount: Long) {
        when (kind) {
            0 -> {
                // Throws when byteCount is negative or larger than the buffer holds.
                checkOffsetAndCount(source.size, 0L, byteCount)

                var remaining = byteCount
                // With 8192-byte segments and byteCount 100000, the first pass writes 65536 bytes.
                // The second pass gathers five segments and is capped at the remaining 34464.
                while (remaining > 0L) {
                    // Gather whole segments until 64 KiB or the rest of byteCount is reached.
                    var toWrite = 0L
                    var segment = source.head!!
                    while (toWrite < 65536L) {
                        toWrite += (segment.limit - segment.pos).toLong()
                        if (toWrite >= remaining) {
                            toWrite = remaining
                            break
                        }
                        segment = segment.next!!
                    }

                    val timeout = target as AsyncTimeout
                    val sink = secondary as Sink
                    timeout.enter()
                    try {
                        try {
                            // An IOException raised after the timeout fired is replaced by the
                            // timeout exception, with the IOException as cause. Any exception
                            // still exits the timeout before it propagates.
                            sink.write(source, toWrite)
                        } catch (e: IOException) {
                            throw if (timeout.exit()) timeout.newTimeoutException(e) else e
                        }
                    } catch (e: Throwable) {
                        timeout.exit()
                        throw e
                    }
                    // If exit returns true after a successful write, the deadline passed during
                    // the write, so it is reported as timed out.
                    if (timeout.exit()) {
                        throw timeout.newTimeoutException(null)
                    }
                    remaining -= toWrite
                }
            }
            else -> {
                checkOffsetAndCount(source.size, 0L, byteCount)

                var remaining = byteCount
                while (remaining > 0) {
                    (secondary as Timeout).throwIfReached()
                    val head = source.head!!
                    // Writes at most the head segment's readable bytes. With 10000 remaining and
                    // 8192 readable, 8192 bytes go now and 1808 on the next pass.
                    val toWrite = min(remaining, (head.limit - head.pos).toLong())
                    (target as OutputStream).write(head.data, head.pos, toWrite.toInt())

                    head.pos += toWrite.toInt()
                    remaining -= toWrite
                    source.size -= toWrite

                    // A drained head segment is unlinked from the buffer and returned to the pool.
                    if (head.pos == head.limit) {
                        source.head = head.pop()
                        SegmentPool.recycle(head)
                    }
                }
            }
        }
    }

    override fun flush() {
        when (kind) {
            0 -> {
                val timeout = target as AsyncTimeout
                val sink = secondary as Sink
                timeout.enter()
                try {
                    try {
                        sink.flush()
                    } catch (e: IOException) {
                        throw if (timeout.exit()) timeout.newTimeoutException(e) else e
                    }
                } catch (e: Throwable) {
                    timeout.exit()
                    throw e
                }
                if (timeout.exit()) {
                    throw timeout.newTimeoutException(null)
                }
            }
            else -> (target as OutputStream).flush()
        }

    }

    override fun close() {
        when (kind) {
            0 -> {
                val timeout = target as AsyncTimeout
                val sink = secondary as Sink
                timeout.enter()
                try {
                    try {
                        sink.close()
                    } catch (e: IOException) {
                        throw if (timeout.exit()) timeout.newTimeoutException(e) else e
                    }
                } catch (e: Throwable) {
                    timeout.exit()
                    throw e
                }
                if (timeout.exit()) {
                    throw timeout.newTimeoutException(null)
                }
            }
            else -> (target as OutputStream).close()
        }

    }

    /**
     * Returns the timeout that governs this sink: the AsyncTimeout itself for kind 0, otherwise
     * the Timeout passed as secondary.
     */
    override fun timeout(): Timeout {
        when (kind) {
            0 -> return target as AsyncTimeout;
            else -> return secondary as Timeout
        }
    }

    override fun toString(): String {
        when (kind) {
            0 -> return "AsyncTimeout.sink(" + secondary + ")";
            else -> return "sink(" + target + ")"
        }

    }
}

// Okio's public entry to AsyncTimeout's protected newTimeoutException.
private fun AsyncTimeout.newTimeoutException(cause: IOException?): IOException = `access$newTimeoutException`(cause)
