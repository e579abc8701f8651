package com.zalnotix.tvguide

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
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
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val decor = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File(System.getProperty("start.screen", "target/screen.png"))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("ProgramStart: ${activityClass.name} on screen, picture in ${out.absolutePath}")
    }
}
