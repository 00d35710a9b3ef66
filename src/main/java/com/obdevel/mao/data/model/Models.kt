/*
 * Converts resource items to and from JSON text, turns server replies into update and announcement
 * models, and stores a map from announcement id to a string as a JSON object. Reading stored text
 * catches every error and returns an empty list or map, so unreadable storage reads as no data.
 * Server parsers use opt getters, so an absent field becomes a default instead of throwing.
 */
package com.obdevel.mao.data.model

import org.json.JSONArray
import org.json.JSONObject

// ---- JSON 转换 ----

fun ResourceItem.toJson(): JSONObject = JSONObject().apply {
    put("id", id); put("title", title); put("url", url); put("pan", pan)
    put("panName", panName); put("code", code); put("source", source)
    put("size", size); put("addedAt", addedAt)
}

/**
 * A missing string field becomes an empty string; only size and addedAt fall back to the same
 * defaults as the data class.
 */
fun JSONObject.toResourceItem(): ResourceItem = ResourceItem(
    id = optString("id"), title = optString("title"), url = optString("url"),
    pan = optString("pan"), panName = optString("panName"), code = optString("code"),
    source = optString("source"), size = optString("size", "未知大小"),
    addedAt = optString("addedAt", "刚刚")
)

fun List<ResourceItem>.toJsonString(): String {
    val arr = JSONArray()
    forEach { arr.put(it.toJson()) }
    return arr.toString()
}

/**
 * Malformed text or any element that is not an object makes the whole result empty, not a partial
 * list.
 */
fun String.toResourceList(): List<ResourceItem> = runCatching {
    val arr = JSONArray(this)
    (0 until arr.length()).map { arr.getJSONObject(it).toResourceItem() }
}.getOrDefault(emptyList())

// ---- 解析 ----

fun parseAppUpdate(json: JSONObject): AppUpdateInfo {
    // A reply without a "data" object means no update; updateType defaults to "normal" when
    // absent.
    val obj = json.optJSONObject("data") ?: return AppUpdateInfo(hasUpdate = false)
    return AppUpdateInfo(
        hasUpdate = obj.optBoolean("has_update"),
        versionName = obj.optString("version_name"),
        versionCode = obj.optInt("version_code"),
        updateType = obj.optString("update_type", "normal"),
        title = obj.optString("title"),
        notesHtml = obj.optString("notes_html"),
        downloadUrl = obj.optString("download_url"),
        fileSize = obj.optLong("file_size"),
        sha256 = obj.optString("sha256")
    )
}

fun parseAnnouncements(json: JSONObject): List<AnnounceInfo> {
    val data = json.optJSONObject("data") ?: return emptyList()
    val arr = data.optJSONArray("items") ?: return emptyList()
    // getJSONObject throws on an entry that is not an object, and nothing here catches it.
    return (0 until arr.length()).map { i ->
        val obj = arr.getJSONObject(i)
        AnnounceInfo(
            id = obj.optInt("id"),
            title = obj.optString("title"),
            contentHtml = obj.optString("content_html"),
            style = obj.optString("style", "default"),
            customStyle = obj.optString("custom_style"),
            popupPolicy = obj.optString("popup_policy", "once"),
            priority = obj.optInt("priority")
        )
    }
}

// ---- 已读记录 ----

fun Map<Int, String>.toSeenJson(): String {
    val obj = JSONObject()
    // Keys are written as decimal strings because JSON object keys must be strings; toSeenMap
    // turns them back with toInt.
    forEach { (k, v) -> obj.put(k.toString(), v) }
    return obj.toString()
}

fun String.toSeenMap(): Map<Int, String> = runCatching {
    val obj = JSONObject(this)
    mutableMapOf<Int, String>().apply {
        // A non-numeric key makes toInt throw, so the whole map comes back empty:
        // {"3":"a","x":"b"} yields an empty map.
        obj.keys().forEach { put(it.toInt(), obj.getString(it)) }
    }
}.getOrDefault(emptyMap())
