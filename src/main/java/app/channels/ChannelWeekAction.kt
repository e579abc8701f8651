package app.channels

import androidx.sqlite.SQLiteConnection
import app.model.ChannelTag
import app.model.ProgramEntry
import java.io.Serializable

// kind 0 stores the programs of one channel for a week,
// kind 1 stores the programs of several channels for a week.
class ChannelWeekAction private constructor(
    val kind: Int,
    val dao: ProgramDao,
    val key: String,
    val extra: Serializable,
    val version: Int,
    val programs: ArrayList<*>
) : (SQLiteConnection) -> Unit {

    /**
     * Kind 0 keeps the channel id in key and the week in extra. Kind 1 swaps these and keeps the
     * week in key and the id list in extra.
     */
    constructor(dao: ProgramDao, channelBothId: String, week: String, version: Int, programs: ArrayList<*>) :
        this(0, dao, channelBothId, week, version, programs)

    constructor(dao: ProgramDao, programs: ArrayList<*>, channelBothIds: ArrayList<*>, week: String, version: Int) :
        this(1, dao, week, channelBothIds, version, programs)

    override fun invoke(connection: SQLiteConnection) {
        when (kind) {
            0 -> {
                val week = extra as String
                val channelBothId = key
                // New programs are written before stale rows for the week are deleted.
                dao.replacePrograms(programs as List<ProgramEntry>)
                // The delete is limited to this one channel id.
                val activeIds = listOf(channelBothId)
                dao.deleteStalePrograms(version, week, activeIds)
                dao.updateSchedule(ChannelTag(channelBothId, week, version))
            }

            else -> {
                val channelBothIds = extra as ArrayList<String>
                val week = key
                dao.replacePrograms(programs as List<ProgramEntry>)
                dao.deleteStalePrograms(version, week, channelBothIds)
                // Every id in the list must be a String, otherwise the cast throws.
                val tags = channelBothIds.map { ChannelTag(it as String, week, version) }
                // Kind 1 writes one ChannelTag per channel.
                tags.forEach { dao.updateSchedule(it) }
            }
        }
    }
}
