/*
 * Picks the URL to open after a resolve: success or cached prefer newUrl over the original link,
 * dead returns null so nothing opens, and any other status opens the original.
 */
package com.obdevel.mao.data.repository

import com.obdevel.mao.data.model.ResolveResult

object ResolvePolicy {

    /** 有效目标 URL；null = 分享已失效，不打开。 */
    fun target(originalUrl: String, result: ResolveResult): String? = when (result.status) {
        "success", "cached" -> result.newUrl ?: originalUrl
        "dead" -> null                                            // 分享失效
        else -> originalUrl     // 其余状态 → 一律原链接
    }
}
