/*
 * Maps a lazy-list index to the key of the favorites item at that index.
 */
package com.obdevel.mao.ui

import com.obdevel.mao.data.model.ResourceItem

class FavoritesItemsKeyCall(
    private val key: (ResourceItem) -> Any,
    private val items: List<ResourceItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
