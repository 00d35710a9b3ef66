/*
 * Holds one immutable snapshot of the screen's state, covering tab, query, filters, search paging
 * and results, selection, dialogs, messages, update info and queued announcements.
 */
package com.obdevel.mao.ui.viewmodel

import com.obdevel.mao.data.model.AnnounceInfo
import com.obdevel.mao.data.model.AppUpdateInfo
import com.obdevel.mao.data.model.ResourceItem

/**
 * Every field has a default, so PanmaoUiState() gives the starting state. Fields are vals, so any
 * change means building a new instance, for example with copy().
 */
data class PanmaoUiState(
    val selectedTab: Int = 0,
    val query: String = "",
    val selectedPan: String = "all",
    val selectedFt: String = "",
    val highlightContrast: Boolean = false,
    val searchPage: Int = 1,
    val search: SearchState = SearchState.Discover,
    val selectedIds: Set<String> = emptySet(),
    val detail: ResourceItem? = null,
    val showSubmit: Boolean = false,
    val showAbout: Boolean = false,
    val safeJumpMessage: String? = null,
    val toast: String? = null,
    val credentialEditing: String? = null,
    val appUpdate: AppUpdateInfo? = null,
    val announcementQueue: List<AnnounceInfo> = emptyList(),
)
