/*
 * Immutable update details where only hasUpdate is required, so the other fields may be left at
 * empty or zero defaults.
 */
package com.obdevel.mao.data.model

data class AppUpdateInfo(
    val hasUpdate: Boolean,
    val versionName: String = "",
    val versionCode: Int = 0,
    val updateType: String = "normal",
    val title: String = "",
    val notesHtml: String = "",
    val downloadUrl: String = "",
    val fileSize: Long = 0L,
    val sha256: String = ""
)
