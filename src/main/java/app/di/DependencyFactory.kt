/*
 * Builds one app dependency per call, chosen by the integer kind fixed at construction. Kinds 0 to
 * 2 return Room databases held in each database class's static instance field and created at most
 * once under that class's lock, so every factory of the same kind shares one object. Kinds 3, 4
 * and every other value build a new object on each call. Kind 4 reads the application's lazies and
 * casts their values to the three database types.
 */
package app.di

import app.channels.CalendarSyncManager
import app.channels.ProgramUpdater
import app.imagecache.ImageCache
import androidx.room.Room
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * Acts as a no-argument function, so one instance can be handed wherever a () -> Any? provider is
 * expected.
 */
class DependencyFactory(
    val application: TVGuideApplication,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Double-checked creation of the shared database instance
                var database = UserDataDatabase.instance
                // The fast path reads the field without locking, so once the database exists later
                // calls skip synchronization.
                if (database == null) {
                    synchronized(UserDataDatabase.lock) {
                        // A second check under the lock is needed because another thread may have
                        // built the instance after the first check; without it, two Room instances
                        // would open the same file.
                        if (UserDataDatabase.instance == null) {
                            UserDataDatabase.instance = Room.databaseBuilder(
                                application.applicationContext,
                                UserDataDatabase::class.java,
                                "userdata_db",
                            ).build()
                        }
                        // Reading back from the field makes a thread that waited on the lock
                        // return the instance the other thread created.
                        database = UserDataDatabase.instance!!
                    }
                }
                database
            }
            // Same pattern as kind 0, for the "programs_db" file.
            1 -> {
                var database = ProgramDatabase.instance
                if (database == null) {
                    synchronized(ProgramDatabase.lock) {
                        if (ProgramDatabase.instance == null) {
                            ProgramDatabase.instance = Room.databaseBuilder(
                                application.applicationContext,
                                ProgramDatabase::class.java,
                                "programs_db",
                            ).build()
                        }
                        database = ProgramDatabase.instance!!
                    }
                }
                database
            }
            // Same pattern again, for the "support_db" file.
            2 -> {
                var database = SupportDatabase.instance
                if (database == null) {
                    synchronized(SupportDatabase.lock) {
                        if (SupportDatabase.instance == null) {
                            SupportDatabase.instance = Room.databaseBuilder(
                                application.applicationContext,
                                SupportDatabase::class.java,
                                "support_db",
                            ).build()
                        }
                        database = SupportDatabase.instance!!
                    }
                }
                database
            }
            // If scope.value is not a CoroutineScope, the cast throws ClassCastException.
            3 -> ImageCache(application.applicationContext, application.scope.value as CoroutineScope)
            4 -> {
                // Each cast throws ClassCastException if that lazy holds a different type.
                val userDb = application.reminderLazy.value as UserDataDatabase
                val channelDb = application.channelLazy.value as ProgramDatabase
                val calendarDb = application.tagLazy.value as SupportDatabase
                CalendarSyncManager(userDb.channelStore(), channelDb.programDao(), calendarDb.cacheHolder())
            }
            else -> ProgramUpdater(application.applicationContext, application.scope.value as CoroutineScope)
        }
    }
}
