package app.channels

import androidx.sqlite.SQLiteConnection

/**
 * Carries a server-side channel rename into the user data. Kind 2 renames the user's ChannelCD
 * rows with that channel id; any other kind renames the channel in ReminderCD for the user
 * channels of that id that have no user-given name.
 */
class ChannelRenameAction(
    private val name: String,
    private val channelId: String,
    private val kind: Int,
) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        val sql = when (kind) {
            2 -> "update ChannelCD set name = ? where id = ?"
            else -> "update ReminderCD set channelName = ? where channelUUID in (select uuid from ChannelCD where id = ? and userName is null)"
        }
        val statement = connection.prepare(sql)
        try {
            statement.bindText(1, name)
            statement.bindText(2, channelId)
            statement.step()
        } finally {
            statement.close()
        }
    }
}
