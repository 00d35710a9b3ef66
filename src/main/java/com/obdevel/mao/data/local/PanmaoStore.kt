/*
 * Exposes the app's persisted preferences as a Flow of LocalState and writes them back through
 * small setters. Reads map each stored key into a LocalState field, falling back to a default when
 * the key is absent. Every write goes through update, so each setter is its own DataStore edit
 * transaction. The three credential fields are passed through CredentialCipher: encrypted in
 * setCredential and decrypted on each read of state.
 */
package com.obdevel.mao.data.local

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.obdevel.mao.data.model.LocalState
import com.obdevel.mao.data.model.ResourceItem
import com.obdevel.mao.data.model.toJsonString
import com.obdevel.mao.data.model.toResourceList
import com.obdevel.mao.data.model.toSeenJson
import com.obdevel.mao.data.model.toSeenMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PanmaoStore(private val context: Context) {
    /**
     * One CredentialCipher built from the context, used by both setCredential and state so stored
     * values are encrypted and decrypted by the same instance.
     */
    private val cipher = CredentialCipher(context)

    /**
     * Recomputed on every DataStore emission. Subscriptions are stored as a set, so order is lost
     * and re-sorted here; e.g. {"b","a"} reads back as ["a","b"]. An absent set gives the two
     * default topics, but a stored empty set gives an empty list.
     */
    val state: Flow<LocalState> = context.panmaoDataStore.data.map { preferences ->
        LocalState(
            favorites = preferences[Keys.favorites].orEmpty().toResourceList(),
            subscriptions = preferences[Keys.subscriptions]?.toList()?.sorted() ?: listOf("Python", "黑神话"),
            history = preferences[Keys.history].orEmpty().toResourceList(),
            themeDark = preferences[Keys.dark] ?: false,
            defaultPan = preferences[Keys.defaultPan] ?: "quark",
            appendCode = preferences[Keys.appendCode] ?: true,
            quarkCookie = cipher.decrypt(preferences[Keys.quarkCookie].orEmpty()),
            ucCookie = cipher.decrypt(preferences[Keys.ucCookie].orEmpty()),
            baiduBduss = cipher.decrypt(preferences[Keys.baiduBduss].orEmpty()),
            recentSearches = preferences[Keys.recentSearches].orEmpty().split('\u0001').filter { it.isNotBlank() },
            dismissedAnnouncements = preferences[Keys.announceSeen].orEmpty().toSeenMap(),
            filterDead = preferences[Keys.filterDead] ?: true,
        )
    }

    /**
     * Runs block inside one edit call, which DataStore applies atomically, after which state emits
     * the new values.
     */
    suspend fun update(block: (MutablePreferences) -> Unit) {
        context.panmaoDataStore.edit(block)
    }

    suspend fun setFavorites(items: List<ResourceItem>) = update { it[Keys.favorites] = items.toJsonString() }
    suspend fun setHistory(items: List<ResourceItem>) = update { it[Keys.history] = items.toJsonString() }
    /**
     * toSet drops duplicates and order; state re-sorts on read.
     */
    suspend fun setSubscriptions(items: List<String>) = update { it[Keys.subscriptions] = items.toSet() }
    suspend fun setTheme(dark: Boolean) = update { it[Keys.dark] = dark }
    suspend fun setDefaultPan(pan: String) = update { it[Keys.defaultPan] = pan }
    suspend fun setAppendCode(value: Boolean) = update { it[Keys.appendCode] = value }
    suspend fun setFilterDead(value: Boolean) = update { it[Keys.filterDead] = value }
    /**
     * The value is encrypted before the key is matched; an unrecognised key writes nothing, though
     * the edit still runs.
     */
    suspend fun setCredential(key: String, value: String) = update {
        val encrypted = cipher.encrypt(value)
        when (key) {
            "quark" -> it[Keys.quarkCookie] = encrypted
            "uc" -> it[Keys.ucCookie] = encrypted
            "baidu" -> it[Keys.baiduBduss] = encrypted
        }
    }

    /**
     * Entries are joined with U+0001, the separator state splits on, so an entry must not contain
     * it; blank entries are dropped on read.
     */
    suspend fun saveRecentSearches(items: List<String>) = update { it[Keys.recentSearches] = items.joinToString("\u0001") }
    /**
     * Read-modify-write inside one edit, so dismissals made at the same time do not overwrite each
     * other; a repeated id replaces its earlier day.
     */
    suspend fun rememberAnnouncementDismissed(id: Int, day: String) = update { prefs ->
        val seen = prefs[Keys.announceSeen].orEmpty().toSeenMap().toMutableMap()
        seen[id] = day
        prefs[Keys.announceSeen] = seen.toSeenJson()
    }

    /**
     * Stored key names; renaming one leaves data saved under the old name unread.
     */
    private object Keys {
        val favorites = stringPreferencesKey("favorites")
        val subscriptions = stringSetPreferencesKey("subscriptions")
        val history = stringPreferencesKey("history")
        val dark = booleanPreferencesKey("dark")
        val defaultPan = stringPreferencesKey("default_pan")
        val appendCode = booleanPreferencesKey("append_code")
        val quarkCookie = stringPreferencesKey("quark_cookie")
        val ucCookie = stringPreferencesKey("uc_cookie")
        val baiduBduss = stringPreferencesKey("baidu_bduss")
        val recentSearches = stringPreferencesKey("recent_searches")
        val announceSeen = stringPreferencesKey("announce_seen")
        val filterDead = booleanPreferencesKey("filter_dead")
    }
}
