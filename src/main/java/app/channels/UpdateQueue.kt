/*
 * Turns ReminderCD entities into Room statements keyed by uuid. createQuery and bind must be built
 * with the same kind, because the placeholder counts differ: 1 for the delete and 33 for the
 * update.
 */
package app.channels

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import app.model.ReminderCD

/**
 * Delete/update adapter of ReminderCD rows, found by uuid: kind 1 deletes the row, any other kind
 * rewrites every column.
 */
class UpdateQueue(private val kind: Int) : EntityDeleteOrUpdateAdapter<Any?>() {
    override fun createQuery(): String = when (kind) {
        1 -> "DELETE FROM `ReminderCD` WHERE `uuid` = ?"
        else -> "UPDATE OR ABORT `ReminderCD` SET `programId` = ?,`name` = ?,`start` = ?,`stop` = ?,`channelId` = ?,`timeshift` = ?,`channelBothId` = ?,`channelUUID` = ?,`channelNumber` = ?,`channelName` = ?,`uuid` = ?,`isActive` = ?,`isWrong` = ?,`week` = ?,`version` = ?,`actors` = ?,`age` = ?,`category` = ?,`country` = ?,`desc` = ?,`directors` = ?,`genres` = ?,`images` = ?,`imdbRating` = ?,`imdbURL` = ?,`isLive` = ?,`isPremier` = ?,`kpRating` = ?,`kpURL` = ?,`subTitle` = ?,`year` = ?,`presenters` = ? WHERE `uuid` = ?"
    }

    override fun bind(statement: SQLiteStatement, entity: Any?) {
        val reminder = entity as ReminderCD
        when (kind) {
            1 -> statement.bindText(1, reminder.uuid)
            else -> {
                // The 32 SET placeholders come first, uuid among them at index 11, so the WHERE
                // uuid lands at index 33.
                bindReminder(statement, reminder)
                statement.bindText(33, reminder.uuid)
            }
        }
    }
}
