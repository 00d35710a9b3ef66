package com.obdevel.mao.ui.viewmodel

import com.obdevel.mao.data.model.ResourceItem

/** Adds the items to the favorites, keeping the first entry for each id. */
suspend fun PanmaoViewModel.runAddFavorites(items: List<ResourceItem>) {
    // New items go first, so on a duplicate id the new copy wins.
    val merged = (items + localSnapshot().favorites).distinctBy { it.id }
    store.setFavorites(merged)
    clearSelection()
    toast("已收藏 ${items.size} 项资源")
}
