package com.zalnotix.tvguide.viewmodels

import app.channels.ProgramDao
import channels.SchemaDatabase

/** programs_db: the downloaded programs and their week versions. */
abstract class ProgramDatabase : SchemaDatabase() {
    abstract fun programDao(): ProgramDao

    companion object {
        @Volatile
        var instance: ProgramDatabase? = null
        val lock = Any()
    }
}
