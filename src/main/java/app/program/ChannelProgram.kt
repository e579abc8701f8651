/*
 * Wraps a stored channel entity for display and program lookup, keyed by bothId, which is the id
 * joined with its time shift. It formats the channel name with its number or shift. It loads the
 * channel's programs by building a SQL query and running it through searchPrograms. Each result is
 * attached to this channel through CoroutineRunner before reminders are marked.
 */
package app.program

import app.channels.CalendarSyncManager
import app.model.ChannelEntity
import app.runtime.CoroutineRunner

class ChannelProgram(
    channelCD: ChannelEntity,
) : NamedItem(channelCD.id, channelCD.name) {
    val channelNumber = channelCD.number
    val sourceId = channelCD.uuid
    val channelName = channelCD.userName ?: channelCD.name
    val timeShift = channelCD.timeshift
    val channelIndex = channelCD.order

    /**
     * Example: id "42" with timeShift 3 gives "42_3"; this key drives equality and the program
     * query.
     */
    val bothId get() = "${id}_$timeShift"

    /** The key its icon is loaded by (ImageCache.loadChannelIcon takes the channel id). */
    val iconUrl get() = id

    /** The names the detail and reminder pages use: uuid = sourceId, number = channelNumber. */
    val uuid get() = sourceId
    val number get() = channelNumber
    fun bothId() = bothId
    fun channelText() = numberedName()

    fun shiftedName(): String {
        val name = channelName
        val shift = timeShift

        return when {
            shift == 0 -> name
            // Shift 2 gives "Name (смещ. +2)"; a negative shift already carries its minus sign, so
            // -3 gives "Name (смещ. -3)".
            shift > 0 -> "$name (смещ. +$shift)"
            else -> "$name (смещ. $shift)"
        }
    }

    fun numberedName(): String {
        return "$channelNumber. $channelName"
    }

    fun loadPrograms(
        filters: List<String>,
        userData: CalendarSyncManager,
    ): List<Program> {
        val query = buildString {
            // Single quotes in bothId are doubled, so "a'b" becomes "a''b" and stays one SQL
            // string literal; filters are appended as given, joined with "and".
            append("select * from program where channelBothId = '${bothId.replace("'", "''")}'")
            if (filters.isNotEmpty()) {
                append(" and ${filters.joinToString(" and ")}")
            }
            append(" order by start")
        }

        // A null result is treated as no programs, so the later steps and the caller always get a
        // list.
        val programs = userData.searchPrograms(query) ?: emptyList()

        programs.forEach {
            CoroutineRunner.attach(it, this)
        }

        markReminders(programs, userData)

        return programs
    }

    override fun equals(other: Any?): Boolean {
        return other is ChannelProgram && other.bothId == bothId
    }

    override fun hashCode(): Int {
        return bothId.hashCode()
    }
}
