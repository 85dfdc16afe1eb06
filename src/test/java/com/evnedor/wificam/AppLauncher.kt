package com.evnedor.wificam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cn.fennovo.sharefilelib.bean.Api
import com.evnedor.wificam.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Starts the app as Android does, with the camera stand-in, lets it run for some seconds (the
 * clock ticks, the LAN scan connects to the camera), then prints what the screen shows and writes
 * target/screen.png. Run by the README's start command; left out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class AppLauncher {
    @Test
    fun start() {
        Api.BASE_URL = System.getProperty("sharefile.server", "127.0.0.1:8080")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val seconds = Integer.getInteger("run.seconds", 6).toLong()
        val end = System.currentTimeMillis() + seconds * 1000
        runCatching { waitFor(seconds) { System.currentTimeMillis() > end } }

        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.window.decorView)
        val camera = activity.mClient!!
        println("camera connected: ${camera.isConnect}, streaming: ${camera.isOpenVideoStream}, " +
            "resolution: ${camera.Video_getResolu()}")
        println("screen shows: " + texts.joinToString(" | "))

        val decor = activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screen))
        val file = File("target/screen.png")
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
        controller.pause().stop().destroy()
        if (camera.isConnect) camera.disconnectDevice()
    }
}
