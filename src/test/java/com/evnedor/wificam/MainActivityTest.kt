/*
 * Robolectric tests of the live camera screen. Because `activity` is lazy, MainActivity is built
 * only on first use, after any properties or Rx hooks a test sets beforehand. Tests talk to the
 * client in mClient and poll with waitFor for work done on other threads. @After undoes the static
 * state that would leak between tests: system properties, MainActivity.mBitmap and the RxJava
 * scheduler hooks. It also disconnects the client.
 */
package com.evnedor.wificam

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.evnedor.wificam.ui.activity.ClientListener
import com.evnedor.wificam.ui.activity.ConnectDevicesRunnable
import com.evnedor.wificam.ui.activity.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * Being lazy lets a test change settings first. aResumeWithoutAStopKeepsOneClock installs its
     * TestScheduler before this runs, so the activity's clock is built on that scheduler.
     */
    private val activity: MainActivity by lazy { controller.setup().get() }
    /**
     * Reads mClient on every use, and throws if it is null.
     */
    private val camera get() = activity.mClient!!
    private val dcim get() = File(Environment.getExternalStorageDirectory(), "DCIM/WIFI Cam")

    @After
    fun stopCamera() {
        System.clearProperty("chirdsdk.password")
        System.clearProperty("chirdsdk.cameras")
        controller.pause().stop().destroy()
        // Disconnects only a client that is still connected.
        if (activity.mClient?.isConnect == true) camera.disconnectDevice()
        // mBitmap is static, so clearing it keeps a frame from one test from satisfying another
        // test's wait.
        MainActivity.mBitmap = null
        RxJavaPlugins.reset()
    }

    /**
     * The disconnected overlay going GONE is what the tests take as the first frame having
     * arrived.
     */
    private fun connectByHand() {
        activity.btn_connect.performClick()
        waitFor(what = "a frame") { activity.rl_disconnectui.visibility == View.GONE }
    }

    /** Waits for the scan's connect and the settings fills that follow it. */
    private fun waitForAutoConnect() {
        waitFor(what = "the settings fill") { camera.Video_getResolu() == "1920x1080" && !activity.isFirstAddActivity }
        settle()
    }

    /** Lets the page fills that a change of the camera's settings starts come to an end. */
    private fun settle() {
        val end = System.currentTimeMillis() + 500
        waitFor { System.currentTimeMillis() > end }
    }

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Sends both the down and the up event, as a real key press would.
     */
    private fun pressBack() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun startShowsTheLiveScreenWithItsClock() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // The window is fullscreen, the stream view is the first child of live_view, and the clock
        // shows two digits, a colon and two digits.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(activity.mStreamView, activity.findViewById<android.view.ViewGroup>(R.id.live_view).getChildAt(0))
        waitFor(what = "the clock") { (activity.tv_showTime as TextView).text.matches(Regex("\\d\\d:\\d\\d")) }
        assertTrue(dcim.isDirectory)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions
            .contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    @Test
    fun connectButtonConnectsAndDisconnects() {
        connectByHand()
        assertTrue(camera.isConnect && camera.isOpenVideoStream)
        activity.btn_connect.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A second press of the same button disconnects and brings the disconnected overlay back.
        assertFalse(camera.isConnect)
        assertEquals(View.VISIBLE, activity.rl_disconnectui.visibility)
    }

    @Test
    fun theScanConnectsToTheOnlyCameraAndFillsTheSettings() {
        waitForAutoConnect()
        assertTrue(camera.isConnect && camera.isOpenVideoStream)
        assertEquals(View.VISIBLE, activity.mStreamView!!.visibility)
        assertEquals("1920x1080", camera.Video_getResolu())
        // After the scan connects, the settings fill leaves BestFit checked and offers these three
        // formats.
        assertTrue(activity.BestFitRadioButton.isChecked)
        assertEquals(listOf("YUYV", "JPEG", "H264"), activity.mVideoFormatList)
    }

    @Test
    fun noScanConnectWithTwoCamerasOrAWrongPassword() {
        System.setProperty("chirdsdk.cameras", "2")
        // The test sets the tick counter and waits for it to pass 5, which shows that at least one
        // scan tick ran with two cameras reported.
        activity.ScanTimeCnt = 5
        waitFor(what = "the scan tick") { activity.ScanTimeCnt > 5 }
        assertFalse(camera.isConnect)
        System.setProperty("chirdsdk.cameras", "1")
        System.setProperty("chirdsdk.password", "another")
        activity.ScanTimeCnt = 5
        // With a wrong password, the failed connect hides the stream view and clears inConnecting.
        waitFor(what = "the failed connect") { activity.mStreamView!!.visibility == View.GONE }
        assertFalse(camera.isConnect)
        assertFalse(activity.inConnecting)

        // a connect that finds no client yet still frees the lock
        val client = activity.mClient
        activity.mClient = null
        activity.inConnecting = true
        activity.mConnectLock.lock()
        // run() is called on the test thread, the same thread that took the lock. mClient is put
        // back afterwards so @After can still reach the client.
        ConnectDevicesRunnable(activity).run()
        assertFalse(activity.mConnectLock.isLocked || activity.inConnecting)
        activity.mClient = client
    }

    @Test
    fun aResumeWithoutAStopKeepsOneClock() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val ticks = activity.ScanTimeCnt
        // A pause followed by a resume, with no stop in between. Advancing the clock by 1 s must
        // add exactly one tick, where a second clock would add 2.
        controller.pause().resume()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ticks + 1, activity.ScanTimeCnt)
    }

    @Test
    fun framesReachTheStreamViewAlsoAsYuyv() {
        connectByHand()
        // the format change is reported back; the first fill that follows switches to 1920x1080
        camera.Video_setFormat(ChirdSdk.CHD_Client.VIDEO_FORMAT_YUYV)
        waitFor(what = "the first fill") { !activity.isFirstAddActivity }
        activity.rl_disconnectui.visibility = View.VISIBLE
        // Clearing the last frame and showing the overlay makes the wait below see only a frame
        // that arrives after the switch.
        MainActivity.mVideoByteArray = null
        waitFor(what = "a YUYV frame") {
            // YUYV uses 2 bytes per pixel, so a 1920x1080 frame is 1920 * 1080 * 2 = 4,147,200
            // bytes.
            MainActivity.mVideoByteArray?.size == 1920 * 1080 * 2 && activity.rl_disconnectui.visibility == View.GONE
        }
        // The arguments are passed as height 1080, then width 1920.
        val frame = activity.getOriginalBitmap(MainActivity.mVideoByteArray!!, 1080, 1920)
        assertEquals(Color.RED, frame.getPixel(10, 10))
        val shown = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)
        activity.mStreamView!!.layout(0, 0, 640, 360)
        // The view is laid out and given show mode 8 before it is drawn into a 640x360 bitmap,
        // where the red corner must still appear.
        activity.mStreamView!!.setShowMode(8)
        shadowOf(Looper.getMainLooper()).idle()
        activity.mStreamView!!.draw(Canvas(shown))
        assertEquals(Color.RED, shown.getPixel(10, 10))
    }

    @Test
    fun snapshotsSaveAPhotoAndItsThumbnail() {
        connectByHand()
        tap(R.id.btn_snap)
        waitFor(what = "the photo") { File(dcim, "photo").list()?.size == 1 }
        waitFor(what = "the toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.main_play_toast6) }
        // A saved photo makes the file-list button show a bitmap thumbnail.
        assertTrue(activity.btn_filelist.drawable is BitmapDrawable)
        // This callback code is expected to save a second photo, and every saved photo must be a
        // .jpg.
        ClientListener(activity).paramChangeCallBack(32)
        waitFor(what = "the key's photo") { File(dcim, "photo").list()!!.size == 2 }
        assertTrue(File(dcim, "photo").list()!!.all { it.endsWith(".jpg") })
    }

    @Test
    fun recordingLeavesAPlayableVideo() {
        connectByHand()
        tap(R.id.btn_record)
        assertEquals(activity.getString(R.string.main_play_toast2), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.rl_record_list.visibility)
        // The wait ends once the recording clock reads 00:01, so the video spans at least a second
        // of frames.
        waitFor(what = "a second of recording") { activity.tv_recordtime.text == "00:01" }
        tap(R.id.btn_stoprecord)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.main_play_toast3), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.ll_rightlist.visibility)
        // single() fails unless exactly one video was written.
        val video = File(dcim, "video").listFiles()!!.single()
        assertTrue(video.name.endsWith(".mp4"))
        // The first decoded frame must be mostly red with little blue.
        val (frames, first) = readVideo(video)
        assertTrue(frames > 0)
        assertTrue(Color.red(first.getPixel(10, 10)) > 200 && Color.blue(first.getPixel(10, 10)) < 50)
        assertTrue(activity.btn_filelist.drawable is BitmapDrawable)
    }

    @Test
    fun flipButtonsTurnAndMirrorTheFrames() {
        connectByHand()
        // With is720To1080 set, the frames checked below are 640 wide or, when turned, 480 wide.
        activity.is720To1080 = true
        // Clears mBitmap and waits for a new frame that passes check, so a frame from before the
        // button press cannot pass.
        fun frame(check: (Bitmap) -> Boolean): Bitmap {
            MainActivity.mBitmap = null
            waitFor(what = "a turned frame") { MainActivity.mBitmap?.let(check) == true }
            return MainActivity.mBitmap!!
        }
        tap(R.id.btn_flip)
        assertEquals(View.VISIBLE, activity.ll_item_fliplist.visibility)
        tap(R.id.bt_flipl)
        // A left turn swaps the sides of a 640x480 frame to 480x640.
        frame { it.width == 480 && it.height == 640 }
        // Each change is undone, by the opposite turn or a second press, before the next one is
        // tried. Each check therefore sees a single change, at corners 10 px in from the edges.
        tap(R.id.bt_flipr)
        tap(R.id.bt_flip180)
        // Turned by 180 degrees, the red corner moves from (10, 10) to (629, 469).
        frame { it.width == 640 && it.getPixel(639 - 10, 479 - 10) == Color.RED }
        tap(R.id.bt_flip180)
        tap(R.id.bt_fliplr)
        // A left-right mirror moves red to the top-right corner and away from the top-left.
        frame { it.getPixel(639 - 10, 10) == Color.RED && it.getPixel(10, 10) != Color.RED }
        tap(R.id.bt_fliplr)
        tap(R.id.bt_flipud)
        // An up-down mirror moves red to the bottom-left corner.
        frame { it.getPixel(10, 479 - 10) == Color.RED && it.getPixel(10, 10) != Color.RED }
    }

    @Test
    fun videoSettingsReachTheCameraAndShowItsInfo() {
        waitForAutoConnect()
        tap(R.id.tv_resolutionset)
        assertEquals(View.VISIBLE, activity.scroll_setdeviceinfo.visibility)
        activity.VideoResoluSpinner.setSelection(activity.mVideoResoluList.indexOf("1280x720"))
        waitFor(what = "the new resolution") { camera.Video_getResolu() == "1280x720" }
        settle()
        // Progress 19 shows as 20 and sets 20 fps on the camera, so progress is the rate minus 1.
        activity.VideoFpsSeekBar!!.progress = 19
        shadowOf(activity.VideoFpsSeekBar).onSeekBarChangeListener.onStopTrackingTouch(activity.VideoFpsSeekBar)
        assertEquals("20", activity.VideoFpsValueTextView!!.text.toString())
        assertEquals(20, camera.Video_getFps())
        settle()
        // The refill after the change keeps the seekbar at 19.
        assertEquals(19, activity.VideoFpsSeekBar!!.progress)
        waitFor(what = "the info texts") {
            activity.findViewById<TextView>(R.id.VideoFrameInfoTextView).text.startsWith("JPEG   1280 x 720")
        }
        assertTrue(activity.findViewById<TextView>(R.id.SdkVersion).text.contains(camera.sdkVersion))

        // the show mode decides how a frame fills a wide view
        val view = activity.mStreamView!!
        // With the stream closed, the last frame stays fixed while the view is drawn at 800x200.
        camera.closeVideoStream()
        view.layout(0, 0, 800, 200)
        fun cornerShown(): Boolean {
            shadowOf(Looper.getMainLooper()).idle()
            val shown = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shown))
            // Under BestFit, the left edge at (2, 100) stays empty around the narrower frame.
            // FullScreen fills it.
            return shown.getPixel(2, 100) != 0
        }
        assertFalse(cornerShown())
        tap(R.id.FullScreenRadioButton)
        assertTrue(cornerShown())
        tap(R.id.BestFitRadioButton)
        assertFalse(cornerShown())
    }

    @Test
    fun imageControlsAreFilledAndSent() {
        waitForAutoConnect()
        val brightness = activity.VCtrlSeekBar[0]!!
        // Brightness is read at max 128 and progress 64. Setting progress 74 then sends 74 - 64 =
        // 10 to the camera, so the camera value is progress minus 64.
        assertEquals(128, brightness.max)
        assertEquals(64, brightness.progress)
        // Control 4 starts in auto mode, so its seekbar is disabled. Control 0 has its auto
        // checkbox disabled.
        assertTrue(activity.VCtrlAutoCheckBox[4]!!.isChecked)
        assertFalse(activity.VCtrlAutoCheckBox[0]!!.isEnabled)
        assertFalse(activity.VCtrlSeekBar[4]!!.isEnabled)

        brightness.progress = 74
        shadowOf(brightness).onSeekBarChangeListener.onStopTrackingTouch(brightness)
        assertEquals(10, camera.VCtrl_getCurValue(0))
        settle()
        activity.VCtrlAutoCheckBox[4]!!.performClick()
        // Turning off auto mode reaches the camera at once, and the reload that follows enables
        // the seekbar.
        assertFalse(camera.VCtrl_isAutoCtrl(4))
        waitFor(what = "the reload") { activity.VCtrlSeekBar[4]!!.isEnabled }

        tap(R.id.VideoCtrlResetBtn)
        // Reset sets the camera's brightness back to 0, which the screen shows again as progress
        // 64, with control 4 back in auto mode.
        assertEquals(0, camera.VCtrl_getCurValue(0))
        waitFor(what = "the reset values") { brightness.progress == 64 && activity.VCtrlAutoCheckBox[4]!!.isChecked }
    }

    @Test
    fun wifiPanelShowsAndSetsTheCamerasAccessPoint() {
        connectByHand()
        tap(R.id.btn_setting)
        val name = activity.findViewById<EditText>(R.id.et_wifiname)
        val pass = activity.findViewById<EditText>(R.id.et_wifipass)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_wifiinfo).visibility)
        // The panel is filled with the access point's current name and password.
        assertEquals("CHDT8", name.text.toString())
        assertEquals("12345678", pass.text.toString())
        name.setText("MyCam")
        pass.setText("secret-pass")
        tap(R.id.btn_setwifi)
        assertEquals("MyCam", camera.apName)
        assertEquals("secret-pass", camera.apPasswd)
        // Reset puts back the default name, which the fields show again after the reload.
        tap(R.id.btn_resetwifi)
        assertEquals("CHDT8", camera.apName)
        waitFor(what = "the reload") { name.text.toString() == "CHDT8" }
    }

    @Test
    fun menusPanelsAndBack() {
        tap(R.id.tv_clean)
        // tv_clean hides both side menus, and a second tap shows them again.
        assertEquals(View.INVISIBLE, activity.ll_leftlist.visibility)
        assertEquals(View.INVISIBLE, activity.ll_rightlist.visibility)
        tap(R.id.tv_clean)
        assertEquals(View.VISIBLE, activity.ll_leftlist.visibility)

        tap(R.id.btn_flip)
        tap(R.id.tv_colorset)
        // Opening one panel closes the one before it.
        assertEquals(View.GONE, activity.ll_item_fliplist.visibility)
        assertEquals(View.VISIBLE, activity.ll_showcolorset.visibility)
        tap(R.id.tv_resolutionset)
        assertEquals(View.GONE, activity.ll_showcolorset.visibility)
        assertEquals(View.VISIBLE, activity.scroll_setdeviceinfo.visibility)

        // The first back only closes the open panel. The next one shows the exit toast, and a
        // third within the window finishes.
        pressBack()
        assertEquals(View.GONE, activity.scroll_setdeviceinfo.visibility)
        assertFalse(activity.isFinishing)
        pressBack()
        assertEquals(activity.getString(R.string.main_play_toast7exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        pressBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backExitsOnlyWithinTwoSecondsAndMenusStayWhileRecording() {
        pressBack()
        // After 2100 ms the earlier back no longer counts, so this press only shows the toast
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        pressBack()
        assertFalse(activity.isFinishing)

        tap(R.id.btn_record)
        tap(R.id.tv_clean)
        // While recording, tapping tv_clean twice leaves the left menu hidden.
        tap(R.id.tv_clean)
        assertEquals(View.INVISIBLE, activity.ll_leftlist.visibility)
    }

    @Test
    fun contactUsOpensTheVendorsSite() {
        tap(R.id.tv_lianxi)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Skips started activities until the first ACTION_VIEW. If there is none,
        // nextStartedActivity returns null, the sequence ends and first() throws.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(Uri.parse("http://www.vendor.example"), started.data)
    }

    @Test
    fun pictureInPictureHidesTheControls() {
        tap(R.id.tv_hzh)
        // Entering picture-in-picture hides the menus and the flip button, and leaving shows them
        // again. The record panel, which was never opened, stays hidden.
        activity.onPictureInPictureModeChanged(true, Configuration())
        assertEquals(View.INVISIBLE, activity.ll_leftlist.visibility)
        assertEquals(View.GONE, activity.btn_flip.visibility)
        activity.onPictureInPictureModeChanged(false, Configuration())
        assertEquals(View.VISIBLE, activity.ll_leftlist.visibility)
        assertEquals(View.VISIBLE, activity.btn_flip.visibility)
        assertNotEquals(View.VISIBLE, activity.rl_record_list.visibility)
    }
}
