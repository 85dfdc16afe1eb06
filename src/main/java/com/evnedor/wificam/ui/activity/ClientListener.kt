/*
 * Receives the SDK client's callbacks and routes them into MainActivity. Parameter-change codes
 * either trigger a snapshot or re-read device info, and video frames hide the disconnected overlay
 * before reaching mStreamView. Snapshot and record-stop bitmaps become the photo button's
 * thumbnail. All state is shared through the activity's fields (mClient, isSnap, isRecord,
 * is720To1080, isDebug) and the companion fields mVideoByteArray and mBitmap.
 */
package com.evnedor.wificam.ui.activity

import ChirdSdk.ClientCallBack
import ChirdSdk.Apis.st_DateInfo
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.Toast
import com.evnedor.wificam.R

class ClientListener(private val activity: MainActivity) : ClientCallBack {

    /**
     * Code 32 asks the client for a snapshot, passing the activity's getTime() string. Codes 5, 33
     * and 34 do nothing. Any other code refreshes the UI through GetDeviceInfoFillUI.
     */
    override fun paramChangeCallBack(changeType: Int) {
        Log.e("MainActivity", "changeType..." + changeType)
        when (changeType) {
            5 -> {
            }

            32 -> {
                activity.mClient?.snapShot(activity.getTime())
            }

            33, 34 -> {
            }

            else -> //其他参数变化时重新获取设备信息
                activity.GetDeviceInfoFillUI()
        }
    }

    override fun disConnectCallBack() {
        // Shows the disconnected overlay; the two video-stream callbacks hide it again once frames
        // arrive.
        activity.runOnUiThread { activity.rl_disconnectui.visibility = View.VISIBLE }
    }

    /**
     * The toast is shown even when no bitmap came back; only the thumbnail depends on a non-null
     * bitmap.
     */
    override fun snapBitmapCallBack(url: String?, bitmap: Bitmap?, width: Int, height: Int) {
        if (bitmap != null) {
            activity.showThumbnailToPhotoBtn(bitmap)
        }
        Log.e("MainActivity", "changeType..." + url)
        Toast.makeText(activity, R.string.main_play_toast6, Toast.LENGTH_SHORT).show()
    }

    override fun recordTimeCountCallBack(times: String?) {
        activity.tv_recordtime.text = times
    }

    override fun recordStopBitmapCallBack(url: String?, bitmap: Bitmap?) {
        if (bitmap != null) {
            activity.showThumbnailToPhotoBtn(bitmap)
        }
    }

    /* it is only video stream data call back. you can cache the byte array*/
    override fun videoStreamDataCallBack(
        format: Int,
        width: Int,
        height: Int,
        datalen: Int,
        data: ByteArray?
    ) {
        // Checking visibility first means a hide is posted to the UI thread only while the overlay
        // is showing, not once per frame.
        if (activity.rl_disconnectui.visibility == View.VISIBLE) {
            activity.runOnUiThread { activity.rl_disconnectui.visibility = View.GONE }
        }
        MainActivity.mVideoByteArray = data

        val bitmap: Bitmap = activity.getOriginalBitmap(data!!, height, width)
        activity.mStreamView?.showBitmap(bitmap)
    }

    override fun videoStreamBitmapCallBack(bitmap: Bitmap?) {
        if (activity.rl_disconnectui.visibility == View.VISIBLE) {
            activity.runOnUiThread { activity.rl_disconnectui.visibility = View.GONE }
        }
        // Only when both debug and recording are on is each frame appended to mArrayVideoData.
        if (activity.isDebug && activity.isRecord) {
            activity.mArrayVideoData?.add(bitmap!!)
        }
        // In 720To1080 mode a pending snapshot request is served from this frame with a "_1080P"
        // suffix. isSnap is then cleared so one request saves one frame, and the frame is also
        // kept in MainActivity.mBitmap.
        if (activity.is720To1080) {
            activity.mStreamView?.showBitmap(bitmap)
            if (activity.isSnap) {
                activity.mClient?.SaveBitmap(activity.getTime() + "_1080P", bitmap)
                activity.isSnap = false
            }
            MainActivity.mBitmap = bitmap
            if (activity.isRecord) {
            }
        } else {
            activity.mStreamView?.showBitmap(bitmap)
        }
    }

    /* it is playback stream call back. you can cache the byte array*/
    override fun playbackStreamBitmapCallBack(date: st_DateInfo?, bitmap: Bitmap?) {}

    /* it is only audio stream data call back. you can cache the byte array*/
    override fun audioDataCallBack(datalen: Int, data: ByteArray?) {}

    /* it is only serial stream data call back. you can cache the byte array*/
    override fun serialDataCallBack(datalen: Int, data: ByteArray?) {}
}
