package com.zalnotix.tvguide

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.permission.AppUtils
import com.zalnotix.tvguide.viewmodels.ProgramDatabase
import com.zalnotix.tvguide.viewmodels.SupportDatabase
import com.zalnotix.tvguide.viewmodels.UserDataDatabase
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Process-wide state a program start leaves behind in one test JVM (the same resets as ChannelsTest):
 * lifecycle's AndroidViewModelFactory and AppUtils' preferences DataStore keep the first test's
 * Application, the databases stay open. [before] and [after] give every test a first launch.
 */
object ProcessReset {
    private fun dataStoreInstance() = Class.forName("app.permission.AppUtilsKt").getDeclaredField("datastore\$delegate")
        .apply { isAccessible = true }.get(null).let { d -> d to d.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true } }

    /**
     * DataStore refuses a second instance on a file an earlier one still holds (a static set of
     * active files that only a cancelled store scope leaves); the tests of one JVM share the data
     * directory, so a dropped instance's file is forgotten with it.
     */
    private fun forgetActiveFiles() {
        for (storage in listOf("androidx.datastore.core.okio.OkioStorage", "androidx.datastore.core.FileStorage")) {
            runCatching { (Class.forName(storage).getDeclaredField("activeFiles").apply { isAccessible = true }.get(null) as MutableSet<*>).clear() }
        }
    }

    fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // The settings store is left as it is: the Application may already hold this test's store
        // (its start runs before @Before), and a second one on the same file would be refused.
        // [after] drops it at the end of each test.
    }

    fun after(controller: ActivityController<*>?) {
        controller?.pause()?.stop()?.destroy()
        val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
        app.mainScope.cancel(); (app.scope.value as CoroutineScope).cancel()
        shadowOf(Looper.getMainLooper()).idle()
        UserDataDatabase.instance?.close(); UserDataDatabase.instance = null
        ProgramDatabase.instance?.close(); ProgramDatabase.instance = null
        SupportDatabase.instance?.close(); SupportDatabase.instance = null
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        val (delegate, instance) = dataStoreInstance()
        instance.set(delegate, null)
        forgetActiveFiles()
    }

    /**
     * A test's own settings write while the program runs. DataStore runs queued writes in their
     * callers' context, often the main thread, so the main looper keeps turning until this one lands
     * (a blocking edit on the main thread can wait for good behind such a write).
     */
    fun edit(transform: (MutablePreferences) -> Unit) {
        val write = CoroutineScope(Dispatchers.IO).async {
            AppUtils.getDataStore(ApplicationProvider.getApplicationContext()).edit { transform(it) }
        }
        val end = System.currentTimeMillis() + 10_000
        while (!write.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        write.getCompleted()
    }
}
