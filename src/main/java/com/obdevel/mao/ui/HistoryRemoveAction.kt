/*
 * Removes one history entry by calling the view model's removeHistory for the captured item.
 */
package com.obdevel.mao.ui

import com.obdevel.mao.data.model.ResourceItem
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel

internal class HistoryRemoveAction(
    private val vm: PanmaoViewModel,
    private val item: ResourceItem
) : () -> Unit {
    override fun invoke(): Unit = vm.removeHistory(item)
}
