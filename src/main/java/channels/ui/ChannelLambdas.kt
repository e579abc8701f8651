package channels.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.model.ProgramEntry
import app.program.Program
import app.program.ProgramDate
import java.util.Date

/**
 * The channel screens' lambdas that capture nothing. Kinds 0 and 1 are row callbacks of the
 * new-channels panel that take no action there (a click on one of the user's channels, and the
 * delete button of a catalog row, which the panel does not offer). Kind 2 (ChannelsViewModel's
 * switchMap) turns the LiveData of one channel's programs into the preview's rows: the programs
 * with a ProgramDate row before each day, and the position of the first program not yet over.
 */
class ChannelLambdas<R>(val kind: Int) : (Any?) -> R {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): R = when (kind) {
        2 -> (input as LiveData<List<*>>).map { rows -> withDates(rows) }
        else -> Unit
    } as R

    private fun withDates(rows: List<*>): Pair<List<Any>, Int> {
        val items = ArrayList<Any>()
        var lastDate: String? = null
        var position = -1
        val now = Date()
        for (row in rows) {
            val program = if (row is ProgramEntry) Program(row) else row as Program
            if (program.dateLabel != lastDate) {
                lastDate = program.dateLabel
                items.add(ProgramDate(program.dateLabel))
            }
            if (position < 0 && program.stop > now) position = items.size
            items.add(program)
        }
        return Pair(items, if (position < 0) 0 else position)
    }
}
