package com.evnedor.wificam

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import org.jcodec.api.specific.AVCMP4Adaptor
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.scale.ColorUtil
import org.jcodec.common.NIOUtils
import org.jcodec.containers.mp4.demuxer.MP4Demuxer
import com.evnedor.wificam.ui.activity.MainActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Waits in real time for the app's and the camera's threads, running the main looper meanwhile. */
fun waitFor(seconds: Long = 10, what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Starts MainActivity, does there what the user does, and opens the screen that it starts. */
fun <T : Activity> openFromMain(screen: Class<T>, action: (MainActivity) -> Unit): T {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    action(controller.get())
    val intent = generateSequence { shadowOf(controller.get()).nextStartedActivity }
        .first { it.component?.className == screen.name }
    controller.pause().stop().destroy()
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** An MP4's frame count and its first frame, decoded with jcodec (whose RGB comes as blue, green, red). */
fun readVideo(file: File): Pair<Long, Bitmap> = NIOUtils.readableFileChannel(file).use { channel ->
    val track = MP4Demuxer(channel).videoTrack
    val decoder = AVCMP4Adaptor(track)
    val picture = decoder.decodeFrame(track.nextFrame(), decoder.allocatePicture())
    val rgb = Picture.create(picture.width, picture.height, ColorSpace.RGB)
    ColorUtil.getTransform(picture.color, ColorSpace.RGB).transform(picture, rgb)
    val data = rgb.getPlaneData(0)
    val pixels = IntArray(picture.croppedWidth * picture.croppedHeight) {
        val i = 3 * ((it / picture.croppedWidth) * rgb.width + it % picture.croppedWidth)
        Color.rgb(data[i + 2], data[i + 1], data[i])
    }
    track.frameCount to Bitmap.createBitmap(pixels, picture.croppedWidth, picture.croppedHeight, Bitmap.Config.ARGB_8888)
}
