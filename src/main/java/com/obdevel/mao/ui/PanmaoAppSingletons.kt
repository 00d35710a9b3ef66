/*
 * Holds ready-made composable lambdas for the app's labels, badges and loading placeholders, each
 * stored once as a val on a single object rather than written as a composable function. Because
 * each lambda is built once, every caller receives the same reference and passes it straight into
 * a content slot. The receiver types match the slots they fill: RowScope for button-style row
 * content, LazyItemScope for lazy list items, and no receiver for free-standing slots. No state is
 * shared. Theme colours are read through MaterialTheme when a lambda is composed, so they follow
 * whichever theme surrounds the caller.
 */
package com.obdevel.mao.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Kotlin creates an object once, on first access, so every lambda below is allocated a single time
 * and reused for the life of the process.
 */
internal object PanmaoAppSingletons {

    /**
     * All the work is passed to LoadingState, and the LazyItemScope receiver lets this lambda
     * serve directly as an item's content.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingState()
    }

    /**
     * Neither the Icon nor the Text sets a colour or background, so both take the content colour
     * in effect where the badge is placed.
     */
    internal val liveBadge: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // read only the text beside it.
            Icon(Icons.Default.Bolt, contentDescription = null, modifier = Modifier.size(8.dp))
            Spacer(Modifier.width(2.dp))
            // With a 10sp line height and 2dp vertical padding on each side, the badge is about 14
            // units tall at the default font scale.
            Text("LIVE 2.7亿+", fontSize = 8.sp, fontWeight = FontWeight.Bold, lineHeight = 10.sp)
        }
    }

    internal val aggregateSearchLabel: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("聚合检索", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }

    /**
     * The RowScope receiver gives this the same type as a Material button's content parameter, so
     * it can be passed as that content unchanged.
     */
    internal val previousPageLabel: @Composable RowScope.() -> Unit = {
        Text("上一页", fontSize = 11.sp)
    }

    internal val nextPageLabel: @Composable RowScope.() -> Unit = {
        Text("下一页", fontSize = 11.sp)
    }

    /**
     * The colour is set to onPrimary instead of taken from the surrounding content, so it reads
     * well only on a primary-coloured fill.
     */
    internal val favoriteSelectedLabel: @Composable RowScope.() -> Unit = {
        Text("批量收藏", color = MaterialTheme.colorScheme.onPrimary, fontSize = 11.sp)
    }

    internal val copySelectedLabel: @Composable RowScope.() -> Unit = {
        Text("复制链接", color = MaterialTheme.colorScheme.onPrimary, fontSize = 11.sp)
    }

    // Loading placeholder: progress header followed by eight skeleton rows
    internal val loadingPlaceholder: @Composable () -> Unit = {
        Column(Modifier.padding(14.dp)) {
            // The progress text is a fixed literal, and the source count in it is not computed
            // anywhere in this object.
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(15.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text(
                    "正在并发检索 13 个网盘源，聚合去重中…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
            // The skeleton always shows eight rows, whatever number of results will later arrive.
            repeat(8) {
                Row(Modifier.fillMaxWidth().padding(top = 13.dp)) {
                    // Clip is applied before background so the fill takes the rounded shape, and
                    // swapping the two would paint square corners.
                    Box(
                        Modifier.size(28.dp)
                            .clip(RoundedCornerShape(5.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                    )
                    Spacer(Modifier.width(9.dp))
                    // A weight of 1f gives this column whatever width is left after the 28dp box
                    // and the 9dp spacer, so the bars stretch with the screen.
                    Column(Modifier.weight(1f)) {
                        Box(
                            Modifier.fillMaxWidth()
                                .height(9.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                        )
                        Spacer(Modifier.height(7.dp))
                        // fillMaxWidth(0.55f) makes the second bar 55% of the column's width. In a
                        // 200dp column, for example, it is 110dp wide, which makes it read as a
                        // shorter second line.
                        Box(
                            Modifier.fillMaxWidth(0.55f)
                                .height(8.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                        )
                    }
                }
            }
        }
    }

    internal val resetSearchLabel: @Composable RowScope.() -> Unit = {
        Text("重置搜索条件", fontSize = 12.sp)
    }

    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("重试", fontSize = 12.sp)
    }

    internal val copyLinkLabel: @Composable RowScope.() -> Unit = {
        Text("复制链接", fontSize = 11.sp)
    }

    internal val removeLabel: @Composable RowScope.() -> Unit = {
        Text("移除", fontSize = 11.sp)
    }

    /**
     * This composes nothing and only fills a slot that requires a composable lambda.
     */
    internal val noButton: @Composable () -> Unit = {
    }

    internal val addLabel: @Composable RowScope.() -> Unit = {
        Text("添加", fontSize = 12.sp)
    }

    internal val credentialsHeader: @Composable LazyItemScope.() -> Unit = {
        Text("转存配置", style = MaterialTheme.typography.headlineSmall)
        Text(
            "配置网盘凭证，用于在你的设备内完成相关操作。",
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.5.sp
        )
    }

    internal val savePreferencesLabel: @Composable RowScope.() -> Unit = {
        Text("保存偏好", fontSize = 11.5.sp)
    }

    internal val aboutConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("知道了", fontSize = 12.sp)
    }

    internal val saveCredentialLabel: @Composable RowScope.() -> Unit = {
        Text("保存配置", fontSize = 11.sp)
    }

    internal val clearCredentialLabel: @Composable RowScope.() -> Unit = {
        Text("清除", fontSize = 11.sp)
    }

    /**
     * The icon, spacer and text are laid out side by side by the caller's Row, because this lambda
     * adds no Row of its own.
     */
    internal val safeJumpLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.VerifiedUser, contentDescription = null, modifier = Modifier.size(17.dp))
        Spacer(Modifier.width(6.dp))
        Text("安全跳转 · 校验后直达网盘", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }

    internal val copyLinkIconLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(4.dp))
        Text("复制链接", fontSize = 11.sp)
    }

    internal val credentialSettingsLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.SaveAlt, contentDescription = null, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(4.dp))
        Text("转存配置", fontSize = 11.sp)
    }

    /**
     * A 15sp line height on 10.5sp text leaves extra space between lines when the notice wraps.
     */
    internal val submitNotice: @Composable () -> Unit = {
        Text(
            "请确保链接公开有效，版权方可通过免责声明渠道提出处理申请。",
            modifier = Modifier.padding(10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 10.5.sp,
            lineHeight = 15.sp
        )
    }

    internal val submitLabel: @Composable RowScope.() -> Unit = {
        Text("提交审核", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }

    internal val gotItLabel: @Composable RowScope.() -> Unit = {
        Text("知道了", fontSize = 12.sp)
    }

    /**
     * The text is always white, whatever the theme, so it stays legible only on a dark fill
     * provided around it.
     */
    internal val forcedUpdateBadge: @Composable () -> Unit = {
        Text(
            "必须更新",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
            color = Color.White,
            fontSize = 9.5.sp
        )
    }

    /**
     * The onSurfaceVariant colour gives this text less emphasis than the default content colour
     * used by the other labels.
     */
    internal val laterLabel: @Composable RowScope.() -> Unit = {
        Text("稍后再说", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}
