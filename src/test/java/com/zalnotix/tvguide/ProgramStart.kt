package com.zalnotix.tvguide

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start (README): Robolectric builds the Application named in the manifest, as
 * Android does, then the launcher Activity, and a picture of its screen is written to
 * target/screen.png (or -Dstart.screen=FILE). Run with: mvn -B test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProgramStart {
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
