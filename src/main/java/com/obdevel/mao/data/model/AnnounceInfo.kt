/*
 * Holds one announcement's fields as an immutable value; every field except id and title has a
 * default.
 */
package com.obdevel.mao.data.model

data class AnnounceInfo(
    val id: Int,
    val title: String,
    val contentHtml: String = "",
    val style: String = "default",
    val customStyle: String = "",
    val popupPolicy: String = "once",
    val priority: Int = 0
)
