package app.settings

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the legacy "settings.db" (channel sets, their channels and the keyword tags) so that its
 * content can be migrated. The tables and columns are the ones the migration reads; a file of an
 * older version gets the columns it lacks, so the migration's queries find them.
 */
class SettingsDatabaseHelper(
    context: Context,
    name: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
) : SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {
        ensureSchema(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        ensureSchema(db)
    }

    private fun ensureSchema(db: SQLiteDatabase) {
        for ((table, columns) in TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS $table (${columns.joinToString(", ")})")
            val present = HashSet<String>()
            db.rawQuery("PRAGMA table_info($table)", null).use { cursor ->
                val nameIndex = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) present.add(cursor.getString(nameIndex))
            }
            for (column in columns) {
                val columnName = column.substringBefore(' ')
                if (columnName !in present) db.execSQL("ALTER TABLE $table ADD COLUMN ${column.removeSuffix(" PRIMARY KEY AUTOINCREMENT")}")
            }
        }
    }

    private companion object {
        val TABLES = linkedMapOf(
            "channelsset" to listOf("id INTEGER PRIMARY KEY AUTOINCREMENT", "name TEXT"),
            "channel" to listOf(
                "id INTEGER PRIMARY KEY AUTOINCREMENT",
                "channelssetid INTEGER",
                "channelid TEXT",
                "name TEXT",
                "basename TEXT",
                "number INTEGER",
                "timeshift INTEGER DEFAULT 0",
                "copy_channel_id TEXT",
                "sort_id INTEGER DEFAULT 0",
            ),
            "tag" to listOf(
                "id INTEGER PRIMARY KEY AUTOINCREMENT",
                "keyword TEXT",
                "active INTEGER DEFAULT 1",
                "is_case INTEGER DEFAULT 0",
                "rules TEXT",
            ),
            "tagkeyword" to listOf("tagid INTEGER", "keyword TEXT"),
            "tagchannel" to listOf("tagid INTEGER", "channel TEXT"),
        )
    }
}
