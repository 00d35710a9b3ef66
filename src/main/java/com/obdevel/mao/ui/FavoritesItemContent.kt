/*
 * Renders the favorites row at a list index as a SavedCard with a fixed label, a remove action and
 * the shared copy callback.
 */
package com.obdevel.mao.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obdevel.mao.data.model.ResourceItem
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel

class FavoritesItemContent(
    private val items: List<ResourceItem>,
    private val vm: PanmaoViewModel,
    private val copy: (ResourceItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        SavedCard(
            item,
            "已收藏",
            remember(vm, item) { FavoritesRemoveAction(vm, item) },
            copy
        )
    }
}
