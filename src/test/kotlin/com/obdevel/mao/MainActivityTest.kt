/*
 * Drives MainActivity under Robolectric through its screens as a user would, against
 * StandInServer. It checks what shows on screen and what lands in the DataStore, the clipboard,
 * started intents and toasts. Each step finds nodes by text, content description or semantics,
 * then waits with the main looper idled until the expected state appears. The catalogue fixes the
 * outcomes: a Python search finds five items spread over pans and file types, including moved and
 * dead links.
 */
package com.obdevel.mao

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelProvider
import com.obdevel.mao.data.local.PanmaoStore
import com.obdevel.mao.data.local.panmaoDataStore
import com.obdevel.mao.data.model.LocalState
import com.obdevel.mao.ui.theme.HighlightBg
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel
import com.obdevel.mao.ui.viewmodel.SearchState
import com.umeng.analytics.MobclickAgent
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The jobs as a user runs them: MainActivity under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order 0 runs first, so the server is up, apiBaseUrl points at it and the store is empty
     * before the activity launches. The server stops only after the activity is torn down.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up on each use from the activity's ViewModelProvider, which hands back the activity's
     * single PanmaoViewModel.
     */
    private val vm get() = ViewModelProvider(compose.activity)[PanmaoViewModel::class.java]
    /**
     * Matches by substring, so a title is also counted inside longer labels.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
    /** Waits with the main looper running: the view model's coroutines and DataStore's edits resume on it. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(5000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }
    private fun waitShown(text: String) = until { count(text) > 0 }
    private fun waitGone(text: String) = until { count(text) == 0 }
    /**
     * Waits for an exact text match. If the text appears on several nodes, it clicks the first
     * one.
     */
    private fun tap(text: String) {
        until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(text)[0].performClick()
    }
    private fun tapIcon(description: String) = compose.onAllNodes(hasContentDescription(description))[0].performClick()
    /**
     * Replaces the whole text of the field-th editable node, in the order the semantics tree lists
     * them.
     */
    private fun type(text: String, field: Int = 0) = compose.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)
    private fun search(query: String) {
        type(query)
        tap("聚合检索")
        // Returns once the search has a result or an error, so the next step sees the finished
        // state.
        until { vm.ui.value.search !is SearchState.Searching }
    }
    /**
     * Reads the DataStore through a fresh PanmaoStore, independent of what the view model holds.
     */
    private fun stored(): LocalState = runBlocking { PanmaoStore(standIn.context).state.first() }
    private fun waitStored(check: (LocalState) -> Boolean) = until { check(stored()) }
    private fun waitToast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }
    private fun clipboard() = (compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
    /**
     * Runs what the main looper has scheduled for the next 3 s, which lets the activity's startup
     * update and announcement check happen.
     */
    private fun startupCheck() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun startsWithTabsAndSwitchesThem() {
        listOf("搜索", "收藏", "历史", "订阅", "我的").forEach { waitShown(it) }
        tap("订阅")
        waitShown("我的订阅")
        tap("我的")
        waitShown("深色模式")
    }

    @Test
    fun searchShowsMatchesToastsABlankQueryAndReportsBuckets() {
        // Analytics events recorded earlier are skipped, so only this search's events can match.
        val before = MobclickAgent.events().size
        tap("聚合检索")
        waitToast("请输入搜索关键词")
        // The view model drops the toast once it is shown, so the state holds none.
        assertEquals(null, vm.ui.value.toast)
        search("python")
        waitShown("Python 从入门到精通 全套视频")
        waitShown("共 5 条")
        val done = MobclickAgent.events().drop(before).first { it.id == "search_done" }
        // Five results fall into the count bucket 1-10, and a local search takes well under 200
        // ms, giving <200.
        assertEquals("1-10", done.attributes["count"])
        assertEquals("<200", done.attributes["ms"])
    }

    @Test
    fun filtersAndPagesNarrowTheResults() {
        search("Python")
        // The first page leaves this match out; it appears on page 2.
        assertEquals(0, count("Python 面试题精选"))
        tap("下一页")
        waitShown("Python 面试题精选")
        waitShown("第 2 页")
        tap("上一页")
        waitShown("Python 从入门到精通")
        // The server collects pan and file-type choices from all keyword matches before filtering,
        // so the 百度, 全部 and video chips stay on screen while a filter is applied.
        tap("百度")
        waitGone("Python 从入门到精通")
        waitShown("Python 编程电子书合集")
        tap("全部")
        waitShown("共 5 条")
        tap("video")
        waitShown("共 2 条")
    }

    @Test
    fun emptyResultOffersResetAndFailureOffersRetry() {
        search("不存在的资源")
        tap("重置搜索条件")
        waitShown("分类")
        // From here on every request fails, so retrying shows the same error again.
        standIn.server.stop()
        type("Python")
        tap("聚合检索")
        waitShown("搜索服务暂时不可用")
        tap("重试")
        waitShown("搜索服务暂时不可用")
    }

    @Test
    fun discoverKeepsRecentSearchesAndStartsSearches() {
        search("悟空")
        search("不存在")
        // Resetting from an empty result shows the discover view, which lists recent searches.
        tap("重置搜索条件")
        waitShown("最近搜索")
        tap("悟空")
        waitShown("黑神话 悟空 高清壁纸")
        search("不存在")
        tap("重置搜索条件")
        tap("清空")
        waitGone("最近搜索")
        tap("Python")
        waitShown("共 5 条")
    }

    @Test
    fun highlightMarksTheKeywordInTitles() {
        search("编程")
        // On the result screen the first toggle is the highlight switch, and the result checkboxes
        // follow it.
        compose.onAllNodes(isToggleable())[0].performClick()
        until {
            compose.onAllNodesWithText("Python 编程电子书合集").fetchSemanticsNodes().first()
                .config.getOrNull(SemanticsProperties.Text)!!.first().spanStyles.any { it.item.background == HighlightBg }
        }
    }

    @Test
    fun selectedResultsAreFavouritedAndCopiedTogether() {
        search("Python")
        // Toggles 1 and 2 select the first two results, r1 and r2, whose links are copied one per
        // line.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onAllNodes(isToggleable())[2].performClick()
        tap("复制链接")
        assertEquals("https://pan.example/s/py-video\nhttps://pan.example/s/py-books", clipboard())
        tap("批量收藏")
        waitToast("已收藏 2 项资源")
        waitStored { it.favorites.map { item -> item.id } == listOf("r1", "r2") }
    }

    @Test
    fun detailOpensTheResolvedLinkAndRecordsHistory() {
        search("Python")
        // This item's link is moved, so the jump below opens its new_url. Opening the detail also
        // records it in history.
        tap("Python 编程电子书合集")
        waitShown("提取码：ab12")
        waitStored { it.history.map { item -> item.id } == listOf("r2") }
        tap("安全跳转 · 校验后直达网盘")
        until { vm.ui.value.detail == null }
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://pan.example/s/py-books-v2", intent.dataString)
        // A dead link is refused: a message is shown and no activity is started.
        tap("Python 爬虫课程（已失效）")
        tap("安全跳转 · 校验后直达网盘")
        waitShown("该资源已失效，未执行跳转")
        assertEquals(null, shadowOf(compose.activity).nextStartedActivity)
        tapIcon("关闭")
        waitGone("资源详情")
    }

    @Test
    fun copyLinkAppendsTheCodeUnlessTurnedOff() {
        search("Python")
        tap("Python 编程电子书合集")
        tap("复制链接")
        waitToast("链接已复制")
        assertEquals("https://pan.example/s/py-books\n提取码：ab12", clipboard())
        // The setting is changed through a separate store. The copy is repeated only after the
        // view model's snapshot reads appendCode as false.
        runBlocking { PanmaoStore(standIn.context).setAppendCode(false) }
        until { runBlocking { vm.localSnapshot() }.appendCode.not() }
        tap("复制链接")
        assertEquals("https://pan.example/s/py-books", clipboard())
    }

    @Test
    fun favouriteTogglesInTheDetailAndTheTabRemovesIt() {
        search("Python")
        tap("Python 从入门到精通 全套视频")
        // Once the item is saved, the detail's favourite icon changes its description to 取消收藏.
        tapIcon("收藏")
        waitToast("已收藏")
        until { compose.onAllNodes(hasContentDescription("取消收藏")).fetchSemanticsNodes().isNotEmpty() }
        tap("转存配置")
        waitShown("夸克 Cookie")
        tap("收藏")
        waitShown("已收藏 · 12.4 GB")
        tap("移除")
        waitShown("还没有收藏的资源")
        assertTrue(stored().favorites.isEmpty())
    }

    @Test
    fun historyListsOpenedItemsAndDeletesThem() {
        search("Python")
        tap("Python 从入门到精通 全套视频")
        tapIcon("关闭")
        tap("Python 编程电子书合集")
        tapIcon("关闭")
        tap("历史")
        // The 百度 item was opened last and is listed first, so the first delete icon removes it.
        waitShown("百度网盘 · 5天前")
        tapIcon("删除")
        waitGone("百度网盘 · 5天前")
        tap("清空")
        waitShown("还没有浏览记录")
        waitStored { it.history.isEmpty() }
    }

    @Test
    fun subscriptionsAreAddedRefusedRemovedAndSearched() {
        tap("订阅")
        tap("添加")
        // A blank keyword is refused with a toast.
        waitToast("请输入订阅关键词")
        type("纪录片")
        tap("添加")
        waitShown("纪录片")
        waitStored { "纪录片" in it.subscriptions }
        tapIcon("取消订阅 Python")
        waitStored { "Python" !in it.subscriptions }
        tap("纪录片")
        waitShown("纪录片 地球脉动 第三季")
    }

    @Test
    fun settingsSaveAndTheDarkThemeAppliesAtOnce() {
        tap("我的")
        // On the 我的 tab the first toggle is the dark theme, and the status bar colour changes as
        // soon as it is stored.
        compose.onAllNodes(isToggleable())[0].performClick()
        waitStored { it.themeDark }
        until { compose.activity.window.statusBarColor == 0xFF0B1220.toInt() }
        tap("百度")
        // Flips appendCode from its default of on to off.
        compose.onAllNodes(isToggleable())[1].performClick()
        tap("保存偏好")
        waitToast("偏好设置已保存")
        waitStored { it.defaultPan == "baidu" && !it.appendCode && it.filterDead }
    }

    @Test
    fun credentialsAreStoredEncryptedAndCleared() {
        tap("我的")
        // Scrolls the credential fields into view. The first text field is then the quark cookie,
        // as the stored value confirms.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("百度 BDUSS"))
        type("kps=abc", 0)
        tap("保存配置")
        waitToast("凭证已保存，仅保存在本机")
        waitStored { it.quarkCookie == "kps=abc" }
        val raw = runBlocking { standIn.context.panmaoDataStore.data.first()[stringPreferencesKey("quark_cookie")] }
        assertFalse(raw!!.contains("abc"))
        tap("清除")
        waitStored { it.quarkCookie.isEmpty() }
    }

    // The suite's w411dp-h891dp freezes a dialog that holds a text field (robolectric#8460).
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun aboutSharesTheAppAndSubmitCloses() {
        tap("我的")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("关于盘猫"))
        tap("关于盘猫")
        waitShown("版本 1.0")
        tap("分享")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(compose.activity).nextStartedActivity.action)
        tap("知道了")
        waitGone("版本 1.0")
        tap("提交资源")
        waitShown("请确保链接公开有效")
        tap("提交审核")
        waitGone("请确保链接公开有效")
    }

    @Test
    fun startupCheckShowsAnUpdateThatOnlyAForcedOneKeeps() {
        // Latest 2 is above the app's version 1, but the minimum is not, so a normal update
        // appears with a later option.
        standIn.server.latestVersionCode = 2
        startupCheck()
        waitShown("稍后再说")
        tap("立即更新")
        assertEquals("https://pan.example/app/panmao-1.1.0.apk", shadowOf(compose.activity).nextStartedActivity.dataString)
        tap("稍后再说")
        waitGone("立即更新")
        // Version 1 is now below minimum 2, so the update is forced and no later option is
        // offered.
        standIn.server.minVersionCode = 2
        vm.checkAppUpdates()
        waitShown("必须更新")
        assertEquals(0, count("稍后再说"))
    }

    @Test
    fun announcementsQueueAndDismissalsAreRemembered() {
        startupCheck()
        // The three announcements show one after another, each closed by its own button.
        waitShown("欢迎使用")
        tap("我知道了")
        waitShown("今日推荐")
        tap("去看看")
        waitShown("使用提示")
        tap("我知道了")
        waitGone("使用提示")
        waitStored { it.dismissedAnnouncements.keys == setOf(1, 2, 3) }
        // Rechecking brings back only the third announcement, the one that returns after dismissal
        // in the data-layer test.
        vm.checkAppUpdates()
        waitShown("使用提示")
        assertEquals(0, count("欢迎使用") + count("今日推荐"))
    }
}
