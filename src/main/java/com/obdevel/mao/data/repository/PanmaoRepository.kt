package com.obdevel.mao.data.repository

import com.obdevel.mao.data.api.PanmaoApi
import com.obdevel.mao.data.model.ResolveResult
import com.obdevel.mao.data.model.SearchResult
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay

class PanmaoRepository(private val api: PanmaoApi) {

    suspend fun search(query: String, pan: String, page: Int, ft: String = ""): SearchResult =
        api.search(query, pan, page, ft)

    /**
     * 解析策略：
     *  - 先 resolve 一次；请求出错返回 OFF；cached/success/dead/off 直接返回。
     *  - 无 task_id → FALLBACK；否则每秒按 task_id 轮询一次，最多 8 次。
     *  - 轮询出错或 8 次不收敛 → FALLBACK。
     */
    suspend fun resolve(url: String, title: String): ResolveResult {
        // A failed first request yields off rather than fallback; ResolvePolicy opens the original
        // link for either. Cancellation is passed on, so a cancelled caller opens nothing.
        val first = runCatching { api.resolve(url, title) }
            .getOrElse { if (it is CancellationException) throw it; return ResolveResult(status = "off") }
        if (first.status == "cached" || first.status == "success" ||
            first.status == "dead" || first.status == "off"
        ) return first
        val id = first.taskId ?: return ResolveResult(status = "fallback")
        repeat(8) {
            // Waiting before each poll, not after, caps the total wait at about 8 seconds.
            delay(1000)
            val r = runCatching { api.poll(id) }
                .getOrElse { if (it is CancellationException) throw it; return ResolveResult(status = "fallback") }
            // Any other status keeps polling until the eight tries run out.
            when (r.status) {
                "success", "cached", "off", "dead", "fallback" -> return r
            }
        }
        return ResolveResult(status = "fallback") // 收敛失败 → 降级
    }
}
