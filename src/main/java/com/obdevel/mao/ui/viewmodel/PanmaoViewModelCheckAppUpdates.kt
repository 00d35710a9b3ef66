package com.obdevel.mao.ui.viewmodel

import android.util.Log
import com.obdevel.mao.data.api.AppServiceClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/** Checks for an app update and builds the announcement popup queue. */
suspend fun PanmaoViewModel.runCheckAppUpdates(app: AppServiceClient, vc: Int) {
    // Any failure here is swallowed, so an earlier update can stand without a refreshed queue.
    runCatching {
        val info = app.checkUpdate(vc)
        Log.d("PanmaoOps", "check vc=$vc result=$info")
        if (info?.hasUpdate == true) _ui.update { it.copy(appUpdate = info) }
        // Announcement popup queue: "every" always shows, "daily" once per
        // calendar day, any other policy only until dismissed.
        val prefs = store.state.first().dismissedAnnouncements
        // Compared by string equality with stored days, so the format must match exactly.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val queue = app.announcements().filter { a ->
            when (a.popupPolicy) {
                "every" -> true
                "daily" -> prefs[a.id] != today  // not yet seen today
                else -> prefs[a.id] == null
            }
        }
        Log.d("PanmaoOps", "seen=$prefs today=$today queue=${queue.joinToString { "${it.id}:${it.popupPolicy}" }}")
        // Replaces any previous queue rather than appending to it.
        _ui.update { it.copy(announcementQueue = queue) }
    }
}
