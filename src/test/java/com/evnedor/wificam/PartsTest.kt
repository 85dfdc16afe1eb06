/*
 * Robolectric tests of parts checked on their own: the snackbar helper, the MP4 encoder,
 * BitmapUtil's sampling and the WiFi status receiver. A last test checks
 * ImageListFragement.getAllPictures against MediaProvider, a ContentProvider registered under the
 * MediaStore authority that returns fixed rows.
 */
package com.evnedor.wificam

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.evnedor.wificam.fragement.ImageListFragement
import com.evnedor.wificam.record.BitmapUtil
import com.evnedor.wificam.record.SequenceEncoderMp4
import com.obrelor.utilmodule.showSnackBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun snackBarShowsItsMessageColoursAndAction() {
        val controller = Robolectric.buildActivity(Activity::class.java)
        // The theme is set before setup so the activity is created with a MaterialComponents
        // theme, which Snackbar's layout needs.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light)
        val activity = controller.setup().get()
        // Snackbar attaches to this CoordinatorLayout, so the bar ends up as its child 0.
        val parent = CoordinatorLayout(activity)
        activity.setContentView(parent)
        var clicked = false
        // The three colours are the background, the text and the action text, in that order, as
        // the assertions below show. isCenter gives Gravity.CENTER.
        showSnackBar(parent, "Saved", Color.BLUE, Color.WHITE, Color.YELLOW, "Undo", isCenter = true, duration = 5000) { clicked = true }
        // Idling runs the posted show, so the bar exists before it is inspected.
        shadowOf(Looper.getMainLooper()).idle()

        val bar = parent.getChildAt(0)
        val text = bar.findViewById<TextView>(R.id.snackbar_text)
        assertEquals("Saved", text.text.toString())
        assertEquals(Color.WHITE, text.currentTextColor)
        assertEquals(Color.BLUE, (bar.background as ColorDrawable).color)
        assertEquals(Gravity.CENTER, (bar.layoutParams as CoordinatorLayout.LayoutParams).gravity)
        val action = bar.findViewById<Button>(R.id.snackbar_action)
        assertEquals(Color.YELLOW, action.currentTextColor)
        action.performClick()
        assertTrue(clicked)
    }

    @Test
    fun sequenceEncoderWritesAPlayableMp4() {
        val file = File(Files.createTempDirectory("mp4").toFile(), "frames.mp4")
        val encoder = SequenceEncoderMp4(file)
        // Three solid 64x48 frames. The reader must count 3 and decode red as the first one.
        for (color in listOf(Color.RED, Color.GREEN, Color.BLUE)) {
            encoder.encodeImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })
        }
        encoder.finish()
        val (frames, first) = readVideo(file)
        assertEquals(3L, frames)
        assertEquals(64, first.width)
        assertTrue(Color.red(first.getPixel(30, 20)) > 200)
    }

    @Test
    fun bitmapUtilSamplesLargePictures() {
        val large = BitmapFactory.Options().apply { outWidth = 4000; outHeight = 3000 }
        // 4000x3000 sampled toward 1000x1000 gives 3, the smaller of 4000/1000 = 4 and 3000/1000 =
        // 3. This is not rounded to a power of two. An 800x600 picture already fits and gives 1.
        assertEquals(3, BitmapUtil.calculateInSampleSize(large, 1000, 1000))
        val small = BitmapFactory.Options().apply { outWidth = 800; outHeight = 600 }
        assertEquals(1, BitmapUtil.calculateInSampleSize(small, 1000, 1000))

        val file = File.createTempFile("picture", ".png")
        file.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val sampled = BitmapUtil.decodeSampledBitmapFromFile(file.path, 100, 100)
        // The range 100..200 accepts whichever width the decoder produces when it scales 400 px
        // down toward 100.
        assertTrue(sampled.width in 100..200)
    }

    @Test
    fun wifiReceiverReportsTheSsid() {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The SSID is set here, and the expected reports show it wrapped in quotes.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("CHDT8") })
        val reported = mutableListOf<String>()
        context.registerReceiver(WifiStatusChangeReceiver { reported.add(it) },
            IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION).apply { addAction("com.cn.sample.startconnectwifi") })

        fun send(action: String, state: NetworkInfo.State?) {
            val intent = Intent(action)
            if (state != null) {
                // The detailed state is chosen to match the state, so the NetworkInfo passed is
                // consistent.
                val detailed = if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
                intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state))
            }
            context.sendBroadcast(intent)
            // Idling delivers the broadcast before the next one is sent.
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(WifiManager.NETWORK_STATE_CHANGED_ACTION, NetworkInfo.State.CONNECTED)
        send(WifiManager.NETWORK_STATE_CHANGED_ACTION, NetworkInfo.State.DISCONNECTED)
        send("com.cn.sample.startconnectwifi", null)
        // A connect reports the quoted SSID and a disconnect reports an empty string. The custom
        // action, which carries no NetworkInfo, reports the SSID again.
        assertEquals(listOf("\"CHDT8\"", "", "\"CHDT8\""), reported)
    }

    /**
     * Only two queries return rows. The thumbnails URI gives ids 7 and 8 with their paths, and the
     * images query with selection "_id=7" gives one path. Any other query, including the one for
     * id 8, gets an empty cursor with the requested columns.
     */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val cursor = MatrixCursor(projection)
            if (uri == MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI) {
                cursor.addRow(arrayOf(7, "/thumbs/7.jpg"))
                cursor.addRow(arrayOf(8, "/thumbs/8.jpg"))
            } else if (selection == MediaStore.Images.Media._ID + "=7") {
                cursor.addRow(arrayOf("/DCIM/a.jpg"))
            }
            return cursor
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun getAllPicturesPairsThumbnailsWithTheirImages() {
        // Registering under MediaStore.AUTHORITY routes both MediaStore URIs used by
        // getAllPictures to this provider.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        val pictures = ImageListFragement.getAllPictures(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, context)
        assertEquals(2, pictures.size)
        // Under these keys, image_id_path holds the id 7 and image_id holds the full image path.
        assertEquals(mapOf("image_id_path" to "7", "thumbnail_path" to "/thumbs/7.jpg", "image_id" to "/DCIM/a.jpg"), pictures[0])
        // Id 8 has no image row, so its image_id is null.
        assertEquals(null, pictures[1]["image_id"])
    }
}
