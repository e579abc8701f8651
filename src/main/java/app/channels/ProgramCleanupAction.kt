/*
 * Refreshes one channel's program schedule on a connection: it first passes staleIds to
 * replacePrograms, then deletes every program whose id is in programIds, and finally records a
 * ChannelTag made of channelBothId, week and version. The steps run in that order within one call.
 */
package app.channels

import androidx.room.util.appendPlaceholders
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import app.model.ChannelTag
import app.model.ProgramEntry

class ProgramCleanupAction(
    private val store: ProgramDao,
    private val channelBothId: String,
    private val week: String,
    private val version: Int,
    private val staleIds: ArrayList<ProgramEntry>,
    private val programIds: ArrayList<String>,
) : (SQLiteConnection) -> Unit {

    override fun invoke(connection: SQLiteConnection) {
        val _dao = store
        val _channelBothId = channelBothId
        val _week = week
        val _version = version
        _dao.replacePrograms(staleIds)
        val ids = programIds
        // Programs are deleted in batches of 600 ids
        val batches = ids.chunked(600)
        for (batch in batches) {
            val builder = StringBuilder()
            builder.append("delete from program where id in (")
            appendPlaceholders(builder, batch.size)
            builder.append(")")
            // Each batch gets its own placeholder list and runs as a kind-2 DbQueryAction whose
            // changed-row count is not used; 1,250 ids become batches of 600, 600 and 50, and an
            // empty programIds runs no delete at all.
            performBlocking(_dao.__db, false, true, DbQueryAction<Int>(2, builder.toString(), batch))
        }
        _dao.updateSchedule(ChannelTag(_channelBothId, _week, _version))
    }
}
