/*
 * Maps a lazy-list index to the content type of the history item there.
 */
package com.obdevel.mao.ui

import com.obdevel.mao.data.model.ResourceItem

class HistoryItemsContentTypeCall(
    private val contentType: (ResourceItem) -> Any?,
    private val items: List<ResourceItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
