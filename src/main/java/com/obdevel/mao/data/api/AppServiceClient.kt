package com.obdevel.mao.data.api

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.obdevel.mao.data.model.AnnounceInfo
import com.obdevel.mao.data.model.AppUpdateInfo
import com.obdevel.mao.data.model.parseAnnouncements
import com.obdevel.mao.data.model.parseAppUpdate

/** The app service of the backend: version check and announcements for this package. */
class AppServiceClient(context: Context) {
    private val packageName = context.packageName

    suspend fun checkUpdate(versionCode: Int): AppUpdateInfo? =
        parseAppUpdate(getJson("/api/app/version", mapOf("package" to packageName, "version_code" to versionCode.toString())))

    suspend fun announcements(): List<AnnounceInfo> =
        parseAnnouncements(getJson("/api/app/announcements", mapOf("package" to packageName)))

    companion object {
        fun currentVersionCode(context: Context): Int =
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
    }
}
