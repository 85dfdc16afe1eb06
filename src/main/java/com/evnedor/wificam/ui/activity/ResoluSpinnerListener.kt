/*
 * Applies the resolution picked in the spinner. The chosen position is read from mVideoResoluList
 * and the "WxH" text is split. Video_setResolu is then called from a new thread, off the UI
 * thread. setSelection calls from GetDeviceInfoFillRunnable reach onItemSelected too.
 */
package com.evnedor.wificam.ui.activity

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.AdapterView.OnItemSelectedListener

class ResoluSpinnerListener(private val activity: MainActivity) :
    OnItemClickListener, OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
        Log.v("test", "onNothingSelected...$parent")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.v("test", "onItemSelected...$position")
        Thread(object : Runnable {
            override fun run() {
                // The list is read when the thread runs, not at selection time. For example,
                // "1280x720" gives 1280 by 720, and text without an x changes nothing.
                val resolu = activity.mVideoResoluList.get(position)
                val iresolu = resolu.split("x")
                if (iresolu.size >= 2) {
                    val newWidth = Integer.parseInt(iresolu.get(0))
                    val newHeight = Integer.parseInt(iresolu.get(1))
                    activity.mClient?.Video_setResolu(newWidth, newHeight)
                }
            }
        }).start()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
}
