/*
 * Shows a live video stream from a networked camera device in a full-screen layout, and routes
 * every button tap through one onClick switch into calls on a shared CHD_Client held in mClient.
 * initClientListener, called from initEvent, creates that client, which is why nearly every
 * listener checks it for null first. onResume starts a one-second RxJava timer that onStop
 * disposes; each tick may reopen a closed stream, tries a connect to a lone scanned device on
 * every fifth tick, updates the clock and refreshes any visible info page. A main-thread Handler
 * receives numbered messages: MSG_CONNECT_SUCCESS starts the device-info fill, while other codes
 * drive the exit reset, GPIO toggling, a bitmap display and the Wi-Fi retry gate. The flip list,
 * color panel, settings page and Wi-Fi panel act as one group, so opening one closes the others.
 */
package com.evnedor.wificam.ui.activity

import ChirdSdk.CHD_Client
import ChirdSdk.CHD_LocalScan
import ChirdSdk.StreamView

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.format.DateFormat
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.evnedor.wificam.R
import com.evnedor.wificam.WifiStatusChangeCallback
import com.evnedor.wificam.WifiStatusChangeReceiver
import com.evnedor.wificam.record.SequenceEncoderMp4
import com.evnedor.wificam.utils.Mp4Utils
import com.obrelor.wankotlin.base.BaseActivity
import com.thanosfisherman.wifiutils.WifiUtils
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class MainActivity : BaseActivity(), View.OnClickListener {
    private val IP_PASSWD = "chird"
    /**
     * Used only by the connect button; the timer's automatic connect uses the address the local
     * scan reports instead, with the same IP_PASSWD.
     */
    private val IP_ADDRESS = "192.168.100.254"          //设备IP
    var isFirstAddActivity = true
    private var isDettach = true
    //常量
    private val DEBUG = true
    val TAG = "LiveViewActivity"
    var isDebug = false
    //是否录像
    var isRecord = false
    //是否截图
    var isSnap = false
    var is720To1080 = false
    //是否自动连接Wifi
    var isAutoConnect = false
    /**
     * registWifiStatus registers the Wi-Fi receiver only when this is true; it starts false.
     */
    private var isOpenAutoConnect = false

    //预览方式
    private val PREVIEW_MODE = 1
    private var orientationmode_first = 1

    var isShowFrameRate = false
    var isOpenCVLib = false
    var p2 = false
    /**
     * Flipped by handler message 10000, and the new value is written to GPIO 0 as 1 or 0.
     */
    private var isIo = false
    /**
     * ConnectDevicesInThread sets this before it starts the connect thread and checks it under
     * mConnectLock, so a second timer tick does not start a second connect while one is running.
     */
    var inConnecting = false       //处于链接设备状态时候不能进行操作

    //录制视频
    private var mp4Utils: Mp4Utils? = null //录制视频工具
    /**
     * recordVideo and the loop in the isDebug thread act on the encoder only when this is
     * non-null.
     */
    private var se: SequenceEncoderMp4? = null
    /**
     * Its value, 1, equals MSG_SCAN_DEVICES; the handler tests this code first, so any message
     * with what = 1 takes the clock branch.
     */
    private val SHOW_NOW_TIME_MSG = 1

    //判断是否可以退出的标志变量
    private var  isExit =false
    /**
     * exit() posts this with a 2000 ms delay to clear isExit. It shares the value 2 with
     * MSG_DEVICE_INFO, so the handler treats that code as this reset.
     */
    private val ISEXIT_MSG =2

    //重新设置
    private val RESET_Rotation_MSG =3
    private var reciveStyleSetting: String? = null

    //是否显示所有菜单
    private var mShowMenu: Boolean = true
    //屏幕角度
    private var orientationStatus: Int = 2
    /**
     * Set true at the end of onStop and false in onResume just before registWifiStatus, which
     * returns early while it is true.
     */
    private var isOnstop = false

    //旋转水平、垂直翻转
    internal var isFlip180 = false
    /**
     * Accumulated rotation in degrees passed to setVideoBitmapRotate. It is not wrapped, so four
     * presses of bt_flipl give 360 and four of bt_flipr give -360.
     */
    private var flip_lr = 0
    private var flip_first = 0f

    /**
     * Non-null only while registered: registWifiStatus checks it to avoid a second registration,
     * and unRegistWifiStatus clears it after unregistering.
     */
    private var wifiStatusChangeReceiver: WifiStatusChangeReceiver? = null

    /**
     * Sets the window features before returning the layout id. requestWindowFeature only takes
     * effect if it is called before any content view is set, so this hook has to run before the
     * layout is applied.
     */
    override fun getLayoutId(): Int {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        ); //全屏
        // Keeps the display awake for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return R.layout.activity_land
    }

    /**
     * Turns on logging in the WifiUtils library; nothing else is set up here.
     */
    override fun initData() {
        WifiUtils.enableLog(true)
    }

    /**
     * The three radio buttons of ShowModeGroup; in initView their ids map to StreamView show modes
     * 1, 4 and 8.
     */
    lateinit var BestFitRadioButton: RadioButton
    private lateinit var ShowModeGroup: RadioGroup
    private lateinit var StandardRadioButton: RadioButton
    private var FullScreenRadioButton: RadioButton? = null


    /**
     * Looks up every view, attaches the listeners and adds a StreamView to live_view so the stream
     * can be displayed. The ten video-control rows sit in three parallel arrays indexed by control
     * type, so index i in VCtrlSeekBar, VCtrlValueTextView and VCtrlAutoCheckBox always refers to
     * the same control.
     */
    @SuppressLint("NewApi")
    override fun initView() {
        // With isDebug set, a thread drains mArrayVideoData oldest first into recordVideo and,
        // while the buffer is empty and isRecord is false, calls se.finish. It loops without
        // sleeping or exiting.
        if (isDebug) {
            Thread(Runnable {
                while (true) {
                    //缓冲区有数据再进行读取
                    if (mArrayVideoData!!.size > 0) {
                        // Takes the head of the list and, after encoding, removes that same
                        // object, so frames are encoded in insertion order.
                        val bitmap = mArrayVideoData!![0]
                        if (bitmap != null) {
                            recordVideo(bitmap)
                            mArrayVideoData!!.remove(bitmap)
                        }
                    } else {
                        //录制完结束保存
                        if (null != se) {
                            if (!isRecord) {
                                se!!.finish()
                            }
                        }
                    }
                }
            }).start()

        }

        mArrayVideoData = ArrayList<Bitmap>()
        // The view receives one callback in its constructor and a second one through setCallback.
        mStreamView = StreamView(this, StreamCallBackOne())
        if (null != mStreamView) {
            mStreamView!!.setCallback(StreamCallBackTwo())
        }

        val live_view = findViewById<FrameLayout>(R.id.live_view)
        live_view.addView(mStreamView)

        tv_clean = findViewById(R.id.tv_clean)
        tv_clean.setOnClickListener(this)
        tv_lianxi = findViewById(R.id.tv_lianxi)
        tv_lianxi.setOnClickListener(this)
        tv_resolutionset = findViewById(R.id.tv_resolutionset)
        tv_resolutionset.setOnClickListener(this)
        tv_colorset = findViewById(R.id.tv_colorset)
        tv_colorset.setOnClickListener(this)
        //定义按钮
        btn_connect = findViewById(R.id.btn_connect)
        btn_connect.setOnClickListener(this)
        btn_flip = findViewById(R.id.btn_flip)
        btn_flip.setOnClickListener(this)
        btn_filelist = findViewById(R.id.btn_filelist)
        btn_filelist.setOnClickListener(this)
        // A long press opens the shared file list instead of the plain one. Returning true marks
        // the press as consumed, so it is not also handled as a click.
        btn_filelist.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                toShareFileList()
                return true
            }
        })
        btn_record = findViewById(R.id.btn_record)
        btn_record.setOnClickListener(this)
        btn_snap = findViewById(R.id.btn_snap)
        btn_snap.setOnClickListener(this)
        btn_setting = findViewById(R.id.btn_setting)
        btn_setting.setOnClickListener(this)
        //翻转视图处理事件
        bt_flipr = findViewById(R.id.bt_flipr)
        bt_flipl = findViewById(R.id.bt_flipl)
        bt_flip180 = findViewById(R.id.bt_flip180)
        bt_flipud = findViewById(R.id.bt_flipud)
        bt_fliplr = findViewById(R.id.bt_fliplr)
        bt_flipr.setOnClickListener(this)
        bt_flipl.setOnClickListener(this)
        bt_flip180.setOnClickListener(this)
        bt_flipud.setOnClickListener(this)
        bt_fliplr.setOnClickListener(this)
        btn_stoprecord = findViewById(R.id.btn_stoprecord)
        btn_record_snap = findViewById(R.id.btn_record_snap)
        btn_stoprecord.setOnClickListener(this)
        btn_record_snap.setOnClickListener(this)

        ll_leftlist = findViewById(R.id.ll_leftlist)
        ll_rightlist = findViewById(R.id.ll_rightlist)
        ll_item_fliplist = findViewById(R.id.ll_item_fliplist)
        rl_record_list = findViewById(R.id.rl_record_list)
        tv_recordtime = findViewById(R.id.tv_recordtime)
        tv_hzh = findViewById(R.id.tv_hzh)

        // Picture-in-picture needs API 26 (O), so tv_hzh is hidden on older devices; this branch
        // is the only place enterPicInPic is reachable from.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tv_hzh.setVisibility(View.VISIBLE)
            tv_hzh.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    enterPicInPic()
                }
            })
        } else {
            tv_hzh.setVisibility(View.GONE)
        }

        tv_showTime = findViewById(R.id.tv_showTime)
        rl_showTime = findViewById(R.id.rl_showTime)

        //农业图
        show_compared_photo = findViewById(R.id.show_compared_photo)
        //对比按钮
        tv_duibi = findViewById(R.id.tv_duibi)
        tv_duibi.setOnClickListener(this)
        rl_disconnectui = findViewById(R.id.rl_disconnectui)
        //设置显示页
        scroll_setdeviceinfo = findViewById(R.id.scroll_setdeviceinfo)
        //设备信息相关数据
        DeviceInfoSetPage = findViewById(R.id.scroll_deviceinfo)
        AppVersion = findViewById(R.id.AppVersion)
        SdkVersion = findViewById(R.id.SdkVersion)
        DeviceVersion = findViewById(R.id.DeviceVersion)
        VideoParamInfo = findViewById(R.id.VideoParamInfo)
        VideoFrameInfo = findViewById(R.id.VideoFrameInfo)
        //颜色处理页
        ll_showcolorset = findViewById(R.id.ll_showcolorset)
        // The array index is passed as the control type to the VCtrl_ calls, so this slot order
        // has to match the control numbering CHD_Client expects.
        VCtrlSeekBar[0] = findViewById(R.id.BrihtnessSeekBar)
        VCtrlSeekBar[1] = findViewById(R.id.ContrastSeekBar)
        VCtrlSeekBar[2] = findViewById(R.id.SaturationSeekBar)
        VCtrlSeekBar[3] = findViewById(R.id.HueSeekBar)
        VCtrlSeekBar[4] = findViewById(R.id.WhiteBalanceSeekBar)
        VCtrlSeekBar[5] = findViewById(R.id.GammaSeekBar)
        VCtrlSeekBar[6] = findViewById(R.id.GainSeekBar)
        VCtrlSeekBar[7] = findViewById(R.id.SharpnessSeekBar)
        VCtrlSeekBar[8] = findViewById(R.id.BacklighSeekBar)
        VCtrlSeekBar[9] = findViewById(R.id.ExposureSeekBar)

        VCtrlValueTextView[0] = findViewById(R.id.BrightnessValueTextView)
        VCtrlValueTextView[1] = findViewById(R.id.ContrastValueTextView)
        VCtrlValueTextView[2] = findViewById(R.id.SaturationValueTextView)
        VCtrlValueTextView[3] = findViewById(R.id.HueValueTextView)
        VCtrlValueTextView[4] = findViewById(R.id.WhiteBalanceValueTextView)
        VCtrlValueTextView[5] = findViewById(R.id.GammaValueTextView)
        VCtrlValueTextView[6] = findViewById(R.id.GainValueTextView)
        VCtrlValueTextView[7] = findViewById(R.id.SharpnessValueTextView)
        VCtrlValueTextView[8] = findViewById(R.id.BacklighValueTextView)
        VCtrlValueTextView[9] = findViewById(R.id.ExposureValueTextView)

        VCtrlAutoCheckBox[0] = findViewById(R.id.BrightnessCheckBox)
        VCtrlAutoCheckBox[1] = findViewById(R.id.ContrastCheckBox)
        VCtrlAutoCheckBox[2] = findViewById(R.id.SaturationCheckBox)
        VCtrlAutoCheckBox[3] = findViewById(R.id.HueCheckBox)
        VCtrlAutoCheckBox[4] = findViewById(R.id.WhiteBalanceCheckBox)
        VCtrlAutoCheckBox[5] = findViewById(R.id.GammaCheckBox)
        VCtrlAutoCheckBox[6] = findViewById(R.id.GainCheckBox)
        VCtrlAutoCheckBox[7] = findViewById(R.id.SharpnessCheckBox)
        VCtrlAutoCheckBox[8] = findViewById(R.id.BacklighCheckBox)
        VCtrlAutoCheckBox[9] = findViewById(R.id.ExposureCheckBox)
        VideoCtrlResetBtn = findViewById(R.id.VideoCtrlResetBtn)

        // Listeners go only on indexes 0 up to but not including VIDEO_CTRL_TYPE_EXPOSURE; a row
        // at or past that index gets no seek-bar listener.
        for (i in 0 until CHD_Client.VIDEO_CTRL_TYPE_EXPOSURE) {
            if (VCtrlSeekBar[i] != null) {

                VCtrlSeekBar[i]!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                        // Finds the row that fired by scanning the array for this SeekBar; if
                        // nothing matches, value ends equal to VIDEO_CTRL_TYPE_EXPOSURE.
                        var value = 0
                        while (value < CHD_Client.VIDEO_CTRL_TYPE_EXPOSURE && seekBar != VCtrlSeekBar[value]) {
                            value++
                        }
                        if (VCtrlValueTextView[value] != null) {
                            // The shown value is progress + the device minimum, the value sent. For
                            // example, with a minimum of 0, progress 49 shows 49.
                            VCtrlValueTextView[value]!!.text = (progress + mClient!!.VCtrl_getMinValue(value)) .toString()
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    // The value goes to the device only when the drag ends, so one drag sends a
                    // single VCtrl_setCtrlValue. For example, progress 30 with a device minimum of
                    // -10 sends 20.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                        var i = 0
                        while (i < CHD_Client.VIDEO_CTRL_TYPE_EXPOSURE && seekBar != VCtrlSeekBar[i]) {
                            i++
                        }
                        if (mClient != null) {
                            val value = seekBar.progress + mClient!!.VCtrl_getMinValue(i)
                            mClient!!.VCtrl_setCtrlValue(i, value)
                        }
                    }
                })
            }
        }

        for (i in 0 until CHD_Client.VIDEO_CTRL_TYPE_EXPOSURE) {
            if (VCtrlAutoCheckBox[i] != null) {
                VCtrlAutoCheckBox[i]!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    // The inner i shadows the loop variable; the row is found again by searching
                    // for the checkbox. The checked state goes out as 1 and the unchecked state as
                    // 0.
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        var i = 0
                        while (i < CHD_Client.VIDEO_CTRL_TYPE_EXPOSURE && buttonView != VCtrlAutoCheckBox[i]) {
                            i++
                        }
                        if (mClient != null) {
                            mClient!!.VCtrl_setAutoCtrl(i, if (isChecked) 1 else 0)
                        }
                    }
                })
            }
        }

        // VCtrl_Reset is sent only when a client exists; the seek bars and labels are not updated
        // by this listener.
        if (VideoCtrlResetBtn != null) {
            VideoCtrlResetBtn!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mClient != null) {
                        mClient!!.VCtrl_Reset()
                    }
                }
            })
        }

        // Points at the same scroll_setdeviceinfo view that is held in scroll_setdeviceinfo.
        VideoParamSetPage = findViewById(R.id.scroll_setdeviceinfo)
        VideoFrameInfoTextView = findViewById(R.id.VideoFrameInfoTextView)
        VideoFormatSpinner = findViewById(R.id.VideoFormatSpinner)
        VideoResoluSpinner = findViewById(R.id.VideoResoluSpinner)
        VideoFpsSeekBar = findViewById(R.id.VideoFpsSeekBar)
        VideoFpsValueTextView = findViewById(R.id.VideoFpsValueTextView)
        ShowModeGroup = findViewById(R.id.ShowModeGroup)
        VideoFpsSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress 0 maps to 1, so the bar's scale starts at 1 fps; for example, progress 24
            // shows 25.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (VideoFpsValueTextView != null) {
                    VideoFpsValueTextView!!.setText((progress + 1).toString())
                }
            }

            // When no device is connected, releasing the bar resets the label to 1 but leaves the
            // bar where it is.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mClient != null && mClient!!.isConnect) {
                    if (null != mClient) {
                        // progress + 1 is sent as the fps value, as the label shows.
                        mClient!!.Video_setFps(seekBar.progress + 1)
                    }
                } else {
                    if (VideoFpsValueTextView != null) {
                        VideoFpsValueTextView!!.setText("1")
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Maps the selected label to a format constant; any label other than YUYV, JPEG or H264
        // sends nothing. The lookup reads mVideoFormatList by spinner position, so that list must
        // hold the adapter's items in the same order.
        VideoFormatSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = mVideoFormatList[position]
                if (item == "YUYV") {
                    if (mClient != null)
                        mClient!!.Video_setFormat(CHD_Client.VIDEO_FORMAT_YUYV)
                } else if (item == "JPEG") {
                    if (mClient != null)
                        mClient!!.Video_setFormat(CHD_Client.VIDEO_FORMAT_MJPEG)
                } else if (item == "H264") {
                    if (mClient != null)
                        mClient!!.Video_setFormat(CHD_Client.VIDEO_FORMAT_H264)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Resolution changes go through ResoluSpinnerListener, which receives this activity.
        VideoResoluSpinner.onItemSelectedListener = ResoluSpinnerListener(this)
        StandardRadioButton = findViewById(R.id.StandardRadioButton)
        BestFitRadioButton = findViewById(R.id.BestFitRadioButton)
        FullScreenRadioButton = findViewById(R.id.FullScreenRadioButton)
        // The checked id picks the StreamView show mode: 1 for StandardRadioButton, 4 for
        // BestFitRadioButton and 8 for FullScreenRadioButton. Any other id is ignored.
        ShowModeGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.StandardRadioButton -> {
                        if (mStreamView != null) {
                            mStreamView!!.setShowMode(1)
                        }
                    }

                    R.id.BestFitRadioButton -> {
                        if (mStreamView != null) {
                            mStreamView!!.setShowMode(4)
                        }
                    }

                    R.id.FullScreenRadioButton -> {
                        if (mStreamView != null) {
                            mStreamView!!.setShowMode(8)
                        }
                    }
                    else -> {
                    }
                }
            }
        })

        ShowModeGroup.check(0)
        // Checking StandardRadioButton makes the group report its id to the listener above, which
        // applies show mode 1 at startup.
        StandardRadioButton.isChecked = true

        val btn_setwifi = findViewById<Button>(R.id.btn_setwifi)
        btn_setwifi.setOnClickListener(this)
        val btn_resetwifi = findViewById<Button>(R.id.btn_resetwifi)
        btn_resetwifi.setOnClickListener(this)
    }

    /**
     * checkFilePermissions runs before initClientListener, which creates the save folder through
     * getFileSavePath. The five setOnClickListener calls set the same listener that initView
     * already attached to these buttons.
     */
    override fun initEvent() {
        checkFilePermissions()
        initClientListener()
        btn_connect.setOnClickListener(this)
        btn_record.setOnClickListener(this)
        btn_snap.setOnClickListener(this)
        btn_stoprecord.setOnClickListener(this)
        btn_record_snap.setOnClickListener(this)
    }

    /**
     * Requests a picture-in-picture window with a 10:5 (that is, 2:1) aspect ratio and sets
     * mIsInPictureInPictureMode before making the request. The overlays are hidden later, in
     * onPictureInPictureModeChanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun enterPicInPic() {
        val builder = PictureInPictureParams.Builder()
        var width = 10
        var height = 5
        val aspectRatio = Rational(width, height)
        mIsInPictureInPictureMode = true
        enterPictureInPictureMode(builder.setAspectRatio(aspectRatio).build())
    }

    /**
     * Creates the single CHD_Client and the local scanner. The storage path is set before the
     * callback is attached, and the callback object receives this activity.
     */
    private fun initClientListener() {
        mClient = CHD_Client()
        if (mClient != null) {
            mClient!!.setStoragePath(getFileSavePath())
        }
        mDeviceScan = CHD_LocalScan()
        if (null != mClient) {
            mClient!!.setClientCallBack(ClientListener(this))
        }
    }

    /**
     * Returns early only when a client exists and is not connected; with a null client it still
     * starts the thread. Because the work runs on a new thread, GetDeviceInfoFillRunnable has to
     * hand any view updates back to the UI thread.
     */
    fun GetDeviceInfoFillUI() {
        if (mClient != null && !mClient!!.isConnect) {
            return
        }
        Thread(GetDeviceInfoFillRunnable(this)).start()
    }

    private fun toShareFileList() {
        startActivity(Intent(this, com.cn.fennovo.sharefilelib.FileListActivity::class.java))
    }

    /**
     * Dispatches by view id for every view registered with this listener; an id without a branch
     * is only logged.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_clean -> {
                // showMenu hides the side lists when passed true, and then the flag flips, so taps
                // alternate between hide and show. While recording, showMenu returns early but the
                // flag still flips.
                showMenu(mShowMenu)
                mShowMenu = !mShowMenu
            }
            R.id.tv_lianxi -> {
                showContactUs()
            }
            R.id.tv_resolutionset -> {
                //设置分辨率
                showResolutionList()
            }
            R.id.tv_colorset -> {
                //设置颜色
                showColorList()
            }
            // Both snapshot buttons pass getTime() as the name, so snapshots are named by the
            // moment of the tap.
            R.id.btn_snap -> {
                if (mClient != null) {
                    mClient!!.snapShot(getTime())
                }
                isSnap = true
            }

            R.id.btn_record_snap -> {
                if (mClient != null) {
                    mClient!!.snapShot(getTime())
                }
                isSnap = true
            }

            // Recording starts only when the client is not already recording. showRecordUi still
            // runs if the client is null or is already recording.
            R.id.btn_record -> {
                //录制Video
                if (mClient != null && !mClient!!.isRecord) {
                    Toast.makeText(this, getString(R.string.main_play_toast2), Toast.LENGTH_SHORT).show()
                    // In isDebug mode the app encodes its own MP4 through Mp4Utils at the client's
                    // fps, into the client's video folder as <time>_1080P.mp4; otherwise the
                    // client records on its own.
                    if (isDebug) {
                        mp4Utils = Mp4Utils()
                        mp4Utils!!.setFrame(mClient!!.videoFps)
                        mp4Utils!!.init(
                            mClient?.getSaveVideoDir() + getTime() + "_1080P.mp4"
                        )
                        mp4Utils!!.encode()
                        isRecord = true
                    } else {
                        if (mClient != null) {
                            mClient!!.startRecord(getTime())
                        }
                    }

                }
                showRecordUi()
            }

            R.id.btn_stoprecord -> {
                Toast.makeText(this, getString(R.string.main_play_toast3), Toast.LENGTH_SHORT).show()
                // isRecord is cleared first, so the isDebug drain thread calls se.finish once its
                // buffer is empty.
                isRecord = false
                if (isDebug) {
                    if (null != mp4Utils) {
                        mp4Utils!!.finish()
                    }
                    mp4Utils = null
                } else {
                    if (mClient != null) {
                        mClient!!.stopRecord()
                    }
                }

                showDefaultUi()
            }

            R.id.btn_connect -> {
                //连接设备
                if (null != mClient && mClient!!.isConnect) { //如果是连接状态的话，点击是断开连接
                    if (mClient != null) {
                        mClient!!.disconnectDevice()
                    }
                } else {
                    // Without a connection, the tap connects to IP_ADDRESS and asks for the video
                    // stream as soon as connectDevice returns.
                    if (mClient != null) {
                        mClient!!.connectDevice(IP_ADDRESS, IP_PASSWD)
                    }
                    if (null != mClient) {
                        mClient!!.openVideoStream()
                    }

                }
            }
            //跳转设置
            R.id.btn_setting -> {
                toSettings()
            }
            //跳转列表
            R.id.btn_filelist -> {
                toFileList()
            }
            //翻转
            R.id.btn_flip -> {
                flipViews()
            }

            //旋转-90度
            R.id.bt_flipr -> {
                // Rotation changes only while connected. flip_lr accumulates, so two presses here
                // send -90 and then -180.
                if (mClient != null && mClient!!.isConnect) {
                    flip_lr = flip_lr - 90
                    if (null != mClient) {
                        mClient!!.setVideoBitmapRotate(flip_lr)
                    }
                }
            }

            //旋转90度
            R.id.bt_flipl -> {
                if (mClient != null && mClient!!.isConnect) {
                    flip_lr = flip_lr + 90
                    if (null != mClient) {
                        mClient!!.setVideoBitmapRotate(flip_lr)
                    }
                }
            }

            //旋转180度
            R.id.bt_flip180 -> {
                // Alternate presses add and then remove 180. For example, with flip_lr at 90, the
                // first press sends 270 and the second sends 90 again.
                if (mClient != null && mClient!!.isConnect) {
                    if (!isFlip180) {
                        isFlip180 = true
                        flip_lr = flip_lr + 180
                    } else {
                        isFlip180 = false
                        flip_lr = flip_lr - 180
                    }
                    if (null != mClient) {
                        mClient!!.setVideoBitmapRotate(flip_lr)
                    }
                }
            }

            //水平翻转
            R.id.bt_fliplr -> {
                // The mirror state is sent as 1 or 0 and tracked in isLeftRight; while
                // disconnected the press is ignored and the flag stays as it was.
                if (mClient != null && mClient!!.isConnect) {
                    if (isLeftRight) {
                        isLeftRight = false
                        if (null != mClient) {
                            mClient!!.setVideoBitmapHorMirror(0)
                        }
                    } else {
                        isLeftRight = true
                        if (null != mClient) {
                            mClient!!.setVideoBitmapHorMirror(1)
                        }

                    }
                }
            }

            //垂直翻转
            R.id.bt_flipud -> {
                // This branch has no connection check: isUpDown flips on every press, and the
                // mirror call goes out whenever a client exists.
                if (isUpDown) {
                    isUpDown = false
                    if (null != mClient) {
                        mClient!!.setVideoBitmapVerMirror(0)
                    }
                } else {
                    isUpDown = true
                    if (null != mClient) {
                        mClient!!.setVideoBitmapVerMirror(1)
                    }
                }
            }

            R.id.tv_duibi -> {
                duiBiFun()
            }

            // The device reset is sent only while connected.
            R.id.btn_resetwifi -> {
                if (mClient != null && mClient!!.isConnect) {
                    if (null != mClient) {
                        mClient!!.resetDevice()
                    }
                }
            }

            // Sends the name and password typed in the Wi-Fi panel, read at the moment of the tap,
            // and only while connected.
            R.id.btn_setwifi -> {
                if (mClient != null && mClient!!.isConnect) {
                    if (null != mClient) {
                        mClient!!.setApInfo(
                            findViewById<EditText>(R.id.et_wifiname).text.toString(),
                            findViewById<EditText>(R.id.et_wifipass).text.toString()
                        )
                    }
                }
            }
            else -> {
                Log.e(TAG, "未注册点击事件或监听 ---")
            }
        }
    }

    private  var mResolutionIndex:Int = 0
    private var mSavePhotoTime:Long = 0
    private  var mShowTime:Long = 0;

    private var mTempValues:List<Int>? = null
    private var mThread: Thread? = null
    private var defaultValues:List<Int>? = null
    private var seekBarList:List<SeekBar>? = null
    private var seekBarllList:List<View>? = null
    private var isUpDown:Boolean = false
    private var isLeftRight:Boolean = false
    private var videomode_first:Int = 0

    private var record_time = 0
    private var record_thread: Runnable? = null

    private fun toSettings() {
        // Toggles the Wi-Fi panel. Opening it fills the fields from the cached strings, which are
        // loaded from the device's AP name and password only when either one is empty and the
        // client is connected.
        if(findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility = View.VISIBLE
            if (mWifiName == "" || mWifipass == "") {
                if (mClient != null) {
                    if (mClient!!.isConnect) {
                        mWifiName = mClient!!.apName
                        mWifipass = mClient!!.apPasswd
                    }
                }
            }
            findViewById<EditText>(R.id.et_wifiname).setText(mWifiName)
            findViewById<EditText>(R.id.et_wifipass).setText(mWifipass)
        }



        // Logs GPIO states for indexes 0 to 5 on every call, whether the panel opens or closes.
        for (i in 0..5) {
            Log.e("getGpioState", "getGpioState[" + i + "] =" + mClient?.getGpioState(i))
        }
    }

    private fun toFileList() {
        startActivity(Intent(this, FileListActivity::class.java))
    }

    /**
     * Device index of the current resolution, set by getResolutionList; it keeps its previous
     * value when no entry matches.
     */
    private var sresoluindex:Int = 0
    //分辨率
    private fun showResolutionList() {
        // A second tap closes the settings page. Opening it hides the flip list, the color panel
        // and the Wi-Fi panel, keeping one panel open at a time.
        if (ll_item_fliplist.visibility == View.VISIBLE) {
            ll_item_fliplist.visibility = View.GONE;
        }
        if (ll_showcolorset.visibility == View.VISIBLE) {
            ll_showcolorset.visibility = View.GONE;
        }
        if (scroll_setdeviceinfo.visibility == View.VISIBLE) {
            scroll_setdeviceinfo.visibility = View.GONE;
        } else {
            scroll_setdeviceinfo.visibility = View.VISIBLE;

        }
        if(findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility = View.GONE
        }
    }

    //翻转视图
    private fun flipViews() {
        // Toggles the flip list and closes the settings page, the color panel and the Wi-Fi panel.
        if (ll_item_fliplist.visibility == View.VISIBLE) {
            ll_item_fliplist.visibility = View.GONE;
        } else {
            ll_item_fliplist.visibility = View.VISIBLE;
        }
        if (scroll_setdeviceinfo.visibility == View.VISIBLE) {
            scroll_setdeviceinfo.visibility = View.GONE;
        }

        if (ll_showcolorset.visibility == View.VISIBLE) {
            ll_showcolorset.visibility = View.GONE;
        }

        if(findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility = View.GONE
        }
    }

    //颜色方法
    private fun showColorList() {
        // Toggles the color panel and closes the flip list, the settings page and the Wi-Fi panel.
        if (ll_item_fliplist.visibility == View.VISIBLE) {
            ll_item_fliplist.visibility = View.GONE;
        }
        if (scroll_setdeviceinfo.visibility == View.VISIBLE) {
            scroll_setdeviceinfo.visibility = View.GONE;
        }

        if (ll_showcolorset.visibility == View.VISIBLE) {
            ll_showcolorset.visibility = View.GONE;
        } else {
            ll_showcolorset.visibility = View.VISIBLE;
        }
        if(findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.ll_wifiinfo).visibility = View.GONE
        }
    }

    /**
     * INVISIBLE keeps the side lists' space in the layout. A visible tv_recordtime is what
     * showMenu and onPictureInPictureModeChanged test to detect that the recording UI is up.
     */
    private fun showRecordUi() {
        tv_recordtime.visibility = View.VISIBLE
        ll_rightlist.visibility = View.INVISIBLE
        rl_record_list.visibility = View.VISIBLE
        ll_leftlist.visibility = View.INVISIBLE
    }

    /**
     * Reverses showRecordUi; once tv_recordtime is GONE, showMenu can hide and show the lists
     * again.
     */
    private fun showDefaultUi() {
        tv_recordtime.visibility = View.GONE
        ll_rightlist.visibility = View.VISIBLE
        rl_record_list.visibility = View.GONE
        ll_leftlist.visibility = View.VISIBLE
    }

    /**
     * Builds <external storage>/DCIM/WIFI Cam/ with a trailing slash and creates the folders if
     * they are absent. The mkdirs result is not checked, so the path is returned even when
     * creation fails.
     */
    private fun getFileSavePath(): String {
        val fs = Environment.getExternalStorageDirectory()
        val sdPath= fs.path
        val file = File(sdPath + "/DCIM/WIFI Cam/")
        if(!file.exists()){
            file.mkdirs()
        }
        return sdPath + "/DCIM/WIFI Cam/"
    }

    //获取拍照时间
    fun getTime(): String {
        // Uses the default locale. SS prints milliseconds with at least two digits, so 5 ms gives
        // 05 and 123 ms gives 123, and the name contains colons.
        val format = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss:SS")
        val instance = Calendar.getInstance()
        return format.format(instance.time)
    }

    fun showThumbnailToPhotoBtn(thumbnail: Bitmap) {
        // A zero-area thumbnail is skipped.
        if (thumbnail.width * thumbnail.height == 0)
            return
        val bf = BitmapFactory.Options()
        // Decodes the placeholder drawable only so the options report its size; the decoded image
        // is discarded.
        BitmapFactory.decodeResource(this.resources, R.drawable.photos_190617, bf)
        // Scales to 90% of the placeholder size. For example, a 100x80 placeholder gives 90x72, a
        // side of 72, and a circle of radius 36 cut from the top-left of the scaled image.
        val height = bf.outHeight * 9 / 10
        val width = bf.outWidth * 9 / 10
        val resizeBmp = Bitmap.createScaledBitmap(thumbnail, width, height, true)
        //取宽高的最小值作为要裁剪的边长
        val length = Math.min(width, height)
        val output = Paint()
        output.isAntiAlias = true
        val output_bmp = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888)
        val output_canvas = Canvas(output_bmp)
        // CLAMP repeats edge pixels wherever the circle extends past the scaled image.
        output.shader = BitmapShader(resizeBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val radius = (length / 2).toFloat()
        output_canvas.drawCircle(radius, radius, radius, output)
        btn_filelist.setImageBitmap(output_bmp)
    }

    //设备支持的分辨率列表，同时记录当前分辨率的下标
    private fun getResolutionList(): ArrayList<String> {
        // Skips null entries, so sresoluindex holds the device index i; it equals the list
        // position only when no earlier entry was null.
        val list = ArrayList<String>()
        if (mClient != null) {
            val curResolu = mClient!!.Video_getResolu()
            val num = mClient!!.Video_getAbiResoluNum()
            for (i in 0 until num) {
                val resolu = mClient!!.Video_getAbiResolu(i)
                if (resolu != null) {
                    list.add(resolu)
                    if (resolu == curResolu) {
                        sresoluindex = i
                    }
                }
            }
        }
        return list
    }

    //显示或隐藏菜单，录像时不处理
    private fun showMenu(isMenuShown: Boolean) {
        // true hides both side lists and false shows them; nothing changes while tv_recordtime is
        // visible.
        if (tv_recordtime.visibility == View.VISIBLE) {
            return
        }
        if (isMenuShown) {
            ll_rightlist.visibility = View.INVISIBLE
            ll_leftlist.visibility = View.INVISIBLE
        } else {
            ll_rightlist.visibility = View.VISIBLE
            ll_leftlist.visibility = View.VISIBLE
        }
    }

    /**
     * The positive button opens the link through whatever app handles ACTION_VIEW for it; the
     * negative button only closes the dialog.
     */
    private fun showContactUs() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Contact Us")
        builder.setMessage("Do you want to jump to our website?")
        builder.setPositiveButton("Ok") { _, _ ->
            val uri = Uri.parse("http://www.vendor.example")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        builder.setNegativeButton("Cancle") { _, _ -> }
        builder.show()
    }

    /**
     * Backing lists for the format and resolution spinners; the format listener reads
     * mVideoFormatList by spinner position.
     */
    var mVideoFormatList: MutableList<String> = ArrayList()
    var mVideoResoluList: MutableList<String> = ArrayList()
    var mVideoFormatAdapter: ArrayAdapter<String>? = null
    var mVideoResoluAdapter: ArrayAdapter<String>? = null
    lateinit var tv_clean: View
    lateinit var btn_connect: View
    lateinit var btn_flip: View
    lateinit var btn_filelist: ImageButton
    lateinit var btn_record: View
    lateinit var btn_snap: View
    lateinit var btn_setting: View
    lateinit var btn_stoprecord: View
    lateinit var btn_record_snap: View
    lateinit var bt_flipl: View
    lateinit var bt_fliplr: View
    lateinit var bt_flipr: View

    lateinit var bt_flip180: View
    lateinit var bt_flipud: View
    lateinit var tv_lianxi: View
    lateinit var tv_resolutionset: View
    lateinit var tv_colorset: View
    lateinit var ll_leftlist: View
    lateinit var ll_rightlist: View
    lateinit var ll_item_fliplist: View
    lateinit var tv_showdefaultconnect: View
    lateinit var rl_record_list: View
    lateinit var tv_showTime: View
    lateinit var rl_showTime: View
    lateinit var rl_disconnectui: View
    lateinit var show_compared_photo: ImageView
    lateinit var tv_duibi: View
    lateinit var tv_recordtime: TextView
    lateinit var tv_hzh: TextView
    lateinit var tv_reset: Button
    lateinit var tv_closecolor: Button

    lateinit var scroll_setdeviceinfo: View

    /**
     * Of these codes, only MSG_CONNECT_SUCCESS and MSG_SET_RESOLUTION have branches in handler,
     * and the second branch is empty.
     */
    val MSG_SCAN_DEVICES = 1
    val MSG_DEVICE_INFO = 2
    val MSG_CONNECT_SUCCESS = 3
    val MSG_DEVICE_OFFLINE = 4
    val MSG_RECORD_START = 5
    val MSG_RECORD_STOP = 6
    val MSG_CONNECT_PASSWD_ERROR = 7
    /**
     * 0x100 is 256, which keeps it clear of the codes 1 to 7 above.
     */
    val MSG_SET_RESOLUTION = 0x100

    lateinit var ll_colorset_item1: View
    lateinit var ll_colorset_item2: View
    lateinit var ll_colorset_item3: View
    lateinit var ll_colorset_item4: View
    lateinit var ll_colorset_item5: View
    lateinit var ll_colorset_item6: View
    lateinit var ll_colorset_item7: View
    lateinit var ll_colorset_item8: View
    lateinit var ll_colorset_item9: View

    lateinit var ll_showcolorset: View
    private var DeviceInfoSetPage: ScrollView? = null
    private var AppVersion: TextView? = null
    private var SdkVersion: TextView? = null
    private var DeviceVersion: TextView? = null
    private var VideoParamInfo: TextView? = null
    private var VideoFrameInfo: TextView? = null
    /**
     * Ten slots, one per control row found in initView; the index is the control type passed to
     * the VCtrl_ calls.
     */
    val VCtrlSeekBar = arrayOfNulls<SeekBar>(10)
    val VCtrlValueTextView = arrayOfNulls<TextView>(10)
    val VCtrlAutoCheckBox = arrayOfNulls<CheckBox>(10)
    private var VideoCtrlResetBtn: Button? = null


    private var USE_SURFACE_ENCODER = false

    private var VideoCtrlSetPage: ScrollView? = null
    private var VideoParamSetPage: ScrollView? = null
    private var VideoFrameInfoTextView: TextView? = null
    lateinit var VideoResoluSpinner: Spinner
    var VideoFormatSpinner: Spinner? = null
    var VideoFpsSeekBar: SeekBar? = null
    var VideoFpsValueTextView: TextView? = null
    /**
     * Null until initClientListener runs, so every call site checks it first.
     */
    var mClient: CHD_Client? = null
    private var mDeviceScan: CHD_LocalScan? = null
    var mAddress: String? = null
    var mPasswd: String? = null
    /**
     * Frame buffer that the isDebug thread in initView reads from and removes from.
     */
    var mArrayVideoData: MutableList<Bitmap>? = null

    /**
     * Guards the inConnecting check and the thread start in ConnectDevicesInThread.
     */
    val mConnectLock = ReentrantLock()
    var mStreamView: StreamView? = null
    /**
     * Passed to the StreamView when the handler receives message 9999.
     */
    var bitmap2: Bitmap? = null

    private var dateInfoss: Mp4Utils.DataInfoLis? = null
    private var mIsInPictureInPictureMode = false

    /**
     * Cached AP credentials shown in the Wi-Fi panel; toSettings fills them from the device the
     * first time the panel opens while connected.
     */
    var mWifiName: String = ""
    var mWifipass: String = ""
    var mOrientationEventListener: OrientationEventListener? = null
    /**
     * Blocks repeated join attempts: wifiIsChange clears it when a join starts, and handler
     * message 10086 sets it again ten seconds later.
     */
    internal var isCanConnect = true
    /**
     * Matched as a substring of the current SSID; any other non-null SSID triggers a join to this
     * name with connectPass.
     */
    private val connectSsid = "CHDT8"
    private val connectPass = "12345678"

    /**
     * Built with the Looper of the thread that creates the activity, which is the main thread, so
     * its branches may touch views. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    val handler = Handler(Handler.Callback { msg ->
        if (msg.what == SHOW_NOW_TIME_MSG) {
            //显示系统时间
            val systemTime = DateFormat.format("hh:mm", System.currentTimeMillis())
            (tv_showTime as TextView).text = systemTime
        } else if (msg.what == ISEXIT_MSG) {
            // Ends the double-press window, so the next back press starts the prompt again.
            isExit = false;
        } else if (msg.what == MSG_CONNECT_SUCCESS) {
            GetDeviceInfoFillUI()
        } else if (msg.what == 10000) {
            //此处更改值  Gpio
            isIo = !isIo;
            // Writes 1 when isIo has just become true and 0 otherwise: the first message writes 1,
            // the second writes 0.
            if (null != mClient) {
                mClient!!.setGpioValue(0, if (isIo) 1 else 0)
            }
        } else if (msg.what == 9999) {
            if (mStreamView != null) {
                mStreamView!!.showBitmap(bitmap2)
            }
        } else if (msg.what == 10086) {
            // Ten seconds after a join started, this allows another attempt and sends the custom
            // action that registWifiStatus adds to its filter.
            isCanConnect = true
            sendBroadcast(Intent("com.cn.sample.startconnectwifi"))
            showLogE("发送开始连接WiFi-start 广播")
        } else if (msg.what == MSG_SET_RESOLUTION) {
        }
        false
    })


    override fun onStart() {
        super.onStart()
        showLogE("onStart -")
    }

    /**
     * Unregisters the Wi-Fi receiver, stops the timer, and closes the video and audio streams on a
     * background thread. No disconnect is made here, so after onResume the timer finds the client
     * connected with its stream closed and reopens it.
     */
    override fun onStop() {
        super.onStop()
        unRegistWifiStatus()
        stopAutoConnectWifi()
        stopRunnable()
        Thread(Runnable {
            if (mClient != null && mClient!!.isConnect) {
                if (null != mClient) {
                    mClient!!.closeVideoStream()
                }
                if (null != mClient) {
                    mClient!!.closeAudioStream()
                }
            }
        }).start()
        showLogE("onStop -")
        isOnstop = true
    }

    /**
     * Subscription of the one-second timer; null while stopped.
     */
    private var showSysTimeObservable: Disposable? = null;
    /**
     * isOnstop is cleared before registWifiStatus, which would otherwise return without
     * registering.
     */
    override fun onResume() {
        super.onResume()
        startRunnable()
        showLogE("onResume -")
        isOnstop = false
        registWifiStatus()
    }

    /**
     * The connect check tests the old value and then increments, so starting at 3 the first check
     * passes on the third tick (3, 4, then 5 % 5 == 0) and again every fifth tick after that.
     * Nothing resets it on resume.
     */
    var ScanTimeCnt = 3
    //设备局域网扫描接口
    private fun LocalScanDeviceListener() {
        // Runs on the main thread on each timer tick.
        Log.v("test", "LocalScanDeviceListener..." + ScanTimeCnt)

        // Reopens the stream when the client is connected but its stream is closed, which is the
        // state onStop leaves behind.
        if (mClient != null && mClient!!.isConnect) {
            if (null != mClient && !mClient!!.isOpenVideoStream) {
                mClient!!.openVideoStream()

            }
        }

        // Connects only when the scan reports exactly one device; with none or several, nothing
        // happens.
        if (0 == ScanTimeCnt++ % 5) {
            if (mClient != null && !mClient!!.isConnect) {
                if (null != mDeviceScan && mDeviceScan!!.getLocalScanNum() == 1) //扫描到有设备直接连接
                {
                    ConnectDevicesInThread(mDeviceScan?.getLocalDevIpAddress(0), IP_PASSWD)
                }
            }
        }
    }

    /**
     * interval(1, 1, SECONDS) first fires 1 s after subscribing. Results are observed on the main
     * thread because the body updates views. A previous subscription is disposed first, as a
     * resume can follow a pause without a stop.
     */
    private fun startRunnable() {
        stopRunnable()
        showSysTimeObservable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(aLong: Long) {
                        LocalScanDeviceListener()
                        //显示系统时间
                        val systemTime = DateFormat.format("hh:mm", System.currentTimeMillis())
                        (tv_showTime as TextView).text = systemTime
                        // Refreshes the info texts only while connected and either info page is
                        // visible.
                        if (mClient != null && mClient!!.isConnect) {
                            if ((DeviceInfoSetPage != null && DeviceInfoSetPage!!.visibility == View.VISIBLE)
                                || scroll_setdeviceinfo.visibility == View.VISIBLE
                            ) {
                                showDeviceInfoPage()


                                if (mClient != null) {
                                    // Builds one line from format, width x height, frame fps and
                                    // bit rate, and writes the same text to both the device-info
                                    // page and the settings page.
                                    var videoFrame = mClient!!.Video_getStringFormat() + "   " +
                                            mClient!!.Video_getResoluWidth() + " x " +
                                            mClient!!.Video_getResoluHeight() + "   "
                                    videoFrame += mClient!!.getVideoFrameFps() + "fps   " + mClient!!.getVideoFrameBps()
                                    if (VideoFrameInfo != null)
                                        VideoFrameInfo!!.text = videoFrame


                                    if (VideoFrameInfoTextView != null)
                                        VideoFrameInfoTextView!!.text = videoFrame
                                }
                            }
                        }
                    }
                })
    }

    private fun stopRunnable() {
        if (showSysTimeObservable != null) {
            showSysTimeObservable!!.dispose()
        }
        showSysTimeObservable = null
    }

    /**
     * The app and SDK versions are always written. The device version and the two stream lines are
     * filled and shown only while connected; otherwise they get empty text and GONE.
     */
    private fun showDeviceInfoPage() {
        var deviceVersion = ""
        var videoFrame = ""
        var videoParam = ""
        val appVersion = getString(R.string.app_version_title) + "  " + GetAppVersion()
        val sdkVersion = getString(R.string.sdk_version_title) + "  " + mClient?.sdkVersion
        if (mClient != null && mClient!!.isConnect) {
            deviceVersion = getString(R.string.device_version_title) + " " + mClient!!.deviceVersion
            videoFrame = mClient!!.videoFrameFps.toString() + "fps" + "  " + mClient!!.videoFrameBps
            videoParam = mClient!!.Video_getStringFormat() + "  " + mClient!!.Video_getResoluWidth() + " x " + mClient!!.Video_getResoluHeight() + "  " + mClient!!.Video_getFps() + "fps"

            if (VideoParamInfo != null)
                VideoParamInfo!!.visibility = View.VISIBLE
            if (VideoFrameInfo != null)
                VideoFrameInfo!!.visibility = View.VISIBLE
            if (DeviceVersion != null)
                DeviceVersion!!.visibility = View.VISIBLE
        } else {
            if (VideoParamInfo != null)
                VideoParamInfo!!.visibility = View.GONE
            if (VideoFrameInfo != null)
                VideoFrameInfo!!.visibility = View.GONE
            if (DeviceVersion != null)
                DeviceVersion!!.visibility = View.GONE
        }

        if (AppVersion != null)
            AppVersion!!.text = appVersion

        if (SdkVersion != null)
            SdkVersion!!.text = sdkVersion

        if (VideoParamInfo != null)
            VideoParamInfo!!.text = videoParam

        if (VideoFrameInfo != null)
            VideoFrameInfo!!.text = videoFrame

        if (DeviceVersion != null)
            DeviceVersion!!.text = deviceVersion
    }

    /**
     * Returns the version name followed by two spaces, or null if the package lookup throws;
     * string concatenation in the caller then writes the text null.
     */
    private fun GetAppVersion(): String? {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName + "  "
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Starts at most one connect at a time. It stores the address and password in mAddress and
     * mPasswd, sets inConnecting and starts ConnectDevicesRunnable with this activity. If a
     * connect is already running or the client is connected, it only releases the lock.
     */
    private fun ConnectDevicesInThread(address: String?, passwd: String?) {
        mConnectLock.lock()
        if (!inConnecting) {
            if (mClient == null || !mClient!!.isConnect) {
                mAddress = address
                mPasswd = passwd
                inConnecting = true
                Thread(ConnectDevicesRunnable(this)).start()
                // 连接期间保持加锁
                return
            }
        }
        mConnectLock.unlock()
    }

    //线程发送消息
    fun SendMessage(handle: Handler, signal: Int, arg1: Int, arg2: Int, obj: Any?) {
        // Packs the four values into a new Message and queues it on the given handler, so a worker
        // thread can pass results to code running on that handler's thread.
        val msg = Message()
        msg.what = signal//信息标识符
        msg.arg1 = arg1
        msg.arg2 = arg2
        msg.obj = obj
        handle.sendMessage(msg)
    }

    /**
     * Restores the side lists, the clock and the flip button; the flip list, the disconnect UI and
     * the record list stay as hideAllViews left them.
     */
    private fun showAllViews() {
        ll_leftlist.visibility = View.VISIBLE
        ll_rightlist.visibility = View.VISIBLE
        rl_showTime.visibility = View.VISIBLE
        btn_flip.visibility = View.VISIBLE
    }

    /**
     * Hides every overlay so only the stream remains in the picture-in-picture window.
     */
    private fun hideAllViews() {
        ll_leftlist.visibility = View.INVISIBLE
        ll_rightlist.visibility = View.INVISIBLE
        ll_item_fliplist.visibility = View.INVISIBLE
        rl_disconnectui.visibility = View.GONE
        rl_record_list.visibility = View.INVISIBLE
        rl_showTime.visibility = View.INVISIBLE
        btn_flip.visibility = View.GONE
    }

    /**
     * On leaving picture-in-picture, a visible tv_recordtime means the recording UI was up, so
     * only rl_record_list comes back; otherwise the normal overlays return.
     */
    override fun onPictureInPictureModeChanged(
            isInPictureInPictureMode: Boolean,
            newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            hideAllViews()
        } else {
            if (tv_recordtime.visibility == View.VISIBLE) {
                rl_record_list.visibility = View.VISIBLE
            } else {
                showAllViews()
            }
        }
    }

    /**
     * Two-press exit: the first press shows a toast and schedules ISEXIT_MSG in 2000 ms to reset
     * isExit, and a second press inside that window calls finish.
     */
    fun exit() {
        if (!isExit) {
            isExit = true
            // 准备退出
            Toast.makeText(applicationContext, getString(R.string.main_play_toast7exit), Toast.LENGTH_SHORT).show()
            // 利用handler延迟发送更改状态信息
            handler.sendEmptyMessageDelayed(ISEXIT_MSG, 2000)
        } else {
            finish()
        }
    }

    /**
     * Back first closes the color panel, the settings page and the flip list together in one
     * press; only when none of them is open does it call exit. The Wi-Fi panel is not part of this
     * check.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ll_showcolorset.visibility == View.VISIBLE || scroll_setdeviceinfo.visibility == View.VISIBLE || ll_item_fliplist.visibility == View.VISIBLE) {
                ll_showcolorset.visibility = View.GONE;
                scroll_setdeviceinfo.visibility = View.GONE;
                ll_item_fliplist.visibility = View.GONE
            } else {
                //退出程序
                exit()
                return false
            }
        }
        return false
    }

    /**
     * Scales to exactly dst_w x dst_h with separate x and y factors, so the aspect ratio is not
     * kept. For example, 640x480 to 320x320 uses 0.5 and about 0.667.
     */
    fun imageScale(bitmap: Bitmap, dst_w: Float, dst_h: Float): Bitmap {
        val src_w = bitmap.width  //原图宽度
        val src_h = bitmap.height //原图高度
        val matrix = Matrix()
        matrix.postScale(dst_w / src_w, dst_h / src_h)
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true)
    }

    /**
     * Encodes only when se is set.
     */
    private fun recordVideo(bitmap: Bitmap) {
        //录制Video
        if (null != se) {
            se!!.encodeImage(bitmap)
        }
    }

    /**
     * Note the height-then-width parameter order. RGB_565 takes 2 bytes per pixel, so data needs
     * at least width*height*2 bytes (614400 for 640x480), and copyPixelsFromBuffer throws if the
     * buffer is shorter.
     */
    fun getOriginalBitmap(data: ByteArray, height: Int, width: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data))
        return bitmap
    }

    /**
     * Registers one receiver for Wi-Fi state, connectivity and the custom start action, but only
     * when the activity is not stopped, no receiver is registered and isOpenAutoConnect is true.
     */
    private fun registWifiStatus() {
        if (isOnstop) {
            return
        }
        if (wifiStatusChangeReceiver == null && isOpenAutoConnect) {
            val intentFilter = IntentFilter()
            //wifi状态改变的广播
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            //wifi开关状态广播
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            intentFilter.addAction("com.cn.sample.startconnectwifi")
            wifiStatusChangeReceiver = WifiStatusChangeReceiver(object :
                WifiStatusChangeCallback {
                override fun wifiIsChange(ssid: String?) {
                    showLogE("wifi is change = " + ssid + ";isCanConnect =" + isCanConnect)
                    // A null SSID is ignored. Any other SSID that lacks connectSsid starts a join,
                    // blocks further joins, and schedules message 10086 in 10000 ms to lift the
                    // block.
                    if (!isCanConnect) {
                        return
                    }
                    if (ssid != null && !ssid.contains(connectSsid)) {
                        startAutoConnectWifi(connectSsid)
                        isCanConnect = false
                        showLogE("开始连接WiFi-start")
                        handler.sendEmptyMessageDelayed(10086, 10000)
                    }
                }
            })
            registerReceiver(wifiStatusChangeReceiver, intentFilter)
        }
    }

    /**
     * Any exception from unregisterReceiver is swallowed, and the field is cleared only when
     * unregistering succeeds.
     */
    private fun unRegistWifiStatus() {
        try {
            if (wifiStatusChangeReceiver != null) {
                unregisterReceiver(wifiStatusChangeReceiver)
                wifiStatusChangeReceiver = null
            }
        } catch (e: Exception) {
        }

    }

    /**
     * An empty ssid falls back to connectSsid. The join always uses connectPass with a 10000 ms
     * timeout and reports its result to checkResult.
     */
    private fun startAutoConnectWifi(ssid: String) {
        var name = ssid
        if (ssid == "") {
            name = connectSsid
        }
        WifiUtils.withContext(applicationContext).connectWith(name, connectPass)
                .setTimeout(10000)
                .onConnectionResult(object : ConnectionSuccessListener {
                    override fun isSuccessful(isSuccess: Boolean) {
                        checkResult(isSuccess)
                    }
                }).start()
    }

    private fun stopAutoConnectWifi() {
    }


    /**
     * Shows a toast for the join result in either case.
     */
    private fun checkResult(isSuccess: Boolean) {
        showLogE("checkResult ==" + isSuccess)
        if (isSuccess) {
            Toast.makeText(this, "SUCCESS!", Toast.LENGTH_SHORT).show()
            stopAutoConnectWifi()     //连接成功关闭借口
        } else {
            Toast.makeText(this, "EPIC FAIL!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun duiBiFun() {
    }

    /**
     * All lifecycle and Wi-Fi traces go through this single tag at error level.
     */
    private fun showLogE(msg: String) {
        Log.e("测试2------", msg)
    }

    override fun onPause() {
        super.onPause()
        showLogE("onPause -")
    }

    /**
     * Held by the class rather than by an instance, so these values outlive any single activity.
     */
    companion object {
        var mBitmap: Bitmap? = null
        var mVideoByteArray: ByteArray? = null
    }

}
