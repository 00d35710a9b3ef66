package com.obdevel.mao.data.api

import com.obdevel.mao.data.model.ResolveResult
import com.obdevel.mao.data.model.SearchResult
import com.obdevel.mao.data.model.toResourceItem
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** The backend that PanmaoApi and AppServiceClient call; the stand-in in stubs/ listens here. */
@Volatile
var apiBaseUrl: String = "http://127.0.0.1:8765"

/** GET on the backend, off the main thread; any status but 200 throws. */
internal suspend fun getJson(path: String, params: Map<String, String>): JSONObject = withContext(Dispatchers.IO) {
    val query = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    val connection = URL("$apiBaseUrl$path?$query").openConnection() as HttpURLConnection
    connection.connectTimeout = 5000
    connection.readTimeout = 10000
    try {
        if (connection.responseCode != 200) throw IOException("HTTP ${connection.responseCode} for $path")
        JSONObject(connection.inputStream.bufferedReader().readText())
    } finally {
        connection.disconnect()
    }
}

private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }

private fun JSONObject.toResolveResult(): ResolveResult {
    val data = getJSONObject("data")
    fun text(name: String) = if (data.isNull(name)) null else data.optString(name)
    return ResolveResult(data.getString("status"), text("new_url"), text("new_code"), text("task_id"))
}

class PanmaoApi {
    suspend fun search(query: String, pan: String, page: Int, ft: String): SearchResult {
        val data = getJson("/api/search", mapOf("q" to query, "pan" to pan, "page" to page.toString(), "ft" to ft))
            .getJSONObject("data")
        val items = data.getJSONArray("items")
        return SearchResult(
            keyword = data.optString("keyword", query),
            total = data.optInt("total"),
            hasMore = data.optBoolean("has_more"),
            elapsedMs = data.optInt("elapsed_ms"),
            panTypes = data.optJSONArray("pan_types").strings(),
            items = (0 until items.length()).map { items.getJSONObject(it).toResourceItem() },
            fromCache = data.optBoolean("from_cache"),
            ftTypes = data.optJSONArray("ft_types").strings()
        )
    }

    suspend fun resolve(url: String, title: String): ResolveResult =
        getJson("/api/resolve", mapOf("url" to url, "title" to title)).toResolveResult()

    suspend fun poll(taskId: String): ResolveResult =
        getJson("/api/resolve/poll", mapOf("task_id" to taskId)).toResolveResult()
}
