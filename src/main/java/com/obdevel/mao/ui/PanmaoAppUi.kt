package com.obdevel.mao.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import com.obdevel.mao.R
import com.obdevel.mao.data.api.apiBaseUrl
import com.obdevel.mao.data.model.AnnounceInfo
import com.obdevel.mao.data.model.LocalState
import com.obdevel.mao.data.model.ResourceItem
import com.obdevel.mao.data.model.SearchResult
import com.obdevel.mao.ui.theme.Ali
import com.obdevel.mao.ui.theme.AliBg
import com.obdevel.mao.ui.theme.AppSubtle
import com.obdevel.mao.ui.theme.Baidu
import com.obdevel.mao.ui.theme.BaiduBg
import com.obdevel.mao.ui.theme.Favorite
import com.obdevel.mao.ui.theme.HighlightBg
import com.obdevel.mao.ui.theme.HighlightInk
import com.obdevel.mao.ui.theme.HotBg
import com.obdevel.mao.ui.theme.HotRed
import com.obdevel.mao.ui.theme.Muted
import com.obdevel.mao.ui.theme.PanmaoDimens
import com.obdevel.mao.ui.theme.PanmaoTheme
import com.obdevel.mao.ui.theme.Quark
import com.obdevel.mao.ui.theme.QuarkBg
import com.obdevel.mao.ui.theme.Success
import com.obdevel.mao.ui.theme.Uc
import com.obdevel.mao.ui.theme.UcBg
import com.obdevel.mao.ui.theme.Warning
import com.obdevel.mao.ui.theme.Xunlei
import com.obdevel.mao.ui.theme.XunleiBg
import com.obdevel.mao.ui.viewmodel.PanmaoUiState
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel
import com.obdevel.mao.ui.viewmodel.SearchState
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject

private const val SETTINGS_TAB = 4

private val tabs = listOf(
    Tab("搜索", Icons.Outlined.Search, Icons.Filled.Search),
    Tab("收藏", Icons.Outlined.StarOutline, Icons.Filled.Star),
    Tab("历史", Icons.Outlined.History, Icons.Filled.History),
    Tab("订阅", Icons.Outlined.Notifications, Icons.Filled.Notifications),
    Tab("我的", Icons.Outlined.Person, Icons.Filled.Person),
)

private val pans = listOf("all" to "全部", "quark" to "夸克", "baidu" to "百度", "ali" to "阿里", "uc" to "UC", "xunlei" to "迅雷")

private val categories = listOf(
    Category("电影", Icons.Filled.Movie), Category("剧集", Icons.Filled.Tv), Category("学习", Icons.Filled.School),
    Category("软件", Icons.Filled.Apps), Category("音乐", Icons.Filled.MusicNote), Category("游戏", Icons.Filled.SportsEsports),
)

private val features = listOf(
    Feature("黑神话", "quark", "游戏 · 本周热门", listOf("原声", "壁纸")),
    Feature("Python", "baidu", "学习 · 收藏最多", listOf("视频", "电子书", "源码")),
)

private val credentials = listOf("quark" to "夸克 Cookie", "uc" to "UC Cookie", "baidu" to "百度 BDUSS")

/**
 * The app's root: the stored state is collected (every value also goes to the view model's
 * cache), the theme follows the stored dark flag, and a bottom bar switches the tabs. The detail
 * covers the tab while a resource is open.
 */
@Composable
fun PanmaoApp(vm: PanmaoViewModel, copy: (String) -> Unit, open: (String) -> Unit, share: (String, String) -> Unit) {
    val local by remember(vm) { vm.local.onEach { vm.updateLocalCache(it) } }.collectAsState(LocalState())
    val ui by vm.ui.collectAsState()
    val context = LocalContext.current
    LaunchedEffect(ui.toast) {
        ui.toast?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            vm.clearToast()
        }
    }
    PanmaoTheme(dark = local.themeDark) {
        Scaffold(
            bottomBar = {
                NavigationBar {
                    tabs.forEachIndexed { index, tab ->
                        val selected = ui.selectedTab == index
                        NavigationBarItem(
                            selected = selected,
                            onClick = { vm.setTab(index) },
                            icon = { Icon(if (selected) tab.on else tab.off, contentDescription = null) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                when (ui.selectedTab) {
                    0 -> SearchTab(vm, ui, local, copy)
                    1 -> FavoritesTab(vm, local, copy)
                    2 -> HistoryTab(vm, local)
                    3 -> SubscriptionsTab(vm, local)
                    else -> SettingsTab(vm, local)
                }
                ui.detail?.let { Detail(it, vm, ui, local, copy, open) }
            }
        }
        Dialogs(vm, ui, open, share)
    }
}

@Composable
private fun Page(content: LazyListScope.() -> Unit) = LazyColumn(
    Modifier.fillMaxSize(),
    contentPadding = PaddingValues(PanmaoDimens.page),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    content = content,
)

@Composable
private fun Header(title: String, onClear: (() -> Unit)? = null) = Row(verticalAlignment = Alignment.CenterVertically) {
    Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
    if (onClear != null) TextButton(onClear) { Text("清空") }
}

@Composable
private fun Hint(text: String) = Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Chips(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) =
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) -> FilterChip(value == selected, { onSelect(value) }, { Text(label, fontSize = 12.sp) }) }
    }

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) = Row(verticalAlignment = Alignment.CenterVertically) {
    Text(label, Modifier.weight(1f))
    Switch(checked, onChange)
}

/** The pan's name on its own colours from Theme.kt. */
@Composable
private fun PanBadge(pan: String, name: String) {
    val (ink, bg) = when (pan) {
        "quark" -> Quark to QuarkBg
        "ali" -> Ali to AliBg
        "baidu" -> Baidu to BaiduBg
        "uc" -> Uc to UcBg
        "xunlei" -> Xunlei to XunleiBg
        else -> Muted to AppSubtle
    }
    Text(name, Modifier.background(bg, RoundedCornerShape(PanmaoDimens.radiusSm)).padding(horizontal = 6.dp, vertical = 2.dp), color = ink, fontSize = 10.sp)
}

/** Every occurrence of the keyword, in any case, on the highlight colours. */
private fun highlighted(title: String, keyword: String) = buildAnnotatedString {
    append(title)
    if (keyword.isBlank()) return@buildAnnotatedString
    var at = title.indexOf(keyword, ignoreCase = true)
    while (at >= 0) {
        addStyle(SpanStyle(background = HighlightBg, color = HighlightInk), at, at + keyword.length)
        at = title.indexOf(keyword, at + keyword.length, ignoreCase = true)
    }
}

@Composable
private fun SearchTab(vm: PanmaoViewModel, ui: PanmaoUiState, local: LocalState, copy: (String) -> Unit) = Page {
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.width(6.dp))
            Surface(color = HotBg, contentColor = HotRed, shape = CircleShape, content = PanmaoAppSingletons.liveBadge)
        }
    }
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                ui.query, vm::setQuery, Modifier.weight(1f),
                placeholder = { Text("搜索网盘资源") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { vm.search() }),
            )
            Spacer(Modifier.width(8.dp))
            Button({ vm.search() }, Modifier.height(PanmaoDimens.searchField), contentPadding = PaddingValues(0.dp)) {
                PanmaoAppSingletons.aggregateSearchLabel()
            }
        }
    }
    item {
        Chips(pans, ui.selectedPan) {
            vm.setPan(it)
            if (ui.query.isNotBlank()) vm.search()
        }
        SwitchRow("高亮关键词", ui.highlightContrast, vm::setHighlight)
    }
    when (val state = ui.search) {
        SearchState.Discover -> discover(vm, local)
        SearchState.Searching -> item(content = PanmaoAppSingletons.loadingItem)
        SearchState.Empty -> item {
            Hint("没有找到相关资源")
            OutlinedButton(vm::resetSearch, content = PanmaoAppSingletons.resetSearchLabel)
        }
        is SearchState.Error -> item {
            Hint(state.message)
            Button({ vm.search(page = ui.searchPage) }, content = PanmaoAppSingletons.retryLabel)
        }
        is SearchState.Results -> results(vm, ui, state.result, copy)
    }
}

@OptIn(ExperimentalLayoutApi::class)
private fun LazyListScope.discover(vm: PanmaoViewModel, local: LocalState) {
    if (local.recentSearches.isNotEmpty()) item {
        Header("最近搜索", vm::clearRecentSearches)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            local.recentSearches.forEach { AssistChip({ vm.search(it) }, { Text(it) }) }
        }
    }
    item {
        Header("分类")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            categories.forEach {
                AssistChip({ vm.search(it.name) }, { Text(it.name) }, leadingIcon = { Icon(it.icon, null, Modifier.size(16.dp)) })
            }
        }
    }
    item { Header("精选") }
    items(features) { feature ->
        Card({ vm.search(feature.title) }, Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(feature.title, style = MaterialTheme.typography.titleMedium)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    PanBadge(feature.drive, pans.first { it.first == feature.drive }.second)
                    Text("  ${feature.meta}", fontSize = 11.sp)
                }
                Hint(feature.tags.joinToString("  ") { "#$it" })
            }
        }
    }
}

private fun LazyListScope.results(vm: PanmaoViewModel, ui: PanmaoUiState, result: SearchResult, copy: (String) -> Unit) {
    item {
        Chips(listOf("" to "全部类型") + result.ftTypes.map { it to it }, ui.selectedFt, vm::setFt)
        Hint("共 ${result.total} 条 · 第 ${ui.searchPage} 页 · ${result.elapsedMs} ms")
    }
    if (ui.selectedIds.isNotEmpty()) item {
        val chosen = result.items.filter { it.id in ui.selectedIds }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton({ vm.selectAll(result.items) }) { Text("全选", fontSize = 11.sp) }
            Button({ vm.addFavorites(chosen) }, content = PanmaoAppSingletons.favoriteSelectedLabel)
            Button({
                copy(chosen.joinToString("\n") { it.url })
                vm.toast("已复制 ${chosen.size} 条链接")
            }, content = PanmaoAppSingletons.copySelectedLabel)
            TextButton(vm::clearSelection) { Text("取消", fontSize = 11.sp) }
        }
    }
    items(result.items, key = { it.id }) { item ->
        Card({ vm.openResource(item) }, Modifier.fillMaxWidth()) {
            Row(Modifier.padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Checkbox(item.id in ui.selectedIds, { vm.toggleSelected(item.id) })
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(if (ui.highlightContrast) highlighted(item.title, ui.query) else AnnotatedString(item.title), maxLines = 2)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        PanBadge(item.pan, item.panName)
                        Text("  ${item.size} · ${item.source}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                    }
                }
            }
        }
    }
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ vm.search(page = ui.searchPage - 1) }, enabled = ui.searchPage > 1, content = PanmaoAppSingletons.previousPageLabel)
            OutlinedButton({ vm.search(page = ui.searchPage + 1) }, enabled = result.hasMore, content = PanmaoAppSingletons.nextPageLabel)
        }
    }
}

@Composable
private fun Detail(item: ResourceItem, vm: PanmaoViewModel, ui: PanmaoUiState, local: LocalState, copy: (String) -> Unit, open: (String) -> Unit) =
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.padding(PanmaoDimens.page).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            val saved = local.favorites.any { it.id == item.id }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(vm::closeResource) { Icon(Icons.Filled.Close, "关闭") }
                Text("资源详情", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                IconButton({ vm.toggleFavorite(item) }) {
                    Icon(if (saved) Icons.Filled.Star else Icons.Outlined.StarOutline, if (saved) "取消收藏" else "收藏", tint = if (saved) Favorite else LocalContentColor.current)
                }
            }
            Text(item.title, style = MaterialTheme.typography.headlineSmall)
            PanBadge(item.pan, item.panName)
            Text("提取码：${item.code.ifBlank { "无" }}")
            Text("大小：${item.size}")
            Text("来源：${item.source}")
            Button({ vm.safeJump(item, open) }, Modifier.fillMaxWidth().height(PanmaoDimens.actionButton + 10.dp), content = PanmaoAppSingletons.safeJumpLabel)
            ui.safeJumpMessage?.let { Hint(it) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton({ vm.copyLink(item, local.appendCode, copy) }, Modifier.weight(1f), content = PanmaoAppSingletons.copyLinkIconLabel)
                OutlinedButton({ vm.setTab(SETTINGS_TAB) }, Modifier.weight(1f), content = PanmaoAppSingletons.credentialSettingsLabel)
            }
        }
    }

@Composable
fun LoadingState() = PanmaoAppSingletons.loadingPlaceholder()

/** A saved resource with its label, copy and remove actions. */
@Composable
fun SavedCard(item: ResourceItem, label: String, onRemove: () -> Unit, copy: (ResourceItem) -> Unit) = Card(Modifier.fillMaxWidth()) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(item.title, maxLines = 2)
        Row(verticalAlignment = Alignment.CenterVertically) {
            PanBadge(item.pan, item.panName)
            Text("  $label · ${item.size}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }
        Row {
            TextButton({ copy(item) }, content = PanmaoAppSingletons.copyLinkLabel)
            TextButton(onRemove, content = PanmaoAppSingletons.removeLabel)
        }
    }
}

@Composable
private fun FavoritesTab(vm: PanmaoViewModel, local: LocalState, copy: (String) -> Unit) = Page {
    val favorites = local.favorites
    item { Header("我的收藏", vm::clearFavorites.takeIf { favorites.isNotEmpty() }) }
    if (favorites.isEmpty()) item { Hint("还没有收藏的资源") }
    val content = FavoritesItemContent(favorites, vm) { vm.copyLink(it, local.appendCode, copy) }
    // Called directly: the compiled class lacks the erased bridge that a call through the function
    // type would need.
    items(favorites.size, FavoritesItemsKeyCall({ it.id }, favorites), FavoritesItemsContentTypeCall(FavoritesItemsNullContentType, favorites)) {
        content(this, it)
    }
}

@Composable
private fun HistoryTab(vm: PanmaoViewModel, local: LocalState) = Page {
    val history = local.history
    item { Header("浏览历史", vm::clearHistory.takeIf { history.isNotEmpty() }) }
    if (history.isEmpty()) item { Hint("还没有浏览记录") }
    items(history.size, HistoryItemsKeyCall({ it.id }, history), HistoryItemsContentTypeCall(HistoryItemsNullContentType, history)) { index ->
        val item = history[index]
        Card({ vm.openResource(item) }, Modifier.fillMaxWidth()) { remember(vm, item) { HistoryItemContent(vm, item) }() }
    }
}

@Composable
private fun SubscriptionsTab(vm: PanmaoViewModel, local: LocalState) {
    var keyword by rememberSaveable { mutableStateOf("") }
    Page {
        item { Header("我的订阅") }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(keyword, { keyword = it }, Modifier.weight(1f), placeholder = { Text("订阅关键词") }, singleLine = true)
                Spacer(Modifier.width(8.dp))
                Button({
                    vm.addSubscription(keyword)
                    if (keyword.isNotBlank()) keyword = ""
                }, content = PanmaoAppSingletons.addLabel)
            }
        }
        items(local.subscriptions) { subscription ->
            Card({
                vm.setTab(0)
                vm.search(subscription)
            }, Modifier.fillMaxWidth()) {
                Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(subscription, Modifier.weight(1f))
                    IconButton({ vm.removeSubscription(subscription) }) { Icon(Icons.Filled.Close, "取消订阅 $subscription") }
                }
            }
        }
    }
}

@Composable
private fun SettingsTab(vm: PanmaoViewModel, local: LocalState) {
    var pan by remember(local.defaultPan) { mutableStateOf(local.defaultPan) }
    var append by remember(local.appendCode) { mutableStateOf(local.appendCode) }
    var filterDead by remember(local.filterDead) { mutableStateOf(local.filterDead) }
    Page {
        item {
            Header("设置")
            SwitchRow("深色模式", local.themeDark, vm::setTheme)
            Hint("默认网盘")
            Chips(pans.drop(1), pan) { pan = it }
            SwitchRow("复制链接时附带提取码", append) { append = it }
            SwitchRow("过滤失效链接", filterDead) { filterDead = it }
            Button({ vm.saveSettings(pan, append, filterDead) }, content = PanmaoAppSingletons.savePreferencesLabel)
        }
        item(content = PanmaoAppSingletons.credentialsHeader)
        items(credentials) { (key, label) ->
            val stored = when (key) {
                "quark" -> local.quarkCookie
                "uc" -> local.ucCookie
                else -> local.baiduBduss
            }
            var value by remember(stored) { mutableStateOf(stored) }
            OutlinedTextField(value, { value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button({ vm.saveCredential(key, value) }, content = PanmaoAppSingletons.saveCredentialLabel)
                OutlinedButton({ vm.clearCredential(key) }, content = PanmaoAppSingletons.clearCredentialLabel)
            }
        }
        item {
            Row {
                TextButton({ vm.showSubmit(true) }) { Text("提交资源") }
                TextButton({ vm.showAbout(true) }) { Text("关于盘猫") }
            }
        }
    }
}

private fun plain(html: String) = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim()

/** The announcement's look: a preset for its style, overridden by its custom_style JSON. */
private fun annStyle(notice: AnnounceInfo): AnnStyle {
    val preset = when (notice.style) {
        "success" -> Success
        "warning" -> Warning
        "danger" -> HotRed
        else -> null
    }
    val custom = runCatching { JSONObject(notice.customStyle) }.getOrNull() ?: return AnnStyle(theme = preset)
    return AnnStyle(
        button = custom.optString("button").ifBlank { "我知道了" },
        hideClose = custom.optBoolean("hide_close"),
        theme = runCatching { Color(android.graphics.Color.parseColor(custom.getString("theme"))) }.getOrDefault(preset),
        image = custom.optString("image"),
    )
}

@Composable
private fun Dialogs(vm: PanmaoViewModel, ui: PanmaoUiState, open: (String) -> Unit, share: (String, String) -> Unit) {
    val context = LocalContext.current
    if (ui.showAbout) AlertDialog(
        onDismissRequest = { vm.showAbout(false) },
        title = { Text(stringResource(R.string.app_name)) },
        text = {
            val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            Text("版本 $version\n聚合搜索网盘分享链接，跳转前校验链接是否有效。")
        },
        confirmButton = { TextButton({ vm.showAbout(false) }, content = PanmaoAppSingletons.aboutConfirmLabel) },
        dismissButton = { TextButton({ share("盘猫 · 网盘资源搜索", "$apiBaseUrl/app") }) { Text("分享") } },
    )
    if (ui.showSubmit) {
        var link by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { vm.showSubmit(false) },
            title = { Text("提交资源") },
            text = {
                Column {
                    OutlinedTextField(link, { link = it }, placeholder = { Text("网盘分享链接") }, singleLine = true)
                    PanmaoAppSingletons.submitNotice()
                }
            },
            confirmButton = { Button({ vm.showSubmit(false) }, content = PanmaoAppSingletons.submitLabel) },
        )
    }
    val update = ui.appUpdate
    val notice = ui.announcementQueue.firstOrNull()
    if (update != null) {
        val forced = update.updateType == "force"
        AlertDialog(
            onDismissRequest = { if (!forced) vm.dismissUpdate() },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(update.title.ifBlank { "发现新版本" }, Modifier.weight(1f, fill = false))
                    if (forced) Surface(Modifier.padding(start = 6.dp), color = HotRed, shape = RoundedCornerShape(PanmaoDimens.radiusSm), content = PanmaoAppSingletons.forcedUpdateBadge)
                }
            },
            text = { Text("版本 ${update.versionName}\n${plain(update.notesHtml)}") },
            confirmButton = { Button({ open(update.downloadUrl) }) { Text("立即更新") } },
            dismissButton = if (forced) PanmaoAppSingletons.noButton else {
                { TextButton(vm::dismissUpdate, content = PanmaoAppSingletons.laterLabel) }
            },
        )
    } else if (notice != null) {
        val style = annStyle(notice)
        AlertDialog(
            onDismissRequest = { if (!style.hideClose) vm.dismissAnnouncement(notice.id) },
            title = { Text(notice.title, color = style.theme ?: Color.Unspecified) },
            text = { Text(plain(notice.contentHtml)) },
            confirmButton = {
                Button(
                    { vm.dismissAnnouncement(notice.id) },
                    colors = style.theme?.let { ButtonDefaults.buttonColors(containerColor = it) } ?: ButtonDefaults.buttonColors(),
                ) { Text(style.button) }
            },
        )
    }
}
