/*
 * Application that stores itself statically, then initializes LitePal storage and Bugly crash
 * reporting on startup.
 */
package com.evnedor.wificam

import android.app.Application

import com.tencent.bugly.crashreport.CrashReport

import org.litepal.LitePal

class App : Application() {
    companion object {
        @JvmStatic
        lateinit var mInstance: App
            private set
    }
    override fun onCreate() {
        mInstance = this
        super.onCreate()
        LitePal.initialize(this)
        CrashReport.initCrashReport(this, "BUGLY_APP_ID", false)
    }
}
