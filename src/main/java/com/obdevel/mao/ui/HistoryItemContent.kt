/*
 * Draws one history row: a column with the item's title and a monospace line of pan name and added
 * time, followed by a delete icon that removes the item from history when tapped.
 */
package com.obdevel.mao.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdevel.mao.data.model.ResourceItem
import com.obdevel.mao.ui.theme.Faint
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel

internal class HistoryItemContent(
    private val vm: PanmaoViewModel,
    private val item: ResourceItem
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the text column take all width the icon leaves, keeping the icon at
            // the row's end.
            Column(Modifier.weight(1f)) {
                // Limited to one line, with a long title ending in an ellipsis.
                Text(item.title, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Text("${item.panName} · ${item.addedAt}", fontSize = 10.sp, color = Faint, fontFamily = FontFamily.Monospace, modifier = Modifier.padding(top = 3.dp))
            }
            // The click handler is remembered per vm and item, so recomposition does not build a
            // new action each time.
            Icon(Icons.Default.DeleteOutline, "删除", Modifier.size(18.dp).clickable(onClick = remember(vm, item) { HistoryRemoveAction(vm, item) }), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
