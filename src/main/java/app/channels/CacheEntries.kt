package app.channels

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.model.Suggestion

/**
 * Insert adapter of the support database's suggestion table. The one kind in use is 2; a
 * suggestion already stored under the same key and text is replaced, which renews its lastTime.
 */
class CacheEntries(@Suppress("unused") private val kind: Int) : EntityInsertAdapter<Suggestion>() {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `suggestion` (`key`,`lastTime`,`text`) VALUES (?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: Suggestion) {
        statement.bindTextOrNull(1, entity.key)
        statement.bindLong(2, entity.lastTime)
        statement.bindText(3, entity.text)
    }
}
