/*
 * Holds one search's keyword, count, paging flag, timing, drive types and items; ftTypes defaults
 * to empty.
 */
package com.obdevel.mao.data.model

data class SearchResult(
    val keyword: String,
    val total: Int,
    val hasMore: Boolean,
    val elapsedMs: Int,
    val panTypes: List<String>,
    val items: List<ResourceItem>,
    val fromCache: Boolean,
    val ftTypes: List<String> = emptyList()
)
