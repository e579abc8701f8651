package app.channels

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import app.model.ChannelTag

/** Delete adapter of ProgramVersion: removes the row of a channel's week. kind 0 is the only one. */
class ProgramUpdateAdapter(@Suppress("unused") private val kind: Int) : EntityDeleteOrUpdateAdapter<ChannelTag>() {
    override fun createQuery(): String = "DELETE FROM `ProgramVersion` WHERE `bothId` = ? AND `week` = ?"

    override fun bind(statement: SQLiteStatement, entity: ChannelTag) {
        statement.bindText(1, entity.bothId)
        statement.bindText(2, entity.week)
    }
}
