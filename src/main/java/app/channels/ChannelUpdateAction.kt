/*
 * Runs one SQL update on a given connection, keyed by channel UUID, to store a channel's name and
 * number. Mode 0 writes them to ChannelCD as userName and number. Any other mode copies them into
 * ReminderCD's channelName and channelNumber, so calling the action once per mode keeps both
 * tables in step.
 */
package app.channels

import androidx.sqlite.SQLiteConnection

internal class ChannelUpdateAction(private val channelNumber: Int, private val mode: Int, private val channelName: String?, private val channelUuid: String): Function1<SQLiteConnection, Any> {
    override fun invoke(conn: SQLiteConnection): Any {
        when (mode) {
            0 -> {
                // Сохранение имени и номера канала в основной локальной модели
                // Обновление имени и номера для записи с совпадающим UUID
                val sql = "update ChannelCD set `userName` = ?, `number` = ? where uuid = ?"
                val statement = conn.prepare(sql)
                try {
                    // A null name is bound as SQL NULL, so mode 0 can clear userName.
                    if (channelName == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindText(1, channelName)
                    }
                    statement.bindLong(2, channelNumber.toLong())
                    statement.bindText(3, channelUuid)
                    statement.step()
                } finally {
                    statement.close()
                }
            }

            else -> {
                // Синхронизация данных канала в напоминаниях
                // Обновление имени и номера по совпадающему UUID
                val sql = "update ReminderCD set channelName = ?, channelNumber = ? where channelUUID = ?"
                val statement = conn.prepare(sql)
                try {
                    // In this mode the name must be non-null: the !! throws NullPointerException
                    // before the update runs, and the finally block still closes the statement.
                    statement.bindText(1, channelName!!)
                    statement.bindLong(2, channelNumber.toLong())
                    statement.bindText(3, channelUuid)
                    statement.step()
                } finally {
                    statement.close()
                }
            }
        }
        return Unit
    }
}
