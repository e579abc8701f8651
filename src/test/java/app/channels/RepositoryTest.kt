/*
 * Tests the repository (app.calendarSyncManager) against Robolectric's in-process SQLite. The
 * first test imports a one-channel set, stores programs for it and for another channel, and reads
 * them back by time range. It then sets a reminder on one of them and checks that an alarm is
 * scheduled. The second test writes a programs database by hand with an older schema at version 1
 * and then reads it through the repository, so opening it must migrate the file and keep the row.
 * After each test, all three process-wide database instances are closed and cleared.
 */
package app.channels

import android.app.AlarmManager
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import app.model.ChannelEntity
import app.model.ProgramEntry
import app.program.ChannelProgram
import com.zalnotix.tvguide.TVGuideApplication
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()

    @After
    fun closeDatabases() {
        // The database instances are process-wide; each test has a new application and files.
        UserDataDatabase.instance?.close(); UserDataDatabase.instance = null
        ProgramDatabase.instance?.close(); ProgramDatabase.instance = null
        SupportDatabase.instance?.close(); SupportDatabase.instance = null
    }

    /**
     * Builds a minimal ProgramEntry whose id is <bothId>_<start>_<stop> and whose channel id is
     * the part of bothId before the first underscore, such as c1 from c1_0; the remaining fields
     * are null or false.
     */
    private fun program(channelBothId: String, start: Long, stop: Long, name: String) =
        ProgramEntry(
            "${channelBothId}_${start}_$stop", name, start, stop, channelBothId.substringBefore('_'), 0, channelBothId,
            "w1", 1, null, null, null, null, null, null, null, null, null, null, null, null, null,
            false, false, null, null, null, null, null, null,
        )

    @Test
    fun channelsProgramsAndAReminderGoThroughTheRepository() = runBlocking(Dispatchers.IO) {
        val repository = app.calendarSyncManager
        repository.importUserData(
            app,
            """{"user_channels":[{"name":"Main","channels":[
                {"channelId":"c1","baseName":"One","name":"One HD","number":5,"timeShift":0,"copyChannelId":"","order":0}]}]}""",
        )
        val channels = repository.getChannels(true)
        assertEquals(listOf("c1"), channels.map { it.id })
        val channel = ChannelProgram(channels[0])

        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        // The batch also holds a program for c2_0, a channel the set does not contain, so the
        // range query below must leave it out.
        repository.updateProgramVersions(1, channel.bothId, "w1", arrayListOf(
            program(channel.bothId, now + hour, now + 2 * hour, "News"),
            program(channel.bothId, now + 2 * hour, now + 3 * hour, "Film"),
            program("c2_0", now + hour, now + 2 * hour, "Elsewhere"),
        ))
        // The range from now to now + 4 h covers both of c1's programs, which come back in start
        // order.
        val programs = repository.getProgramsInRange(listOf(channel), now, now + 4 * hour)
        assertEquals(listOf("News", "Film"), programs.map { it.channelName })

        // Only Film gets a reminder; the empty list means no reminders are removed.
        repository.updateReminders(app, listOf(programs[1]), emptyList())
        assertEquals(listOf(programs[1].id), repository.getUpcomingReminders().map { it.programId })
        // Robolectric's AlarmManager shadow shows whether the reminder scheduled an alarm.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
    }

    @Test
    fun anOlderProgramsDatabaseIsMigratedWhenTheProgramOpensIt() = runBlocking(Dispatchers.IO) {
        // Uses the same file name the app opens, so the repository's first access finds this old
        // file.
        val file = app.getDatabasePath("programs_db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // The old schema of the programs database, with one row inserted; the test does not
            // create Room's metadata table.
            execSQL("CREATE TABLE `Program` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `start` INTEGER NOT NULL, `stop` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `timeshift` INTEGER NOT NULL, `channelBothId` TEXT NOT NULL, `week` TEXT NOT NULL, `version` INTEGER NOT NULL, `actors` TEXT, `age` TEXT, `altActors` TEXT, `altDirectors` TEXT, `altTitle` TEXT, `category` TEXT, `country` TEXT, `desc` TEXT, `directors` TEXT, `genres` TEXT, `images` TEXT, `imdbRating` TEXT, `imdbURL` TEXT, `isLive` INTEGER NOT NULL, `isPremier` INTEGER NOT NULL, `kpRating` TEXT, `kpURL` TEXT, `subTitle` TEXT, `year` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `ProgramVersion` (`bothId` TEXT NOT NULL, `week` TEXT NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`bothId`, `week`))")
            execSQL("CREATE TABLE `progurl` (`channelBothId` TEXT NOT NULL, `week` TEXT NOT NULL, PRIMARY KEY(`channelBothId`, `week`))")
            execSQL("insert into Program (id,name,start,stop,channelId,timeshift,channelBothId,week,version,isLive,isPremier) values ('a','Old news',1000,2000,'c1',0,'c1_0','w1',1,0,0)")
            // Sets SQLite's user_version to 1, so opening the file through the repository sees an
            // older database and must migrate it.
            version = 1
            close()
        }
        // A channel entity used only as the key for the query; its bothId must be c1_0 to match
        // the stored row.
        val channel = ChannelProgram(ChannelEntity("c1", "One", 1, 0, "set", 0, null, "uuid"))
        // The program range 1000 to 2000 lies inside 0 to 5000, so the migrated row must come
        // back.
        val programs = app.calendarSyncManager.getProgramsInRange(listOf(channel), 0, 5000)
        assertEquals(listOf("Old news"), programs.map { it.channelName })
    }
}
