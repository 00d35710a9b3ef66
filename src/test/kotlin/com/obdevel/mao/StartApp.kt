/*
 * Launches MainActivity against the local server, optionally opens a tab or runs a search given as
 * system properties, then writes a PNG of the window. Native graphics mode makes the window draw
 * real pixels for the copy.
 */
package com.obdevel.mao

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel
import com.obdevel.mao.ui.viewmodel.SearchState
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, outside the default test run: MainActivity under Robolectric
 * against the backend stand-in, saved as target/screenshots/MainActivity.png.
 * -Dquery=… searches first, -Dtab=N opens a tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val vm = ViewModelProvider(compose.activity)[PanmaoViewModel::class.java]
        // Both calls run on the UI thread. A tab that is not a number makes toInt throw.
        System.getProperty("tab")?.let { compose.runOnUiThread { vm.setTab(it.toInt()) } }
        System.getProperty("query")?.let { compose.runOnUiThread { vm.search(it) } }
        // Waits for any search to finish before capturing.
        waitFor { vm.ui.value.search !is SearchState.Searching }
        compose.waitForIdle()
        val decor = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // PixelCopy reports back through a handler on the main looper, so the looper is idled
        // before the bitmap is saved.
        PixelCopy.request(compose.activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        // The path is relative to the working directory, and mkdirs creates target/screenshots
        // when it is missing.
        val out = File("target/screenshots/MainActivity.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}
