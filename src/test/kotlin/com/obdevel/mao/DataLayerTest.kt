/*
 * Tests the data layer without any UI: PanmaoStore persistence and encryption,
 * PanmaoRepository.resolve with ResolvePolicy.target, and the view model's announcement and
 * version checks through AppServiceClient, all against StandInServer on loopback. The rule gives
 * each test a new server and an empty DataStore, so every test starts from the store's defaults
 * and the catalogue's version codes.
 */
package com.obdevel.mao

import androidx.datastore.preferences.core.stringPreferencesKey
import com.obdevel.mao.data.api.AppServiceClient
import com.obdevel.mao.data.api.PanmaoApi
import com.obdevel.mao.data.local.PanmaoStore
import com.obdevel.mao.data.local.panmaoDataStore
import com.obdevel.mao.data.repository.PanmaoRepository
import com.obdevel.mao.data.repository.ResolvePolicy
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel
import com.obdevel.mao.ui.viewmodel.runCheckAppUpdates
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule
    val standIn = StandInRule()

    private val repository = PanmaoRepository(PanmaoApi())

    @Test
    fun storeKeepsSettingsAndEncryptsCredentials() = runBlocking {
        val store = PanmaoStore(standIn.context)
        // The cleared store reads back these two defaults, so the empty list written below must be
        // kept as empty rather than falling back to them.
        assertEquals(listOf("Python", "黑神话"), store.state.first().subscriptions)
        store.setCredential("quark", "kps=secret")
        store.setSubscriptions(emptyList())
        store.setTheme(true)
        // Reads the preference straight from DataStore, bypassing PanmaoStore, to show the cookie
        // is not kept as plain text. A second PanmaoStore then decrypts it back.
        val raw = standIn.context.panmaoDataStore.data.first()[stringPreferencesKey("quark_cookie")]!!
        assertFalse(raw.contains("secret"))
        val state = PanmaoStore(standIn.context).state.first()
        assertEquals("kps=secret", state.quarkCookie)
        assertEquals(emptyList<String>(), state.subscriptions)
        assertEquals(true, state.themeDark)
        store.setCredential("quark", "")
        assertEquals("", store.state.first().quarkCookie)
    }

    @Test
    fun resolveAnswersEachStatusOfTheStandIn() = runBlocking {
        assertEquals("success", repository.resolve("https://pan.example/s/py-video", "t").status)
        // The server answers a dead link with status dead, and target then gives null, so there is
        // no link to open.
        assertEquals(null, ResolvePolicy.target("https://pan.example/s/py-dead", repository.resolve("https://pan.example/s/py-dead", "t")))
        val moved = repository.resolve("https://pan.example/s/py-books", "t")
        // A moved link resolves to success with the item's new_url and new_code, and target
        // prefers new_url over the URL that was asked about.
        assertEquals("https://pan.example/s/py-books-v2", ResolvePolicy.target("https://pan.example/s/py-books", moved))
        assertEquals("cd34", moved.newCode)
        assertEquals("off", repository.resolve("https://pan.example/s/unknown", "t").status)
    }

    @Test
    fun resolvePollsAPendingTaskUntilItCompletes() = runBlocking {
        // The first answer is pending with a task id. The repository polls until the item's polls
        // count is used up, then gets success with new_url.
        val result = repository.resolve("https://pan.example/s/py-code", "t")
        assertEquals("success", result.status)
        assertEquals("https://pan.example/s/py-code-live", result.newUrl)
    }

    @Test
    fun resolveFallsBackWhenPollingFailsAndIsOffWhenTheServiceIsDown() = runBlocking {
        // The stand-in stops between the first answer (pending) and the first poll, a second later.
        val polling = async { repository.resolve("https://pan.example/s/py-code", "t") }
        delay(300)
        standIn.server.stop()
        // Once the server is gone the poll fails, and the repository reports fallback instead of
        // throwing.
        assertEquals("fallback", polling.await().status)
        // A request that fails outright gives off, and target then returns the original URL.
        val result = repository.resolve("https://pan.example/s/py-video", "t")
        assertEquals("off", result.status)
        assertEquals("https://pan.example/s/py-video", ResolvePolicy.target("https://pan.example/s/py-video", result))
    }

    @Test
    fun announcementPoliciesFollowDismissals() = runBlocking {
        val store = PanmaoStore(standIn.context)
        val vm = PanmaoViewModel(repository, store)
        val client = AppServiceClient(standIn.context)
        // Version 1 is not below the catalogue's version code, so no update is set, and all three
        // announcements are queued.
        vm.runCheckAppUpdates(client, 1)
        assertEquals(listOf(1, 2, 3), vm.ui.value.announcementQueue.map { it.id })
        assertEquals(null, vm.ui.value.appUpdate)
        listOf(1, 2, 3).forEach { vm.dismissAnnouncement(it) }
        waitFor { vm.ui.value.announcementQueue.isEmpty() }
        vm.runCheckAppUpdates(client, 1)
        // After dismissal only 3 comes back, while 1 and 2 stay hidden.
        assertEquals(listOf(3), vm.ui.value.announcementQueue.map { it.id })
        // Recording 2's dismissal under an old date makes it show again, so whether 2 stays hidden
        // depends on when it was dismissed.
        store.rememberAnnouncementDismissed(2, "2000-01-01")
        vm.runCheckAppUpdates(client, 1)
        assertEquals(listOf(2, 3), vm.ui.value.announcementQueue.map { it.id })
    }

    @Test
    fun versionCheckReportsNewerAndForcedUpdates() = runBlocking {
        val client = AppServiceClient(standIn.context)
        assertEquals(1, AppServiceClient.currentVersionCode(standIn.context))
        assertFalse(client.checkUpdate(1)!!.hasUpdate)
        standIn.server.latestVersionCode = 3
        standIn.server.minVersionCode = 2
        // Worked case: 1 < latest 3 gives hasUpdate, and 1 < min 2 gives force. For version 2, 2 <
        // 2 is false, so the type is normal.
        val update = client.checkUpdate(1)!!
        assertEquals(true, update.hasUpdate)
        assertEquals("force", update.updateType)
        assertNotEquals("force", client.checkUpdate(2)!!.updateType)
    }
}
