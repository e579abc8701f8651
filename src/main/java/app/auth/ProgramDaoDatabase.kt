package app.auth

import androidx.room.RoomDatabase
import app.channels.ProgramDao

/** The programs database behind [ProgramDao], as ReminderSyncer names it. */
internal val ProgramDao.database: RoomDatabase
    get() = __db
