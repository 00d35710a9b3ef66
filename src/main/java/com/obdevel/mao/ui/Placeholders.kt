package com.obdevel.mao.ui

import androidx.compose.runtime.Composable
import com.obdevel.mao.data.model.ResourceItem

@Composable
fun LoadingState() = `ComposableSingletons$PanmaoAppKt`.`lambda$314706751`()

@Composable
fun SavedCard(item: ResourceItem, label: String, onRemove: () -> Unit, copy: (ResourceItem) -> Unit) {
}
