/*
 * Reads the client's video formats, resolutions, fps, wifi credentials and per-control settings,
 * then fills the activity's spinners, seek bars and check boxes. The device queries run on
 * whatever thread calls run() and store their results in the private fields. A single
 * runOnUiThread block then reads only those fields and the activity's state. On the first fill
 * (isFirstAddActivity) it also switches the camera to its maximum resolution and checks
 * BestFitRadioButton.
 */
package com.evnedor.wificam.ui.activity

import ChirdSdk.CHD_Client
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import com.evnedor.wificam.R

class GetDeviceInfoFillRunnable(private val activity: MainActivity) : Runnable {
    /**
     * Only non-null format names are added, so a position in this list can differ from the SDK
     * index it came from.
     */
    private val fmtlist: ArrayList<String> = ArrayList<String>()
    internal var resolulist: MutableList<String> = ArrayList<String>()
    private var sfmtindex = 0 //获取默认的视频格式下标
    private var sresoluindex = 0 //获取默认的分辨率下标
    private var fps = 0 //获取当前的fps
    private var maxfps = 0 //获取最大fps
    /**
     * These six arrays are indexed by control type, from 0 through VIDEO_CTRL_TYPE_EXPOSURE
     * inclusive, so that constant must stay below 10.
     */
    private val isSupportAuto = BooleanArray(10) //临时判断是否支持自动控制
    private val isAuto = BooleanArray(10) //临时判断是否自动控制
    private val isSupportCtrl = BooleanArray(10) //临时判断是否支持控制
    private val vctrlvalue = IntArray(10) //当前值
    private val vctrlmax = IntArray(10) //最大值
    private val vctrlmin = IntArray(10) //最小值
    override fun run() {
        if (activity.mClient != null) {
            // 获取本地视频格式
            val fmtsize = activity.mClient!!.Video_getAbiFormatNum()
            // sfmtindex becomes the list position of the current format. It stays 0 if no entry
            // matches, and if names repeat, the last match wins.
            for (i in 0 until fmtsize) {
                val s = activity.mClient!!.Video_getAbiFormat(i)
                if (s != null) {
                    fmtlist.add(s)
                    if (s == activity.mClient!!.Video_getStringFormat()) {
                        //获取默认的视频格式
                        sfmtindex = fmtlist.size - 1
                    }
                }
            }
            // 获取本地wifi信息
            if (activity.mClient!!.apName != null) {
                if (activity.mClient!!.apName != null) {
                    // A null name or password leaves the activity's previous value in place.
                    activity.mWifiName = activity.mClient!!.apName
                }
            }
            if (activity.mClient!!.apPasswd != null) {
                if (activity.mClient!!.apPasswd != null) {
                    activity.mWifipass = activity.mClient!!.apPasswd
                }
            }
            //wifi配置状态更新
            val ll_wifiinfo: LinearLayout = activity.findViewById(R.id.ll_wifiinfo)
            // The edit fields are refreshed only while the wifi panel is shown, on the UI thread.
            if (ll_wifiinfo.visibility == View.VISIBLE) activity.runOnUiThread {
                // The edit fields are looked up on each refresh, and the credentials read above
                // fill them.
                val et_wifiname = activity.findViewById<EditText>(R.id.et_wifiname)
                et_wifiname.setText(activity.mWifiName)
                val et_wifiPass = activity.findViewById<EditText>(R.id.et_wifipass)
                et_wifiPass.setText(activity.mWifipass)
            }
            // 获取本地分辨率
            val curResolu = activity.mClient!!.Video_getResolu()
            //平台支持分辨率个数
            val resolusize = activity.mClient!!.Video_getAbiResoluNum()
            // Same position rule as the formats: the current resolution is read once before the
            // loop and compared against each entry.
            for (i in 0 until resolusize) {
                val s = activity.mClient!!.Video_getAbiResolu(i)
                if (s != null) {
                    resolulist.add(s)
                    if (s == curResolu) {
                        //获取默认的分辨率
                        sresoluindex = resolulist.size - 1
                    }
                }
            }
            // 获取fps
            fps = activity.mClient!!.Video_getFps()
            maxfps = activity.mClient!!.Video_getMaxFps()
            // Each control's current value, range and auto flags are stored here, with the max
            // rebased so the range starts at 0.
            val ctrlcount = CHD_Client.VIDEO_CTRL_TYPE_EXPOSURE
            if (ctrlcount >= 0) {
                for (i in 0..ctrlcount) {
                    // Each seek bar runs from 0 to max minus min, and its progress is
                    // the value minus min. For example, min -64 and max 64 give a bar of 0..128,
                    // with value 0 at 64.
                    isSupportAuto[i] = activity.mClient!!.VCtrl_isSupportAutoCtrl(i)
                    isAuto[i] = activity.mClient!!.VCtrl_isAutoCtrl(i)
                    isSupportCtrl[i] = activity.mClient!!.VCtrl_isSupportValueCtrl(i)
                    vctrlvalue[i] = activity.mClient!!.VCtrl_getCurValue(i)
                    vctrlmax[i] = activity.mClient!!.VCtrl_getMaxValue(i)
                    vctrlmin[i] = activity.mClient!!.VCtrl_getMinValue(i)
                    //范围为0 到最大
                    vctrlmax[i] = vctrlmax[i] - vctrlmin[i]
                }
            }
            // Every view write happens here. The ArrayAdapters wrap fmtlist and resolulist
            // directly, because the activity fields point at the same lists.
            activity.runOnUiThread {
                // 视频格式界面更新,选择列表
                activity.mVideoFormatList = fmtlist
                activity.mVideoFormatAdapter = ArrayAdapter<String>(
                    activity,
                    android.R.layout.simple_spinner_item,
                    activity.mVideoFormatList
                )
                activity.VideoFormatSpinner?.adapter = activity.mVideoFormatAdapter
                activity.VideoFormatSpinner?.setSelection(sfmtindex)


                //分辨率格式更新
                activity.mVideoResoluList = resolulist
                activity.mVideoResoluAdapter = ArrayAdapter<String>(
                    activity,
                    android.R.layout.simple_spinner_item,
                    activity.mVideoResoluList
                )

                activity.VideoResoluSpinner.adapter = activity.mVideoResoluAdapter
                // The first fill selects the largest resolution, which it switches to below; selecting
                // the current one would make the spinner's listener switch the camera back.
                val largest = if (activity.isFirstAddActivity) resolulist.indexOf(activity.mClient!!.maxResolu?.joinToString("x")) else -1
                // For example, maxResolu [1920, 1080] joins to "1920x1080". If that text is not in
                // the list, indexOf gives -1 and the current resolution's position is used
                // instead.
                activity.VideoResoluSpinner.setSelection(if (largest >= 0) largest else sresoluindex)

                if (activity.isFirstAddActivity) {
                    for (i in activity.mVideoResoluList) {
                        //存入最高分辨率
                        val maxReso = activity.mClient!!.maxResolu
                        // maxResolu must hold width then height, so fewer than two entries skip
                        // the switch.
                        if (maxReso != null && maxReso.size >= 2) {
                            activity.mClient?.Video_setResolu(maxReso[0], maxReso[1])

                            //按预览模式设置预览显示界面
                            activity.mStreamView?.setShowMode(4)
                            activity.BestFitRadioButton.setChecked(true)
                            activity.isFirstAddActivity = false
                        }
                    }
                }

                //帧数界面更新
                // Bar position p stands for p + 1 fps, as the bar's listener sends.
                activity.VideoFpsSeekBar?.max = maxfps - 1
                // For example, maxfps 30 gives a bar of 0..29, and a current fps of 25 sits at 24.
                activity.VideoFpsSeekBar?.progress = fps - 1
                activity.VideoFpsValueTextView?.text = fps.toString()
                val ctrlcount = CHD_Client.VIDEO_CTRL_TYPE_EXPOSURE
                if (ctrlcount >= 0) {
                    for (i in 0..ctrlcount) {
                        // The auto box is enabled only when the control supports auto, and then
                        // its checked state mirrors the device.
                        if (isSupportAuto[i]) {
                            activity.VCtrlAutoCheckBox[i]?.setEnabled(true)
                            if (isAuto[i]) {
                                activity.VCtrlAutoCheckBox[i]?.isChecked = true
                            } else {
                                activity.VCtrlAutoCheckBox[i]?.isChecked = false
                            }
                        } else {
                            activity.VCtrlAutoCheckBox[i]?.setEnabled(false)
                        }
                        // A seek bar is usable only for controls that accept values and are not in
                        // auto mode.
                        if (isSupportCtrl[i] && !isAuto[i]) {
                            activity.VCtrlSeekBar[i]?.setEnabled(true)
                        } else {
                            activity.VCtrlSeekBar[i]?.setEnabled(false)
                        }
                        activity.VCtrlSeekBar[i]?.max = vctrlmax[i]
                        activity.VCtrlSeekBar[i]?.progress = vctrlvalue[i] - vctrlmin[i]
                        // The label shows the raw device value, not the rebased progress.
                        activity.VCtrlValueTextView[i]?.text = "" + vctrlvalue[i]
                    }
                }
            }
        }
    }
}
