package app.channels

import androidx.sqlite.SQLiteConnection
import app.model.ChannelTag

/** Stores (insert or replace) the version row of a channel's week. kind 1 is the only one. */
class ChannelUpdateBlock(
    private val dao: ProgramDao,
    @Suppress("unused") private val kind: Int,
    private val version: ChannelTag,
) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        dao.__insertAdapterOfProgramVersion.insert(connection, version)
    }
}
