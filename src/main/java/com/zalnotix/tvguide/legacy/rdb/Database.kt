package com.zalnotix.tvguide.legacy.rdb

import app.tagged.LegacyDao
import channels.SchemaDatabase

/** reminds.db of the older app version; read to carry its reminders over. */
abstract class Database : SchemaDatabase() {
    abstract fun reminderDao(): LegacyDao
}
