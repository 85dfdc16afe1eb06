/*
 * Robolectric tests of the album screen. @Before writes real photo and video files into the public
 * DCIM "WIFI Cam" folders. openAlbum then reaches FileListActivity through the main screen's
 * file-list button. The tests drive rows, long-press menus and dialogs by calling listeners and
 * buttons directly. They then check both the rebuilt list rows and the files on disk.
 */
package com.evnedor.wificam

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.cn.fennovo.sharefilelib.PlayBackVideoActivity
import com.evnedor.wificam.record.SequenceEncoderMp4
import com.evnedor.wificam.ui.MyApplication
import com.evnedor.wificam.ui.activity.FileListActivity
import com.evnedor.wificam.ui.activity.ShowPhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    private val dcim = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WIFI Cam")
    private val photos = File(dcim, "photo")
    private val videos = File(dcim, "video")

    @Before
    fun makeFiles() {
        // listBean holds the scanned videos between visits, so it is cleared to make each test's
        // video list reflect the files written here.
        MyApplication.listBean.clear()
        photos.mkdirs()
        videos.mkdirs()
        // Both files hold PNG data. Their widths, 40 and 60, let the paging test tell which
        // picture is showing.
        for ((name, width) in listOf("a.jpg" to 40, "b.png" to 60)) {
            File(photos, name).outputStream().use {
                Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        // A file that is not a picture, which the list must leave out. Only a.jpg and b.png are
        // expected.
        File(photos, "notes.txt").writeText("not a photo")
        for (name in listOf("c.mp4", "d.mp4")) {
            // Each video holds one solid blue 64x48 frame, so the thumbnail check can look for a
            // strong blue channel.
            SequenceEncoderMp4(File(videos, name)).apply {
                encodeImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
                finish()
            }
        }
    }

    private fun openAlbum() = openFromMain(FileListActivity::class.java) { it.btn_filelist.performClick() }

    /**
     * Builds a fresh row with no view to reuse, so it reflects the adapter's data at the time of
     * the call. Rows read before a change are stale afterwards.
     */
    private fun ListView.row(position: Int): View = adapter.getView(position, null, this)

    private fun ListView.names() = (0 until adapter.count).map { row(it).findViewById<TextView>(R.id.list_item_name).text.toString() }

    /**
     * Calls the long-press listener directly, then picks the dialog item at index action. The
     * tests use 0 to rename, 1 to delete and 2 to start multi-select. Idling the main looper runs
     * the work that the choice posts.
     */
    private fun ListView.longPress(position: Int, action: Int) {
        onItemLongClickListener.onItemLongClick(this, row(position), position, position.toLong())
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Presses BUTTON_NEGATIVE, the button the tests use to confirm rename and delete.
     */
    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Enters the new name without an extension. The tests expect the stored name to gain one
     * (a.jpg becomes holiday.png, c.mp4 becomes trip.mp4).
     */
    private fun rename(list: ListView, position: Int, name: String) {
        list.longPress(position, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText(name)
        confirm()
    }

    @Test
    fun photosAreListedShownAndPagedByFling() {
        val album = openAlbum()
        val list = album.findViewById<ListView>(R.id.lv_imagelist)
        // The names are sorted before comparing because the test does not rely on the order of the
        // rows.
        assertEquals(listOf("a.jpg", "b.png"), list.names().sorted())
        assertTrue((list.row(0).findViewById<ImageView>(R.id.list_item_image).drawable as BitmapDrawable).bitmap.height > 0)

        val first = list.names().indexOf("a.jpg")
        list.performItemClick(list.row(first), first, first.toLong())
        val intent = shadowOf(album).nextStartedActivity
        assertEquals(ShowPhotoActivity::class.java.name, intent.component!!.className)
        val photo = Robolectric.buildActivity(ShowPhotoActivity::class.java, intent).setup().get()
        val image = photo.findViewById<ImageView>(R.id.imageview)
        // A width of 40 shows that a.jpg opened.
        assertEquals(40, (image.drawable as BitmapDrawable).bitmap.width)

        val time = SystemClock.uptimeMillis()
        val from = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300f, 100f, 0)
        val to = MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100f, 100f, 0)
        // A fling from x=300 to x=100 with negative x velocity pages forward to the 60-px-wide
        // b.png. The reverse fling pages back to 40.
        photo.onFling(from, to, -1000f, 0f)
        assertEquals(60, (image.drawable as BitmapDrawable).bitmap.width)
        photo.onFling(to, from, 1000f, 0f)
        assertEquals(40, (image.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun photosAreRenamedAndDeleted() {
        val album = openAlbum()
        val list = album.findViewById<ListView>(R.id.lv_imagelist)
        rename(list, list.names().indexOf("a.jpg"), "holiday")
        assertTrue(File(photos, "holiday.png").exists())
        assertEquals(listOf("b.png", "holiday.png"), list.names().sorted())

        rename(list, list.names().indexOf("b.png"), "holiday")
        // Renaming to a name that already exists shows the file_rename_exists toast. The next line
        // then tries a name made only of spaces.
        assertEquals(album.getString(R.string.file_rename_exists), ShadowToast.getTextOfLatestToast())
        rename(list, list.names().indexOf("b.png"), "  ")
        // Neither the duplicate name nor the blank name changed anything on disk.
        assertEquals(listOf("b.png", "holiday.png"), photos.list()!!.filter { it != "notes.txt" }.sorted())

        list.longPress(list.names().indexOf("b.png"), 1)
        confirm()
        assertFalse(File(photos, "b.png").exists())
        assertEquals(listOf("holiday.png"), list.names())
    }

    @Test
    fun severalPhotosAreDeletedThroughTheMenuAndBackCancels() {
        val album = openAlbum()
        val list = album.findViewById<ListView>(R.id.lv_imagelist)
        val menu = shadowOf(album).optionsMenu
        // The delete-all item stays hidden until multi-select starts.
        assertFalse(menu.findItem(R.id.action_deleteall).isVisible)

        list.longPress(0, 2)
        assertTrue(menu.findItem(R.id.action_deleteall).isVisible)
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.list_item_check).visibility)
        // Back leaves multi-select instead of closing the screen: the menu item hides and the
        // checkboxes go INVISIBLE.
        album.onBackPressed()
        assertFalse(album.isFinishing)
        assertFalse(menu.findItem(R.id.action_deleteall).isVisible)
        assertEquals(View.INVISIBLE, list.row(0).findViewById<View>(R.id.list_item_check).visibility)

        list.longPress(0, 2)
        list.row(0).findViewById<CheckBox>(R.id.list_item_check).performClick()
        list.row(1).findViewById<CheckBox>(R.id.list_item_check).performClick()
        album.onOptionsItemSelected(menu.findItem(R.id.action_deleteall))
        confirm()
        // Once both rows are checked and the deletion is confirmed, only the non-picture file
        // remains. The list empties and the menu item hides again.
        assertEquals(listOf("notes.txt"), photos.list()!!.toList())
        assertEquals(0, list.adapter.count)
        assertFalse(menu.findItem(R.id.action_deleteall).isVisible)
    }

    @Test
    fun videosAreListedPlayedAndRenamed() {
        val album = openAlbum()
        album.findViewById<View>(R.id.tab_video).performClick()
        // Idling lets the video tab finish its scan before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("path = ~/DCIM/WIFI Cam/video", album.findViewById<TextView>(R.id.tv_path).text)
        val list = album.findViewById<ListView>(R.id.lv_videolist)
        assertEquals(listOf("c.mp4", "d.mp4"), list.names().sorted())
        val thumbnail = (list.row(0).findViewById<ImageView>(R.id.list_item_image).drawable as BitmapDrawable).bitmap
        // The thumbnail comes from the video's blue frame, so its blue channel at (10, 10) must be
        // high.
        assertTrue(Color.blue(thumbnail.getPixel(10, 10)) > 200)

        val position = list.names().indexOf("d.mp4")
        list.performItemClick(list.row(position), position, position.toLong())
        val intent = shadowOf(album).nextStartedActivity
        assertEquals(PlayBackVideoActivity::class.java.name, intent.component!!.className)
        // The player is given the file's absolute path in "url", and its VideoView must load that
        // same path.
        assertEquals(File(videos, "d.mp4").absolutePath, intent.getStringExtra("url"))
        val player = Robolectric.buildActivity(PlayBackVideoActivity::class.java, intent).setup().get()
        assertEquals(File(videos, "d.mp4").absolutePath, shadowOf(player.findViewById<android.widget.VideoView>(R.id.playView)).videoURIString)

        rename(list, list.names().indexOf("c.mp4"), "trip")
        assertTrue(File(videos, "trip.mp4").exists())
        assertEquals(listOf("d.mp4", "trip.mp4"), list.names().sorted())
    }
}
