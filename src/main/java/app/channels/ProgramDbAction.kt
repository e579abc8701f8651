/*
 * Runs one of three queries on a given connection, using the start and stop bounds passed at
 * construction. Mode 0 purges old Program rows, mode 1 reads matching active reminders, and any
 * other mode purges old ReminderCD rows. Only mode 1 returns data; the other modes return Unit.
 */
package app.channels

import androidx.sqlite.SQLiteConnection
import app.program.ReminderLite

internal class ProgramDbAction(private val start: Long, private val stop: Long, private val mode: Int) : Function1<SQLiteConnection, Any> {
    override fun invoke(conn: SQLiteConnection): Any {
        when (mode) {
            0 -> {
                // Удаление программ, начавшихся и закончившихся раньше заданных границ
                val purgeProgramsSql = "delete from Program where start < ? and stop < ?"
                // Both conditions must hold, so a row is removed only when its start is before
                // start and its stop is before stop.
                val statement = conn.prepare(purgeProgramsSql)
                try {
                    statement.bindLong(1, start)
                    statement.bindLong(2, stop)
                    statement.step()
                } finally {
                    statement.close()
                }
            }

            1 -> {
                // Поиск напоминаний, совпадающих по начале программы
                val sql = "select programId, start, stop, name, subTitle, channelNumber, channelName from remindercd where start = ? and stop > ? and isActive = 1 and isWrong = 0 order by channelNumber"
                // The query matches start exactly but uses stop as a strict lower bound. It keeps
                // only rows with isActive 1 and isWrong 0 and orders them by channel number, and
                // with no match the returned list is empty.
                val statement = conn.prepare(sql)
                val reminders = ArrayList<ReminderLite>()
                try {
                    statement.bindLong(1, start)
                    statement.bindLong(2, stop)
                    while (statement.step()) {
                        val progId = statement.getText(0)
                        val startTime = statement.getLong(1)
                        val stopTime = statement.getLong(2)
                        val progName = statement.getText(3)
                        // subTitle is the only nullable column here, so the other columns are read
                        // directly.
                        val subtitle = if (statement.isNull(4)) null else statement.getText(4)
                        val chNum = statement.getLong(5).toInt()
                        val chName = statement.getText(6)
                        reminders.add(ReminderLite(progId, startTime, stopTime, progName, subtitle, chNum, chName))
                    }
                } finally {
                    statement.close()
                }
                return reminders
            }

            else -> {
                // Удаление напоминаний, начавшихся и закончившихся раньше заданных границ
                val cleanupSql = "delete from ReminderCD where start < ? and stop < ?"
                // The same two-bound rule as mode 0, applied to ReminderCD.
                val statement = conn.prepare(cleanupSql)
                try {
                    statement.bindLong(1, start)
                    statement.bindLong(2, stop)
                    statement.step()
                } finally {
                    statement.close()
                }
            }
        }
        return Unit
    }
}
