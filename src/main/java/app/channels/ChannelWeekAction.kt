package app.channels

import app.model.ChannelTag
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
) : (b2.a_2) -> Unit {

    /**
     * Kind 0 keeps the channel id in key and the week in extra. Kind 1 swaps these and keeps the
     * week in key and the id list in extra.
     */
    constructor(dao: ProgramDao, channelBothId: String, week: String, version: Int, programs: ArrayList<*>) :
        this(0, dao, channelBothId, week, version, programs)

    constructor(dao: ProgramDao, programs: ArrayList<*>, channelBothIds: ArrayList<*>, week: String, version: Int) :
        this(1, dao, week, channelBothIds, version, programs)

    override fun invoke(connection: b2.a_2) {
        when (kind) {
            0 -> {
                val week = extra as String
                val channelBothId = key
                // New programs are written before stale rows for the week are deleted.
                dao.replacePrograms(programs)
                // The ids passed on to the delete come from p2.f0_2.y applied to this channel id.
                val activeIds = p2.f0_2.y(channelBothId)
                dao.deleteStalePrograms(version, week, activeIds)
                dao.updateSchedule(ChannelTag(channelBothId, week, version))
            }

            else -> {
                val channelBothIds = extra as ArrayList<*>
                val week = key
                dao.replacePrograms(programs)
                dao.deleteStalePrograms(version, week, channelBothIds)
                // Every id in the list must be a String, otherwise the cast throws.
                val tags = channelBothIds.map { ChannelTag(it as String, week, version) }
                // Kind 1 writes one ChannelTag per channel through ScheduleListQuery kind 1.
                a.a_2.B(dao.database, false, true, ScheduleListQuery(dao, tags, 1))
            }
        }
    }
}
