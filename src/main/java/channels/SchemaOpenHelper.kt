/*
 * Room's open delegate for four databases, each described by a compact Schema. The constructor
 * maps the database's runtime class to one Schema. Its Table entries parse short column strings
 * and produce both the CREATE statements and the TableInfo that validation expects, so the two
 * come from the same source. Schema hashes those statements with MD5 into the identity hash unless
 * fixed hashes are given. Opening requires the database to extend SchemaDatabase, which also uses
 * tableNames for clearAllTables.
 */
package channels

import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.zalnotix.tvguide.legacy.rdb.Database
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import java.security.MessageDigest

/**
 * The open delegate of the app's Room databases: creates, drops and validates the tables of the
 * schema that belongs to the database it is handed.
 */
class SchemaOpenHelper private constructor(
    private val database: RoomDatabase,
    private val schema: Schema,
) : RoomOpenDelegate(schema.version, schema.identityHash, schema.legacyIdentityHash) {

    /**
     * schemaOf picks the schema from the database's runtime class; any other class throws
     * IllegalArgumentException as the helper is built.
     */
    constructor(database: RoomDatabase) : this(database, schemaOf(database))

    /**
     * For each table in list order, runs its CREATE TABLE and then its indices; IF NOT EXISTS
     * keeps a rerun on existing tables from failing.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        schema.tables.forEach { table -> table.createStatements().forEach { connection.execSQL(it) } }
    }

    /**
     * Only tables are dropped here, because SQLite removes a table's indices along with it.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        schema.tables.forEach { connection.execSQL("DROP TABLE IF EXISTS `${it.name}`") }
    }

    override fun onCreate(connection: SQLiteConnection) {}

    /**
     * The cast throws ClassCastException for a database that does not extend SchemaDatabase.
     */
    override fun onOpen(connection: SQLiteConnection) {
        (database as SchemaDatabase).initInvalidationTracker(connection)
    }

    /**
     * Removes Room's FTS sync triggers before migrations run; none of these schemas declares an
     * FTS table.
     */
    override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {}

    /** Each table must have exactly the columns, keys and indices of its CREATE statement. */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Tables are checked in list order, and the first mismatch ends the check; tables in the
        // file that the schema does not list are never read.
        for (table in schema.tables) {
            val expected = table.info()
            val found = TableInfo.read(connection, table.name)
            if (expected != found) {
                // The message gives the table name and then the expected and found TableInfo
                // dumps.
                return ValidationResult(false, "${table.name}\n Expected:\n$expected\n Found:\n$found")
            }
        }
        return ValidationResult(true, null)
    }

    /**
     * A table. columns is "name TYPE" pairs separated by ", ", a trailing "!" marks NOT NULL; a
     * single INTEGER key may be AUTOINCREMENT.
     */
    internal class Table(
        val name: String,
        columns: String,
        val primaryKey: List<String>,
        val autoIncrement: Boolean = false,
        val indexed: List<String> = emptyList(),
    ) {
        /**
         * Each entry needs a name and a type separated by one space. For example, "week TEXT!"
         * becomes (week, TEXT, true) and "week TEXT" becomes (week, TEXT, false).
         */
        val columns: List<Triple<String, String, Boolean>> = columns.split(", ").map {
            val (column, type) = it.split(" ")
            Triple(column, type.removeSuffix("!"), type.endsWith("!"))
        }

        fun createStatements(): List<String> {
            // Names are backquoted because some columns, such as order, key and desc, are SQL
            // keywords.
            val definitions = columns.map { (column, type, notNull) ->
                when {
                    // primaryKey.single() is evaluated only when autoIncrement is set, and it then
                    // needs exactly one key column; reminds yields `_id` INTEGER PRIMARY KEY
                    // AUTOINCREMENT.
                    autoIncrement && column == primaryKey.single() -> "`$column` $type PRIMARY KEY AUTOINCREMENT"
                    notNull -> "`$column` $type NOT NULL"
                    else -> "`$column` $type"
                }
            }.toMutableList()
            // The inline key replaces this clause; without it, ProgramVersion gets PRIMARY
            // KEY(`bothId`, `week`).
            if (!autoIncrement) definitions += "PRIMARY KEY(${primaryKey.joinToString(", ") { "`$it`" }})"
            // Each indexed column gets its own index named index_<table>_<column>, for example
            // index_Program_start.
            return listOf("CREATE TABLE IF NOT EXISTS `$name` (${definitions.joinToString(", ")})") +
                indexed.map { "CREATE INDEX IF NOT EXISTS `index_${name}_$it` ON `$name` (`$it`)" }
        }

        /**
         * Key position is indexOf + 1, so ordinary columns get 0, and ProgramVersion's bothId and
         * week get 1 and 2. There are no foreign keys, and every index is non-unique,
         * single-column and ascending.
         */
        fun info() = TableInfo(
            name,
            columns.associate { (column, type, notNull) ->
                column to TableInfo.Column(column, type, notNull, primaryKey.indexOf(column) + 1, null, TableInfo.CREATED_FROM_ENTITY)
            },
            emptySet(),
            indexed.map { TableInfo.Index("index_${name}_$it", false, listOf(it), listOf("ASC")) }.toSet(),
        )
    }

    /** A database's tables and version; the identity hash is taken from its CREATE statements. */
    internal class Schema(val version: Int, val tables: List<Table>, hash: String? = null, legacyHash: String? = null) {
        /**
         * MD5 of all CREATE TABLE and CREATE INDEX statements joined by ";", written as two
         * lowercase hex digits per byte; any change to a column, key or index changes it.
         */
        val identityHash: String = hash ?: MessageDigest.getInstance("MD5")
            .digest(tables.flatMap { it.createStatements() }.joinToString(";").toByteArray())
            .joinToString("") { "%02x".format(it) }
        /**
         * With no legacy hash given, the identity hash is passed for both.
         */
        val legacyIdentityHash: String = legacyHash ?: identityHash
    }

    companion object {
        /**
         * Reminder rows repeat a program's fields plus channel uuid, number and name, and the
         * reminder's uuid, isActive and isWrong; week is nullable and version is TEXT here, unlike
         * in programColumns.
         */
        private val reminderColumns = "programId TEXT!, name TEXT!, start INTEGER!, stop INTEGER!, channelId TEXT!, " +
            "timeshift INTEGER!, channelBothId TEXT!, channelUUID TEXT!, channelNumber INTEGER!, channelName TEXT!, " +
            "uuid TEXT!, isActive INTEGER!, isWrong INTEGER!, week TEXT, version TEXT, actors TEXT, age TEXT, " +
            "category TEXT, country TEXT, desc TEXT, directors TEXT, genres TEXT, images TEXT, imdbRating TEXT, " +
            "imdbURL TEXT, isLive INTEGER!, isPremier INTEGER!, kpRating TEXT, kpURL TEXT, subTitle TEXT, " +
            "year TEXT, presenters TEXT"

        /**
         * Includes the alt* title and cast columns that QueryTransform's tag clauses search.
         */
        private val programColumns = "id TEXT!, name TEXT!, start INTEGER!, stop INTEGER!, channelId TEXT!, " +
            "timeshift INTEGER!, channelBothId TEXT!, week TEXT!, version INTEGER!, actors TEXT, age TEXT, " +
            "altActors TEXT, altDirectors TEXT, altTitle TEXT, category TEXT, country TEXT, desc TEXT, " +
            "directors TEXT, genres TEXT, images TEXT, imdbRating TEXT, imdbURL TEXT, isLive INTEGER!, " +
            "isPremier INTEGER!, kpRating TEXT, kpURL TEXT, subTitle TEXT, year TEXT, presenters TEXT, " +
            "altPresenters TEXT"

        /** userdata_db: user channel sets and channels, server catalogue, tags, filters, reminders. */
        private val userData = Schema(
            2, listOf(
                Table("ChannelCD", "id TEXT!, name TEXT!, number INTEGER!, order INTEGER!, setUUID TEXT!, " +
                    "timeshift INTEGER!, userName TEXT, uuid TEXT!", listOf("uuid")),
                Table("ChannelServer", "id TEXT!, name TEXT!, version TEXT!, isNew INTEGER!, altNames TEXT, " +
                    "origId TEXT, priority INTEGER, providers TEXT, timezones TEXT", listOf("id")),
                Table("ChannelSetCD", "name TEXT!, order INTEGER!, uuid TEXT!", listOf("uuid")),
                Table("FilterCD", "id INTEGER!, name TEXT!, mondayStart INTEGER!, mondayStop INTEGER!, " +
                    "tuesdayStart INTEGER!, tuesdayStop INTEGER!, wednesdayStart INTEGER!, wednesdayStop INTEGER!, " +
                    "thursdayStart INTEGER!, thursdayStop INTEGER!, fridayStart INTEGER!, fridayStop INTEGER!, " +
                    "saturdayStart INTEGER!, saturdayStop INTEGER!, sundayStart INTEGER!, sundayStop INTEGER!", listOf("id")),
                Table("Provider", "id TEXT!, name TEXT!, order INTEGER!, version TEXT!", listOf("id")),
                Table("ReminderCD", reminderColumns, listOf("uuid")),
                Table("TagCD", "name TEXT!, type INTEGER!, isActive INTEGER!, category TEXT, channelsType INTEGER!, " +
                    "channelIds TEXT, specify TEXT, uuid TEXT!", listOf("uuid")),
            )
        )

        /** programs_db: the programs, the stored week versions and the loaded (channel, week) pairs. */
        private val programs = Schema(
            3, listOf(
                Table("Program", programColumns, listOf("id"), indexed = listOf("channelBothId", "start")),
                Table("ProgramVersion", "bothId TEXT!, week TEXT!, version INTEGER!", listOf("bothId", "week")),
                Table("progurl", "channelBothId TEXT!, week TEXT!", listOf("channelBothId", "week")),
            )
        )

        /** support_db: search suggestions, one row per key and text. */
        private val support = Schema(
            1, listOf(Table("suggestion", "key TEXT, lastTime INTEGER!, text TEXT!", listOf("key", "text")))
        )

        /**
         * reminds.db of the older app version, read once to carry its reminders over. Same layout
         * and identity hashes as that version wrote, so its file opens as it is.
         */
        private val reminds = Schema(
            2, listOf(
                Table("reminds", "_id INTEGER, start TEXT, stop TEXT, channel TEXT, title TEXT, desc TEXT, " +
                    "category INTEGER, channel_display_name TEXT, headerText TEXT, hasAlarm INTEGER, " +
                    "uri_string TEXT, channel_timeshift INTEGER", listOf("_id"), autoIncrement = true)
            ),
            "0385cf6bc9bc6fe6d1e441d0ac29b82d", "55582ea0af1b57e04adebcf1132ccbc5"
        )

        /**
         * Matching is by runtime type, so a subclass gets its parent's schema; every call returns
         * the same shared Schema instance.
         */
        private fun schemaOf(database: RoomDatabase): Schema = when (database) {
            is UserDataDatabase -> userData
            is ProgramDatabase -> programs
            is SupportDatabase -> support
            is Database -> reminds
            else -> throw IllegalArgumentException("No schema for ${database.javaClass.name}")
        }

        /**
         * Returns the table names in schema order for SchemaDatabase.clearAllTables; an unknown
         * database throws as in schemaOf.
         */
        internal fun tableNames(database: RoomDatabase): Array<String> =
            schemaOf(database).tables.map { it.name }.toTypedArray()
    }
}
