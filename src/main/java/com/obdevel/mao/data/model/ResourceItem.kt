/*
 * Holds one resource; size and addedAt default to the same strings toResourceItem uses for missing
 * fields.
 */
package com.obdevel.mao.data.model

data class ResourceItem(
    val id: String,
    val title: String,
    val url: String,
    val pan: String,
    val panName: String,
    val code: String,
    val source: String,
    val size: String = "未知大小",
    val addedAt: String = "刚刚"
)
