/*
 * Builds the INSERT OR REPLACE statements that write userdata rows, with one adapter per table
 * chosen by kind. createQuery gives the SQL and bind fills its numbered placeholders from the
 * entity. For each kind, the column list in the SQL and the bind indexes must stay in the same
 * order, so a new column has to be added to both at the same position. bind casts the untyped
 * entity to the kind's model class, so a row from another table throws ClassCastException.
 * Nullable text goes through bindTextOrNull, and the ReminderCD branch goes through bindReminder.
 */
package app.channels

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.model.ChannelDetailEntry
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import app.model.FilterEntity
import app.model.Provider
import app.model.ReminderCD
import app.model.TagCD

/**
 * Insert adapter of the userdata tables; kind picks the table: 3 ChannelSetCD, 4 ChannelServer,
 * 5 ChannelCD, 6 Provider, 7 TagCD, 8 FilterCD, any other value ReminderCD. A row with the same
 * primary key is replaced.
 */
class Cache(private val kind: Int) : EntityInsertAdapter<Any?>() {
    /**
     * Placeholders are 1-based in column order. For kind 3, `name` is ?1, `order` is ?2 and `uuid`
     * is ?3, which matches the three bind calls of branch 3 below.
     */
    override fun createQuery(): String = when (kind) {
        3 -> "INSERT OR REPLACE INTO `ChannelSetCD` (`name`,`order`,`uuid`) VALUES (?,?,?)"
        4 -> "INSERT OR REPLACE INTO `ChannelServer` (`id`,`name`,`version`,`isNew`,`altNames`,`origId`,`priority`,`providers`,`timezones`) VALUES (?,?,?,?,?,?,?,?,?)"
        5 -> "INSERT OR REPLACE INTO `ChannelCD` (`id`,`name`,`number`,`order`,`setUUID`,`timeshift`,`userName`,`uuid`) VALUES (?,?,?,?,?,?,?,?)"
        6 -> "INSERT OR REPLACE INTO `Provider` (`id`,`name`,`order`,`version`) VALUES (?,?,?,?)"
        7 -> "INSERT OR REPLACE INTO `TagCD` (`name`,`type`,`isActive`,`category`,`channelsType`,`channelIds`,`specify`,`uuid`) VALUES (?,?,?,?,?,?,?,?)"
        // Each weekday gets a start and a stop column, Monday first. So ?3 and ?4 are Monday and
        // ?15 and ?16 are Sunday, and bind keeps that pairing.
        8 -> "INSERT OR REPLACE INTO `FilterCD` (`id`,`name`,`mondayStart`,`mondayStop`,`tuesdayStart`,`tuesdayStop`,`wednesdayStart`,`wednesdayStop`,`thursdayStart`,`thursdayStop`,`fridayStart`,`fridayStop`,`saturdayStart`,`saturdayStop`,`sundayStart`,`sundayStop`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        else -> "INSERT OR REPLACE INTO `ReminderCD` (`programId`,`name`,`start`,`stop`,`channelId`,`timeshift`,`channelBothId`,`channelUUID`,`channelNumber`,`channelName`,`uuid`,`isActive`,`isWrong`,`week`,`version`,`actors`,`age`,`category`,`country`,`desc`,`directors`,`genres`,`images`,`imdbRating`,`imdbURL`,`isLive`,`isPremier`,`kpRating`,`kpURL`,`subTitle`,`year`,`presenters`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    /**
     * Takes the same branch as createQuery from kind, so each kind's SQL is paired with its own
     * binds. The cast fails if the entity is not the model class of that kind.
     */
    override fun bind(statement: SQLiteStatement, entity: Any?) {
        when (kind) {
            3 -> {
                val set = entity as ChannelSetEntity
                statement.bindText(1, set.name)
                statement.bindInt(2, set.order)
                statement.bindText(3, set.uuid)
            }
            4 -> {
                val server = entity as ChannelDetailEntry
                statement.bindText(1, server.id)
                statement.bindText(2, server.name)
                statement.bindText(3, server.version)
                // bindBoolean stores the flag as the integer 1 or 0, since SQLite has no boolean
                // column type.
                statement.bindBoolean(4, server.isNew)
                statement.bindTextOrNull(5, server.altNames)
                statement.bindTextOrNull(6, server.origId)
                // priority is a nullable Int. Copying it to a local lets the null check smart-cast
                // it, so a missing priority is stored as SQL NULL instead of a number.
                val priority = server.priority
                if (priority == null) statement.bindNull(7) else statement.bindInt(7, priority)
                statement.bindTextOrNull(8, server.providers)
                statement.bindTextOrNull(9, server.timezones)
            }
            5 -> {
                val channel = entity as ChannelEntity
                statement.bindText(1, channel.id)
                statement.bindText(2, channel.name)
                statement.bindInt(3, channel.number)
                statement.bindInt(4, channel.order)
                statement.bindText(5, channel.setUUID)
                statement.bindInt(6, channel.timeshift)
                // userName is the only nullable channel column. A channel the user has not renamed
                // gets NULL here.
                statement.bindTextOrNull(7, channel.userName)
                statement.bindText(8, channel.uuid)
            }
            6 -> {
                val provider = entity as Provider
                statement.bindText(1, provider.id)
                statement.bindText(2, provider.name)
                statement.bindInt(3, provider.order)
                statement.bindText(4, provider.version)
            }
            7 -> {
                val tag = entity as TagCD
                statement.bindText(1, tag.name)
                statement.bindInt(2, tag.type)
                statement.bindBoolean(3, tag.isActive)
                // category, channelIds and specify may be absent and go in as NULL. type and
                // channelsType are always bound as integers.
                statement.bindTextOrNull(4, tag.category)
                statement.bindInt(5, tag.channelsType)
                statement.bindTextOrNull(6, tag.channelIds)
                statement.bindTextOrNull(7, tag.specify)
                statement.bindText(8, tag.uuid)
            }
            8 -> {
                val filter = entity as FilterEntity
                // The id is bound like any other column, so REPLACE overwrites the filter stored
                // under that id.
                statement.bindInt(1, filter.id)
                statement.bindText(2, filter.name)
                statement.bindInt(3, filter.mondayStart)
                statement.bindInt(4, filter.mondayStop)
                statement.bindInt(5, filter.tuesdayStart)
                statement.bindInt(6, filter.tuesdayStop)
                statement.bindInt(7, filter.wednesdayStart)
                statement.bindInt(8, filter.wednesdayStop)
                statement.bindInt(9, filter.thursdayStart)
                statement.bindInt(10, filter.thursdayStop)
                statement.bindInt(11, filter.fridayStart)
                statement.bindInt(12, filter.fridayStop)
                statement.bindInt(13, filter.saturdayStart)
                statement.bindInt(14, filter.saturdayStop)
                statement.bindInt(15, filter.sundayStart)
                statement.bindInt(16, filter.sundayStop)
            }
            else -> bindReminder(statement, entity as ReminderCD)
        }
    }
}

/** Binds every ReminderCD column in table order; UpdateQueue reuses it for its SET list. */
internal fun bindReminder(statement: SQLiteStatement, reminder: ReminderCD) {
    // Indexes 1 to 32 follow the ReminderCD column list of Cache's insert statement one for one.
    // Reordering or inserting a bind shifts every later column.
    statement.bindText(1, reminder.programId)
    statement.bindText(2, reminder.name)
    // start and stop are bound as 64-bit integers, so the reminder time queries compare them as
    // numbers.
    statement.bindLong(3, reminder.start)
    statement.bindLong(4, reminder.stop)
    statement.bindText(5, reminder.channelId)
    statement.bindInt(6, reminder.timeshift)
    statement.bindText(7, reminder.channelBothId)
    statement.bindText(8, reminder.channelUUID)
    statement.bindInt(9, reminder.channelNumber)
    statement.bindText(10, reminder.channelName)
    statement.bindText(11, reminder.uuid)
    statement.bindBoolean(12, reminder.isActive)
    statement.bindBoolean(13, reminder.isWrong)
    // From week onward most text columns are nullable. The flags isLive and isPremier (26 and 27)
    // are bound as 1 or 0 between them.
    statement.bindTextOrNull(14, reminder.week)
    statement.bindTextOrNull(15, reminder.version)
    statement.bindTextOrNull(16, reminder.actors)
    statement.bindTextOrNull(17, reminder.age)
    statement.bindTextOrNull(18, reminder.category)
    statement.bindTextOrNull(19, reminder.country)
    statement.bindTextOrNull(20, reminder.desc)
    statement.bindTextOrNull(21, reminder.directors)
    statement.bindTextOrNull(22, reminder.genres)
    statement.bindTextOrNull(23, reminder.images)
    statement.bindTextOrNull(24, reminder.imdbRating)
    statement.bindTextOrNull(25, reminder.imdbURL)
    statement.bindBoolean(26, reminder.isLive)
    statement.bindBoolean(27, reminder.isPremier)
    statement.bindTextOrNull(28, reminder.kpRating)
    statement.bindTextOrNull(29, reminder.kpURL)
    statement.bindTextOrNull(30, reminder.subTitle)
    statement.bindTextOrNull(31, reminder.year)
    statement.bindTextOrNull(32, reminder.presenters)
}

/** A null text is bound as SQL NULL. */
internal fun SQLiteStatement.bindTextOrNull(index: Int, value: String?) {
    // bindText takes only a non-null String, so null has to go to bindNull. For example, a channel
    // with no userName stores NULL in ChannelCD column 7.
    if (value == null) bindNull(index) else bindText(index, value)
}
