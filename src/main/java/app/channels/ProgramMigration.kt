package app.channels

class ProgramMigration(startVersion: Int, endVersion: Int, val variant: Int) :
    w1.a_2(startVersion, endVersion) {

    override fun a(connection: b2.a_2) {
        when (variant) {
            0 -> {
                // Both columns are added with DEFAULT NULL, so existing Program rows read null for
                // presenters and altPresenters.
                q2.u_2.q(connection, "ALTER TABLE `Program` ADD COLUMN `presenters` TEXT DEFAULT NULL")
                q2.u_2.q(connection, "ALTER TABLE `Program` ADD COLUMN `altPresenters` TEXT DEFAULT NULL")
            }

            1 -> {
                // Rebuilds the Program table with the new column layout and copies the rows over.
                q2.u_2.q(
                    connection,
                    "CREATE TABLE IF NOT EXISTS `_new_Program` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `start` INTEGER NOT NULL, `stop` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `timeshift` INTEGER NOT NULL, `channelBothId` TEXT NOT NULL, `week` TEXT NOT NULL, `version` INTEGER NOT NULL, `actors` TEXT, `age` TEXT, `altActors` TEXT, `altDirectors` TEXT, `altTitle` TEXT, `category` TEXT, `country` TEXT, `desc` TEXT, `directors` TEXT, `genres` TEXT, `images` TEXT, `imdbRating` TEXT, `imdbURL` TEXT, `isLive` INTEGER NOT NULL, `isPremier` INTEGER NOT NULL, `kpRating` TEXT, `kpURL` TEXT, `subTitle` TEXT, `year` TEXT, `presenters` TEXT, `altPresenters` TEXT, PRIMARY KEY(`id`))"
                )
                // The copy selects presenters and altPresenters from the old table, so those
                // columns must already exist there or the INSERT fails. Every listed column is
                // copied by name.
                q2.u_2.q(
                    connection,
                    "INSERT INTO `_new_Program` (`id`,`name`,`start`,`stop`,`channelId`,`timeshift`,`channelBothId`,`week`,`version`,`actors`,`age`,`altActors`,`altDirectors`,`altTitle`,`category`,`country`,`desc`,`directors`,`genres`,`images`,`imdbRating`,`imdbURL`,`isLive`,`isPremier`,`kpRating`,`kpURL`,`subTitle`,`year`,`presenters`,`altPresenters`) SELECT `id`,`name`,`start`,`stop`,`channelId`,`timeshift`,`channelBothId`,`week`,`version`,`actors`,`age`,`altActors`,`altDirectors`,`altTitle`,`category`,`country`,`desc`,`directors`,`genres`,`images`,`imdbRating`,`imdbURL`,`isLive`,`isPremier`,`kpRating`,`kpURL`,`subTitle`,`year`,`presenters`,`altPresenters` FROM `Program`"
                )
                // Dropping the old table also drops its indexes; they are created again after the
                // rename.
                q2.u_2.q(
                    connection,
                    "DROP TABLE `Program`"
                )
                q2.u_2.q(
                    connection,
                    "ALTER TABLE `_new_Program` RENAME TO `Program`"
                )
                // The indexes are created only after the rename so that they attach to the final
                // Program table.
                q2.u_2.q(
                    connection,
                    "CREATE INDEX IF NOT EXISTS `index_Program_channelBothId` ON `Program` (`channelBothId`)"
                )
                q2.u_2.q(
                    connection,
                    "CREATE INDEX IF NOT EXISTS `index_Program_start` ON `Program` (`start`)"
                )
            }

            2 -> {
                // Existing ReminderCD rows read NULL for the new presenters column.
                val sql = "ALTER TABLE `ReminderCD` ADD COLUMN `presenters` TEXT DEFAULT NULL"
                q2.u_2.q(connection, sql)
            }

            else -> super.a(connection)
        }
    }

    /**
     * Variant 3 replaces b with a no-op. All other variants defer to the superclass.
     */
    override fun b(database: c2.a_2) {
        when (variant) {
            3 -> {}
            else -> super.b(database)
        }
    }
}
