/*
 * Immutable snapshot of locally kept settings and lists; as a data class, an updated state is
 * built with copy().
 */
package com.obdevel.mao.data.model

/**
 * When a field is omitted, subscriptions start with two entries, defaultPan is quark, and
 * appendCode and filterDead are true.
 */
data class LocalState(
    val favorites: List<ResourceItem> = emptyList(),
    val subscriptions: List<String> = listOf("Python", "黑神话"),
    val history: List<ResourceItem> = emptyList(),
    val themeDark: Boolean = false,
    val defaultPan: String = "quark",
    val appendCode: Boolean = true,
    val quarkCookie: String = "",
    val ucCookie: String = "",
    val baiduBduss: String = "",
    val recentSearches: List<String> = emptyList(),
    val dismissedAnnouncements: Map<Int, String> = emptyMap(),
    val filterDead: Boolean = true
)
