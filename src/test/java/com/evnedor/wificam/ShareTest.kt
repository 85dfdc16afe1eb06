/*
 * Runs the share screen, FileListActivity, under Robolectric against a live EvneDorApiServer,
 * which serves a temporary folder over HTTP on a free local port. Before each test, a real red
 * JPEG and a text file named v.mp4 go into the folder 82728282, the server starts, and
 * Api.BASE_URL is pointed at it. Each test opens the screen through MainActivity with openShare,
 * acts on it, and then polls with waitFor, because lists and uploads finish on other threads. The
 * tests cover listing, refresh and its failure view, uploading local photos, and opening server
 * files in the players.
 */
package com.evnedor.wificam

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import com.cn.fennovo.sharefilelib.FileListActivity
import com.cn.fennovo.sharefilelib.PlayBackPhotoActivity
import com.cn.fennovo.sharefilelib.PlayBackVideoActivity
import com.cn.fennovo.sharefilelib.TestActivity
import com.cn.fennovo.sharefilelib.bean.Api
import com.sun.net.httpserver.HttpServer
import fileserver.EvneDorApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own empty server folder
     * and sees no files left by another test.
     */
    private val serverFiles = Files.createTempDirectory("share").toFile()
    private val listFiles = File(serverFiles, "82728282").apply { mkdirs() }
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        File(listFiles, "x.jpg").outputStream().use {
            // The picture must be a real JPEG, because serverFilesOpenInThePlayers waits for the
            // photo player to decode it into a drawable.
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // This is not a playable MP4, and it does not need to be: the tests only list it and check
        // the URL handed to the VideoView.
        File(listFiles, "v.mp4").writeText("video")
        server = EvneDorApiServer.start(0, serverFiles)
        Api.BASE_URL = "127.0.0.1:" + server.address.port
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * The long click on btn_filelist is what starts FileListActivity. openFromMain takes that
     * started intent and builds the screen from it.
     */
    private fun openShare() = openFromMain(FileListActivity::class.java) { it.btn_filelist.performLongClick() }

    private fun ListView.names() = (0 until adapter.count).map {
        // Builds each row through the adapter and reads its name, rather than reading the
        // ListView's laid-out children.
        adapter.getView(it, null, this).findViewById<TextView>(R.id.list_item_name).text.toString()
    }

    @Test
    fun listsComeFromTheServerAndRefresh() {
        val share = openShare()
        val images = share.findViewById<ListView>(R.id.lv_imagelist)
        // A count of 1 shows that v.mp4 is not part of the image list.
        waitFor(what = "the image list") { images.adapter.count == 1 }
        assertEquals(listOf("x.jpg"), images.names())

        // The new file only counts after the refresh click. A count of 2 therefore shows the list
        // was fetched again.
        File(listFiles, "y.png").writeText("png")
        share.findViewById<View>(R.id.refresh).performClick()
        waitFor(what = "the refreshed list") { images.adapter.count == 2 }

        share.findViewById<View>(R.id.tab_video).performClick()
        // Runs the main looper so the tab switch is handled before the video list is read.
        shadowOf(Looper.getMainLooper()).idle()
        val videos = share.findViewById<ListView>(R.id.lv_videolist)
        waitFor(what = "the video list") { videos.adapter.count == 1 }
        assertEquals(listOf("v.mp4"), videos.names())

        // Binds a free port and closes it at once, so nothing listens there. The refresh then
        // fails, and the test expects refreshView to appear.
        Api.BASE_URL = "127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort }
        share.findViewById<View>(R.id.refresh).performClick()
        waitFor(what = "the refresh view") { share.findViewById<View>(R.id.refreshView).visibility == View.VISIBLE }
    }

    @Test
    fun shareUploadsOnlyTheMissingPhotos() {
        val photos = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WIFI Cam/photo")
        photos.mkdirs()
        File(photos, "x.jpg").writeText("local copy")
        File(photos, "new.jpg").writeText("new photo")
        // The local photo folder holds x.jpg, which the server already has, new.jpg, which it
        // lacks, and camera.cfg, which is not a photo.
        File(photos, "camera.cfg").writeText("settings")
        val share = openShare()
        val images = share.findViewById<ListView>(R.id.lv_imagelist)
        waitFor(what = "the image list") { images.adapter.count == 1 }

        share.findViewById<View>(R.id.btn_share).performClick()
        // Waits for both conditions: the file alone could appear before the loading view is
        // hidden.
        waitFor(what = "the upload") { File(listFiles, "new.jpg").exists() && share.findViewById<View>(R.id.loading).visibility == View.GONE }
        assertEquals("new photo", File(listFiles, "new.jpg").readText())
        assertEquals(false, File(listFiles, "camera.cfg").exists())
        // Exactly three files means nothing was written beyond new.jpg. In particular, camera.cfg
        // and x.jpg were not sent.
        assertEquals(listOf("new.jpg", "v.mp4", "x.jpg"), listFiles.list()!!.sorted())

        share.findViewById<View>(R.id.refresh).performClick()
        waitFor(what = "the new list") { images.adapter.count == 2 }
        assertEquals(listOf("new.jpg", "x.jpg"), images.names())
    }

    @Test
    fun shareWithoutLocalFoldersSendsNothing() {
        val share = openShare()
        // Deleted after the screen opens, so that both share clicks find no local folder.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WIFI Cam").deleteRecursively()
        waitFor(what = "the image list") { share.findViewById<ListView>(R.id.lv_imagelist).adapter.count == 1 }
        share.findViewById<View>(R.id.btn_share).performClick()
        waitFor(what = "the empty photo upload") { share.findViewById<View>(R.id.loading).visibility == View.GONE }
        share.findViewById<View>(R.id.tab_video).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor(what = "the video list") { share.findViewById<ListView>(R.id.lv_videolist).adapter.count == 1 }
        share.findViewById<View>(R.id.btn_share).performClick()
        waitFor(what = "the empty video upload") { share.findViewById<View>(R.id.loading).visibility == View.GONE }
        // After both shares, the server folder still holds only the two files from startServer.
        assertEquals(listOf("v.mp4", "x.jpg"), listFiles.list()!!.sorted())
    }

    @Test
    fun serverFilesOpenInThePlayers() {
        val share = openShare()
        val images = share.findViewById<ListView>(R.id.lv_imagelist)
        waitFor(what = "the image list") { images.adapter.count == 1 }
        images.performItemClick(null, 0, 0)
        val photoIntent = shadowOf(share).nextStartedActivity
        assertEquals(PlayBackPhotoActivity::class.java.name, photoIntent.component!!.className)
        // The URL is built from the server address, the folder, the type segment "image" and the
        // file name.
        assertEquals("http://${Api.BASE_URL}/EvneDorApiServer/filelist/82728282/image/x.jpg", photoIntent.getStringExtra("url"))
        val photo = Robolectric.buildActivity(PlayBackPhotoActivity::class.java, photoIntent).setup().get()
        waitFor(what = "the picture") { photo.findViewById<ImageView>(R.id.photoView).drawable != null }

        share.findViewById<View>(R.id.tab_video).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val videos = share.findViewById<ListView>(R.id.lv_videolist)
        waitFor(what = "the video list") { videos.adapter.count == 1 }
        videos.performItemClick(null, 0, 0)
        val videoIntent = shadowOf(share).nextStartedActivity
        val url = "http://${Api.BASE_URL}/EvneDorApiServer/filelist/82728282/video/v.mp4"
        assertEquals(url, videoIntent.getStringExtra("url"))
        val player = Robolectric.buildActivity(PlayBackVideoActivity::class.java, videoIntent).setup().get()
        // The VideoView's shadow records the URI it was given and plays nothing, so the text file
        // in v.mp4 is enough.
        assertEquals(url, shadowOf(player.findViewById<VideoView>(R.id.playView)).videoURIString)
    }

    @Test
    fun testActivityShowsTheImageListLayout() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<ListView>(R.id.lv_imagelist))
    }
}
