/*
 * Defines a Room Migration between startVersion and endVersion whose SQL depends on variant. The
 * SQLiteConnection overload runs the schema change for variants 0 to 2 and hands any other variant
 * to the superclass, while the SupportSQLiteDatabase overload does nothing for variant 3 and
 * defers otherwise.
 */
package app.channels

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.execSQL

class ProgramMigration(startVersion: Int, endVersion: Int, val variant: Int) :
    Migration(startVersion, endVersion) {

    override fun migrate(connection: SQLiteConnection) {
        when (variant) {
            0 -> {
                // Both added columns are nullable with a NULL default, so existing Program rows
                // keep their data and read NULL for presenters and altPresenters.
                connection.execSQL("ALTER TABLE `Program` ADD COLUMN `presenters` TEXT DEFAULT NULL")
                connection.execSQL("ALTER TABLE `Program` ADD COLUMN `altPresenters` TEXT DEFAULT NULL")
            }

            1 -> {
                // Rebuilds the Program table with the new column layout and copies the rows over.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `_new_Program` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `start` INTEGER NOT NULL, `stop` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `timeshift` INTEGER NOT NULL, `channelBothId` TEXT NOT NULL, `week` TEXT NOT NULL, `version` INTEGER NOT NULL, `actors` TEXT, `age` TEXT, `altActors` TEXT, `altDirectors` TEXT, `altTitle` TEXT, `category` TEXT, `country` TEXT, `desc` TEXT, `directors` TEXT, `genres` TEXT, `images` TEXT, `imdbRating` TEXT, `imdbURL` TEXT, `isLive` INTEGER NOT NULL, `isPremier` INTEGER NOT NULL, `kpRating` TEXT, `kpURL` TEXT, `subTitle` TEXT, `year` TEXT, `presenters` TEXT, `altPresenters` TEXT, PRIMARY KEY(`id`))"
                )
                // The select reads presenters and altPresenters from the old table, so this
                // variant needs a Program table that already has those columns, such as one
                // altered by variant 0.
                connection.execSQL(
                    "INSERT INTO `_new_Program` (`id`,`name`,`start`,`stop`,`channelId`,`timeshift`,`channelBothId`,`week`,`version`,`actors`,`age`,`altActors`,`altDirectors`,`altTitle`,`category`,`country`,`desc`,`directors`,`genres`,`images`,`imdbRating`,`imdbURL`,`isLive`,`isPremier`,`kpRating`,`kpURL`,`subTitle`,`year`,`presenters`,`altPresenters`) SELECT `id`,`name`,`start`,`stop`,`channelId`,`timeshift`,`channelBothId`,`week`,`version`,`actors`,`age`,`altActors`,`altDirectors`,`altTitle`,`category`,`country`,`desc`,`directors`,`genres`,`images`,`imdbRating`,`imdbURL`,`isLive`,`isPremier`,`kpRating`,`kpURL`,`subTitle`,`year`,`presenters`,`altPresenters` FROM `Program`"
                )
                // The drop comes after the copy so no rows are lost, and before the rename so the
                // name Program is free.
                connection.execSQL(
                    "DROP TABLE `Program`"
                )
                connection.execSQL(
                    "ALTER TABLE `_new_Program` RENAME TO `Program`"
                )
                // Dropping Program also dropped its indexes, so both are created again on the
                // renamed table.
                connection.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_Program_channelBothId` ON `Program` (`channelBothId`)"
                )
                connection.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_Program_start` ON `Program` (`start`)"
                )
            }

            2 -> {
                // Only ReminderCD changes here; the new column is nullable, so current reminder
                // rows read NULL.
                val sql = "ALTER TABLE `ReminderCD` ADD COLUMN `presenters` TEXT DEFAULT NULL"
                connection.execSQL(sql)
            }

            else -> super.migrate(connection)
        }
    }

    /**
     * Variant 3 replaces this migrate with a no-op. All other variants defer to the superclass.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        when (variant) {
            // The empty branch runs no SQL for variant 3 on this path.
            3 -> {}
            else -> super.migrate(database)
        }
    }
}
