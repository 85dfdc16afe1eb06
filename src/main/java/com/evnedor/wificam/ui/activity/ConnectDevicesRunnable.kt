/*
 * Connects the activity's client to mAddress with mPasswd when it is not yet connected, opening
 * the video stream if that succeeds. It then reports the outcome on the UI thread. On success it
 * shows the stream view and sends MSG_CONNECT_SUCCESS; a -13 result instead sends
 * MSG_CONNECT_PASSWD_ERROR. Either way it clears inConnecting, requests a device scan and releases
 * mConnectLock.
 */
package com.evnedor.wificam.ui.activity

import android.util.Log
import android.view.View

class ConnectDevicesRunnable(private val activity: MainActivity) : Runnable {
    /**
     * Holds connectDevice's return code and starts at 0. When no attempt is made (null client or
     * already connected), the password-error branch cannot fire.
     */
    private var ret = 0

    override fun run() {
        if (activity.mClient != null) {
            if (!activity.mClient!!.isConnect) {
                //连接
                ret = activity.mClient!!.connectDevice(activity.mAddress, activity.mPasswd)

                //连接成功则打开视频
                if (activity.mClient!!.isConnect) {
                    activity.mClient!!.openVideoStream()
                }
            }
        }
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // Success is judged by isConnect at this moment, not by ret.
                if (activity.mClient?.isConnect == true) {//连接成功
                    activity.mStreamView!!.visibility = View.VISIBLE
                    activity.SendMessage(
                        activity.handler,
                        activity.MSG_CONNECT_SUCCESS,
                        0,
                        0,
                        null
                    )
                    Log.v("test", "connect successful...")
                } else { //连接失败
                    if (activity.mStreamView != null) {
                        activity.mStreamView!!.visibility = View.GONE
                    }
                    //密码错误，提示输入密码
                    if (ret == -13) {
                        // The message payload is the address and the password joined by a single
                        // space.
                        val src = "${activity.mAddress} ${activity.mPasswd}"
                        activity.SendMessage(
                            activity.handler,
                            activity.MSG_CONNECT_PASSWD_ERROR,
                            0,
                            0,
                            src
                        )
                    }
                }
                // Runs after both success and failure, so the scan request and the unlock always
                // happen once per run.
                activity.inConnecting = false

                activity.SendMessage(
                    activity.handler,
                    activity.MSG_SCAN_DEVICES,
                    0,
                    0,
                    null
                )
                activity.mConnectLock.unlock()
            }
        })
    }

}
