package com.zalnotix.tvguide

import com.zalnotix.tvguide.GuideFromStart.idleUntil
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.room.util.performBlocking
import androidx.test.core.app.ApplicationProvider
import app.channels.ChannelQueries
import app.ui.ChannelSetAddFragment
import app.ui.WelcomeFragment
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.ProgramDataServer

/**
 * The program's start (README): Robolectric builds the Application named in the manifest, as
 * Android does, then the launcher Activity, and a picture of its screen is written to
 * target/screen.png (or -Dstart.screen=FILE). Run with: mvn -B test -Dtest=ProgramStart
 * The stand-in program-data server (stubs/server) is started first and the program pointed at it.
 * On this first launch the welcome screen shows; the start then goes through it as a user does
 * ("Continue", the new channel set with its provider's channels, save) to the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProgramStart {
    companion object {
        private var standIn: ProgramDataServer? = null

        // Before Robolectric creates the Application, so its first downloads reach the stand-in.
        @JvmStatic @BeforeClass
        fun startServer() {
            val s = ProgramDataServer.startSample()
            standIn = s
            System.setProperty("tvguide.programs.url", s.url())
            System.setProperty("tvguide.channels.url", s.url())
            println("ProgramStart: program-data stand-in at ${s.url()} (week ${s.week})")
        }

        @JvmStatic @AfterClass
        fun stopServer() {
            standIn?.close()
            standIn = null
            System.clearProperty("tvguide.programs.url")
            System.clearProperty("tvguide.channels.url")
        }
    }

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<TVGuideApplication>()
        println("ProgramStart: ${app.javaClass.name} started from the manifest")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        if (launcher == null) {
            println("ProgramStart: the manifest names no launcher Activity yet; only the Application ran")
            return
        }
        val activityClass = Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java)
        val controller = org.robolectric.Robolectric.buildActivity(activityClass, launcher).setup()
        val activity = controller.get() as androidx.fragment.app.FragmentActivity
        val fragments = activity.supportFragmentManager
        idleUntil { fragments.findFragmentByTag("WelcomeFragment") != null }
        (fragments.findFragmentByTag("WelcomeFragment") as? WelcomeFragment)?.let { welcome ->
            // The user reads the welcome text while the channel catalogue downloads.
            val store = app.calendarSyncManager.userDataDao
            val catalogue = { java.util.concurrent.Executors.newSingleThreadExecutor().submit<List<*>> {
                performBlocking<Any?>(store.database, true, false, ChannelQueries(16)) as List<*>
            }.get() }
            // Continue is enabled once the catalogue is in.
            idleUntil { welcome.continueButton.isEnabled }
            println("ProgramStart: first launch, the welcome screen shows; ${catalogue().size} channels in the catalogue; Continue")
            welcome.continueButton.performClick()
            idleUntil { (fragments.findFragmentByTag("ChannelSetAddFragment") as? ChannelSetAddFragment)?.statusViewModel?.fileDates?.value?.any { it.hidden } == true }
            val newSet = fragments.findFragmentByTag("ChannelSetAddFragment") as ChannelSetAddFragment
            println("ProgramStart: new channel set with ${newSet.statusViewModel.fileDates.value!!.count { it.hidden }} channels; save")
            newSet.requireView().findViewById<androidx.appcompat.widget.Toolbar>(obvirel.TVGuide.R.id.toolbar).menu
                .performIdentifierAction(obvirel.TVGuide.R.id.save, 0)
            idleUntil { fragments.findFragmentByTag("WelcomeFragment") == null }
        }
        idleUntil { activity.findViewById<android.view.View>(obvirel.TVGuide.R.id.splash).visibility == android.view.View.GONE }
        // The set's programs download (the bar on the main screen), then the Today page lists them.
        idleUntil { app.programUpdater.programFlowState.value is app.channels.DownloadCompleted }
        fun shown(v: android.view.View): List<String> = if (!v.isShown) emptyList() else if (v is android.view.ViewGroup)
            (0 until v.childCount).flatMap { shown(v.getChildAt(it)) } else listOfNotNull((v as? android.widget.TextView)?.text?.toString())
        idleUntil { shown(activity.window.decorView).any { "Sample" in it } }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File(System.getProperty("start.screen", "target/screen.png"))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("ProgramStart: ${activityClass.name} on screen, picture in ${out.absolutePath}")
    }
}
