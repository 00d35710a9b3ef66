/*
 * Sets up analytics and the Umeng SDK when the process starts; any Umeng error is logged and
 * skipped so startup continues.
 */
package com.obdevel.mao

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log
import com.obdevel.mao.data.local.Analytics
import com.umeng.commonsdk.UMConfigure

class PanmaoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Analytics.attach(this)
        try {
            // Umeng logging is enabled only when the app is built as debuggable.
            UMConfigure.setLogEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            UMConfigure.preInit(this, null, null)
            UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null)
        } catch (error: Throwable) {
            Log.w(TAG, "umeng init skipped", error)
        }
    }

    private companion object {
        const val TAG = "PanmaoApp"
    }
}
