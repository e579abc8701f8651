/*
 * Turns Program and ProgramVersion entities into bound INSERT OR REPLACE statements for Room.
 * createQuery picks the SQL by kind, and bind fills its placeholders from the entity. Both read
 * the same kind, so the column order in the SQL and the bind indices must stay in step. Room
 * prepares the statement from createQuery and calls bind for each entity it inserts.
 */
package app.channels

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.model.ChannelTag
import app.model.ProgramEntry

/**
 * Insert adapter of programs_db; kind 0 writes Program rows, any other kind ProgramVersion rows. A
 * row with the same primary key is replaced.
 */
class ProgramStatementAdapter(private val kind: Int) : EntityInsertAdapter<Any?>() {
    override fun createQuery(): String = when (kind) {
        // The Program statement names 30 columns with 30 placeholders, and bind numbers them 1 to
        // 30 in this same order, so adding a column means editing both lists.
        0 -> "INSERT OR REPLACE INTO `Program` (`id`,`name`,`start`,`stop`,`channelId`,`timeshift`,`channelBothId`,`week`,`version`,`actors`,`age`,`altActors`,`altDirectors`,`altTitle`,`category`,`country`,`desc`,`directors`,`genres`,`images`,`imdbRating`,`imdbURL`,`isLive`,`isPremier`,`kpRating`,`kpURL`,`subTitle`,`year`,`presenters`,`altPresenters`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        else -> "INSERT OR REPLACE INTO `ProgramVersion` (`bothId`,`week`,`version`) VALUES (?,?,?)"
    }

    /**
     * The cast depends on kind: an entity of the other type throws ClassCastException before
     * anything is bound.
     */
    override fun bind(statement: SQLiteStatement, entity: Any?) {
        when (kind) {
            0 -> {
                val program = entity as ProgramEntry
                // Indices 1 to 9 are the non-null fields bound directly; from 10 on, the nullable
                // text columns go through bindTextOrNull.
                statement.bindText(1, program.id)
                statement.bindText(2, program.name)
                statement.bindLong(3, program.start)
                statement.bindLong(4, program.stop)
                statement.bindText(5, program.channelId)
                statement.bindInt(6, program.timeshift)
                statement.bindText(7, program.channelBothId)
                statement.bindText(8, program.week)
                statement.bindInt(9, program.version)
                statement.bindTextOrNull(10, program.actors)
                statement.bindTextOrNull(11, program.age)
                statement.bindTextOrNull(12, program.altActors)
                statement.bindTextOrNull(13, program.altDirectors)
                statement.bindTextOrNull(14, program.altTitle)
                statement.bindTextOrNull(15, program.category)
                statement.bindTextOrNull(16, program.country)
                statement.bindTextOrNull(17, program.desc)
                statement.bindTextOrNull(18, program.directors)
                statement.bindTextOrNull(19, program.genres)
                statement.bindTextOrNull(20, program.images)
                statement.bindTextOrNull(21, program.imdbRating)
                statement.bindTextOrNull(22, program.imdbURL)
                // bindBoolean stores the two flags as SQLite integers 1 or 0.
                statement.bindBoolean(23, program.isLive)
                statement.bindBoolean(24, program.isPremier)
                statement.bindTextOrNull(25, program.kpRating)
                statement.bindTextOrNull(26, program.kpURL)
                statement.bindTextOrNull(27, program.subTitle)
                statement.bindTextOrNull(28, program.year)
                statement.bindTextOrNull(29, program.presenters)
                statement.bindTextOrNull(30, program.altPresenters)
            }
            else -> {
                val version = entity as ChannelTag
                // These are the bothId and week pair that ProgramUpdateAdapter's delete matches
                // on, followed by the version number.
                statement.bindText(1, version.bothId)
                statement.bindText(2, version.week)
                statement.bindInt(3, version.version)
            }
        }
    }
}
