/*
 * Holds the screen state for searching share resources and managing favorites, history,
 * subscriptions, settings and app-update prompts. UI changes go through copy-on-update of one
 * PanmaoUiState flow, while persistent lists are written to PanmaoStore inside viewModelScope
 * coroutines. List edits read the LocalState last handed to updateLocalCache, so the host must
 * keep pushing the store's state into it. Search runs through the repository and maps its response
 * onto a SearchState. Update checks need attachAppService first.
 */
package com.obdevel.mao.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.obdevel.mao.data.api.AppServiceClient
import com.obdevel.mao.data.local.Analytics
import com.obdevel.mao.data.local.PanmaoStore
import com.obdevel.mao.data.model.LocalState
import com.obdevel.mao.data.model.ResourceItem
import com.obdevel.mao.data.repository.PanmaoRepository
import com.obdevel.mao.data.repository.ResolvePolicy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PanmaoViewModel(
    private val repository: PanmaoRepository,
    internal val store: PanmaoStore,
) : ViewModel() {
    /**
     * Mutable source of truth; everything outside should observe ui, and each change here replaces
     * the whole state through copy.
     */
    internal val _ui = MutableStateFlow(PanmaoUiState())
    val ui: StateFlow<PanmaoUiState> = _ui.asStateFlow()
    val local: Flow<LocalState> = store.state

    fun setTab(tab: Int) {
        Analytics.event("tab_switch", mapOf("tab" to tab.toString()))
        // Switching tabs also drops any selection, open detail and open dialogs so they never
        // carry over to the new tab.
        _ui.update { it.copy(selectedTab = tab, selectedIds = emptySet(), detail = null, showSubmit = false, showAbout = false) }
    }
    fun setQuery(value: String) = _ui.update { it.copy(query = value) }
    fun resetSearch() = _ui.update { it.copy(query = "", selectedFt = "", selectedPan = "all", searchPage = 1, search = SearchState.Discover, selectedIds = emptySet()) }
    fun setTheme(dark: Boolean) {
        viewModelScope.launch { store.setTheme(dark) }
    }
    fun setPan(value: String) = _ui.update { it.copy(selectedPan = value) }
    fun setHighlight(value: Boolean) = _ui.update { it.copy(highlightContrast = value) }
    fun showSubmit(value: Boolean) = _ui.update { it.copy(showSubmit = value) }
    fun showAbout(value: Boolean) = _ui.update { it.copy(showAbout = value) }
    fun openResource(item: ResourceItem) {
        Analytics.event("resource_detail", mapOf("pan" to item.pan))
        _ui.update { it.copy(detail = item, safeJumpMessage = null) }
        // Moves the item to the front without duplicates and caps the list at 100; history [A, B,
        // C] opening B gives [B, A, C].
        viewModelScope.launch { val history = localSnapshot().history.filterNot { old -> old.id == item.id }; store.setHistory((listOf(item) + history).take(100)) }
    }
    fun closeResource() = _ui.update { it.copy(detail = null, safeJumpMessage = null) }
    fun setFt(value: String) {
        _ui.update { it.copy(selectedFt = value) }
        // Re-runs the query from page 1 only when one is already typed, so a filter change on an
        // empty box does nothing more.
        if (_ui.value.query.isNotBlank()) search(_ui.value.query, 1)
    }

    fun search(value: String = _ui.value.query, page: Int = 1) {
        val query = value.trim()
        // toast returns Unit, so this returns early with no state change besides the message.
        if (query.isBlank()) return toast("请输入搜索关键词")
        _ui.update { it.copy(query = query, searchPage = page, search = SearchState.Searching, selectedIds = emptySet()) }
        Analytics.event("search", mapOf("pan" to _ui.value.selectedPan, "ft" to _ui.value.selectedFt, "page" to page.toString()))
        viewModelScope.launch {
            // Pan and ft are read when the coroutine runs, not when search was called, so a change
            // in between is picked up.
            runCatching { repository.search(query, _ui.value.selectedPan, page, _ui.value.selectedFt) }
                .onSuccess { response ->
                    if (page == 1) rememberSearch(query)
                    Analytics.event("search_done", mapOf("cache" to if (response.fromCache) "1" else "0", "count" to Analytics.bucketCount(response.total), "ms" to Analytics.bucketMs(response.elapsedMs)))
                    _ui.update { state -> state.copy(search = if (response.items.isEmpty()) SearchState.Empty else SearchState.Results(response)) }
                }
                .onFailure { _ui.update { it.copy(search = SearchState.Error("搜索服务暂时不可用，请稍后重试")) } }
        }
    }

    private suspend fun rememberSearch(keyword: String) {
        // Puts the keyword first, drops its older copy and keeps 8; [a, b, c] plus b gives [b, a,
        // c].
        val recent = (listOf(keyword) + localSnapshot().recentSearches.filterNot { it == keyword }).take(8)
        store.saveRecentSearches(recent)
    }

    fun clearRecentSearches() { viewModelScope.launch { store.saveRecentSearches(emptyList()); toast("搜索历史已清空") } }

    fun toggleSelected(id: String) = _ui.update { it.copy(selectedIds = if (id in it.selectedIds) it.selectedIds - id else it.selectedIds + id) }
    /**
     * Acts as a toggle: if the selected count equals the list size everything is cleared,
     * otherwise every id in items is selected. Only sizes are compared.
     */
    fun selectAll(items: List<ResourceItem>) = _ui.update { state -> state.copy(selectedIds = if (state.selectedIds.size == items.size) emptySet() else items.map { it.id }.toSet()) }
    fun clearSelection() = _ui.update { it.copy(selectedIds = emptySet()) }

    fun toggleFavorite(item: ResourceItem) {
        viewModelScope.launch {
            val favorites = localSnapshot().favorites
            val removing = favorites.any { it.id == item.id }
            // New favorites are prepended; an existing id is removed instead, so one call flips
            // the state.
            store.setFavorites(if (removing) favorites.filterNot { it.id == item.id } else listOf(item) + favorites)
            toast(if (removing) "已取消收藏" else "已收藏")
        }
    }
    fun addFavorites(items: List<ResourceItem>) { viewModelScope.launch { runAddFavorites(items) } }
    fun removeFavorite(item: ResourceItem) { viewModelScope.launch { store.setFavorites(localSnapshot().favorites.filterNot { it.id == item.id }) } }
    fun clearFavorites() { viewModelScope.launch { store.setFavorites(emptyList()); toast("收藏已清空") } }
    fun removeHistory(item: ResourceItem) { viewModelScope.launch { store.setHistory(localSnapshot().history.filterNot { it.id == item.id }) } }
    fun clearHistory() { viewModelScope.launch { store.setHistory(emptyList()); toast("历史已清空") } }

    fun addSubscription(keyword: String) {
        val clean = keyword.trim()
        if (clean.isBlank()) return toast("请输入订阅关键词")
        // The keyword is appended at the end and distinct keeps an existing one in its first
        // place.
        viewModelScope.launch { store.setSubscriptions((localSnapshot().subscriptions + clean).distinct()); toast("订阅已添加") }
    }
    fun removeSubscription(keyword: String) { viewModelScope.launch { store.setSubscriptions(localSnapshot().subscriptions.filterNot { it == keyword }) } }
    fun saveSettings(pan: String, append: Boolean, filterDead: Boolean) {
        viewModelScope.launch { store.setDefaultPan(pan); store.setAppendCode(append); store.setFilterDead(filterDead); toast("偏好设置已保存") }
    }
    fun saveCredential(key: String, value: String) { viewModelScope.launch { store.setCredential(key, value); toast("凭证已保存，仅保存在本机") } }
    /**
     * Clearing is saving an empty string under the same key.
     */
    fun clearCredential(key: String) = saveCredential(key, "")

    fun safeJump(item: ResourceItem, onOpen: (String) -> Unit) {
        Analytics.event("safe_jump", mapOf("pan" to item.pan))
        // The checking message shows at once, before the resolve call inside the coroutine starts.
        _ui.update { it.copy(safeJumpMessage = "正在检测资源完整性…") }
        viewModelScope.launch {
            val target = ResolvePolicy.target(item.url, repository.resolve(item.url, item.title))
            // ResolvePolicy decides: null (a dead share) blocks the jump. Otherwise the detail
            // closes before onOpen gets the target.
            if (target == null) _ui.update { it.copy(safeJumpMessage = "该资源已失效，未执行跳转") }
            else { _ui.update { it.copy(safeJumpMessage = null, detail = null) }; onOpen(target) }
        }
    }

    fun copyLink(item: ResourceItem, appendCode: Boolean, copy: (String) -> Unit) {
        // The code goes on a second line only when appendCode is set and the item has a non-blank
        // code; otherwise the bare URL is copied.
        copy(if (appendCode && item.code.isNotBlank()) "${item.url}\n提取码：${item.code}" else item.url)
        toast("链接已复制")
    }
    /**
     * One slot: a new message overwrites any unshown one until clearToast sets it back to null.
     */
    fun toast(message: String) = _ui.update { it.copy(toast = message) }
    fun clearToast() = _ui.update { it.copy(toast = null) }

    private var appClient: AppServiceClient? = null
    /**
     * Defaults to 1 until attachAppService supplies the real version code.
     */
    private var currentVersionCode: Int = 1
    /**
     * Starts as an empty LocalState, so snapshots before the first updateLocalCache see default
     * values.
     */
    private var cachedLocal: LocalState = LocalState()

    fun attachAppService(client: AppServiceClient, versionCode: Int) {
        appClient = client
        currentVersionCode = versionCode
    }

    fun scheduleStartupCheck() {
        viewModelScope.launch {
            // Waits 2500 ms, then checks; if no client is attached by then, the check returns
            // without doing anything.
            delay(2500)
            checkAppUpdates()
        }
    }

    fun checkAppUpdates() {
        // Client and version are captured before launch so a later attach does not change this
        // run.
        val client = appClient ?: return
        val code = currentVersionCode
        viewModelScope.launch { runCheckAppUpdates(client, code) }
    }

    fun dismissUpdate() = _ui.update { it.copy(appUpdate = null) }

    fun dismissAnnouncement(id: Int) {
        viewModelScope.launch {
            // Day key uses the device's default time zone and a fixed US-locale format, e.g. 2 for
            // the day is written 02.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            store.rememberAnnouncementDismissed(id, today)
            // The queue entry is removed only after the store call returns.
            _ui.update { state -> state.copy(announcementQueue = state.announcementQueue.filterNot { it.id == id }) }
        }
    }

    // Returns the last local state pushed through updateLocalCache.
    internal suspend fun localSnapshot(): LocalState = cachedLocal

    /**
     * Callers must push every new store state here; favorites, history, subscriptions and recent
     * searches are edited from this copy.
     */
    fun updateLocalCache(state: LocalState) { cachedLocal = state }

    class Factory(
        private val repository: PanmaoRepository,
        private val store: PanmaoStore,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PanmaoViewModel(repository, store) as T
    }
}
