/*
 * Models one broadcast program built from either a ProgramEntry or a ReminderCD. Each constructor
 * copies the fields, preformats HH:mm start and stop times, and builds a weekday-and-date label
 * prefixed in Russian with today, yesterday or tomorrow when one applies. progress() reports how
 * far through its airing the program is and caches the answer. Equality and hash are by id only.
 */
package app.program

import app.model.ProgramEntry
import app.model.ReminderCD
import app.util.MiscUtils
import dates.isToday
import dates.isTomorrow
import dates.isYesterday
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.max

open class Program {
    /**
     * Set by progress(); while non-null it is returned unchanged, so progress stays fixed until
     * something resets this to null.
     */
    var cachedProgress: Int? = null

    val id: String
    var title: String
    val subtitle: String?
    val start: Date
    val stop: Date
    var channelIndex: Int
    val channelName: String
    val info: String?
    val category: String?

    var live = false
    val hasArchive: Boolean
    val hasRecord: Boolean
    var premiere = false
    var watched = false
    var recorded = false
    var episodeName = ""
    var episodeNumber = ""
    var episodeIndex = 0

    var type = ProgramStatus.NONE
    var repeat = false
    var adult = false

    val startTime: String
    val stopTime: String
    val dateLabel: String

    constructor(
        prog: ProgramEntry
    ) {
        id = prog.id
        title = prog.channelBothId
        subtitle = prog.channelId
        start = Date(prog.start)
        stop = Date(prog.stop)
        channelIndex = prog.timeshift
        channelName = prog.name
        info = prog.subTitle
        category = prog.category
        hasArchive = prog.isLive
        hasRecord = prog.isPremier

        val dateFormat = SimpleDateFormat("HH:mm");

        startTime = dateFormat.format(start)
        stopTime = dateFormat.format(stop)

        // Full weekday name in the default locale; for example, a start today gets "Сегодня, "
        // inserted before the formatted date, and dates further away get no prefix.
        val simpleDateFormat = SimpleDateFormat("EEEE, dd MMMM")
        dateLabel = buildString {
            append(simpleDateFormat.format(start))

            if (isToday(start)) {
                insert(0, "Сегодня, ")
            } else if (isYesterday(start)) {
                insert(0, "Вчера, ")
            } else if (isTomorrow(start)) {
                insert(0, "Завтра, ")
            }
        }
    }

    constructor(
        prog: ReminderCD
    ) {
        id = prog.programId
        title = prog.channelBothId
        subtitle = prog.channelId
        start = Date(prog.start)
        stop = Date(prog.stop)
        channelIndex = prog.timeshift
        // Unlike the ProgramEntry constructor, this one fills the episode fields from the
        // reminder's channel name, number and UUID.
        episodeName = prog.channelName
        episodeIndex = prog.channelNumber
        episodeNumber = prog.channelUUID
        channelName = prog.name
        info = prog.subTitle
        category = prog.category
        adult = prog.isWrong
        hasArchive = prog.isLive
        hasRecord = prog.isPremier

        val dateFormat = SimpleDateFormat("HH:mm");

        startTime = dateFormat.format(start)
        stopTime = dateFormat.format(stop)

        val simpleDateFormat = SimpleDateFormat("EEEE, dd MMMM")
        dateLabel = buildString {
            append(simpleDateFormat.format(start))

            if (isToday(start)) {
                insert(0, "Сегодня, ")
            } else if (isYesterday(start)) {
                insert(0, "Вчера, ")
            } else if (isTomorrow(start)) {
                insert(0, "Завтра, ")
            }
        }

        repeat = prog.isActive
    }

    fun progress(): Int {
        val cachedProgress = this.cachedProgress
        if (cachedProgress != null) {
            return cachedProgress
        }

        val now = Date()

        // Example: start 10:00, stop 11:00 and now 10:15 gives 15 minutes times 100 over 60
        // minutes, which is 25. The max keeps a running program at 1 or more, so only -1 means the
        // program is not on air.
        val progress = if (start <= now && stop >= now) {
            max(
                1,
                ((((now.time - start.time) * 100) / (stop.time - start.time))).toInt()
            )
        } else {
            -1
        }

        this.cachedProgress = progress
        return progress
    }

    fun channelLine(): String {
        return MiscUtils.concatPair(channelName, info ?: "")
    }

    /**
     * Final, so subclasses keep id-only equality; a ProgramDetail equals a Program that has the
     * same id.
     */
    final override fun equals(other: Any?): Boolean {
        return other is Program && other.id == id
    }

    final override fun hashCode(): Int {
        return id.hashCode()
    }
}
