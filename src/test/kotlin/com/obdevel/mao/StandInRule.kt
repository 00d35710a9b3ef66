/*
 * Gives each test a fresh local server and an empty app store, plus a polling wait for code that
 * runs without a compose rule.
 */
package com.obdevel.mao

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import backend.StandInServer
import com.obdevel.mao.data.api.apiBaseUrl
import com.obdevel.mao.data.local.panmaoDataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in for one test, points the app at it and empties the app's store. */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Port 0 takes any free port, and setting apiBaseUrl sends the app's API calls to this server.
     * Clearing the store makes each test start from the store's defaults.
     */
    override fun before() {
        server = StandInServer.start(0)
        apiBaseUrl = server.baseUrl()
        runBlocking { context.panmaoDataStore.edit { it.clear() } }
    }

    override fun after() = server.stop()
}

/** Runs the main looper until the condition holds (background work posts back to it). */
fun waitFor(condition: () -> Boolean) {
    // Checks every 10 ms with the main looper idled between checks, and throws
    // IllegalStateException via check after 5 s.
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
