/*
 * Hosts the Compose UI, building the view model from a repository over the API plus a local store,
 * then passing platform actions into the UI as callbacks. onCreate attaches an app service client
 * with the installed version code and schedules a startup check before setting content. Copying
 * goes to the clipboard, while link and share failures are reported through the view model's toast
 * instead of crashing.
 */
package com.obdevel.mao

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.obdevel.mao.data.api.AppServiceClient
import com.obdevel.mao.data.api.PanmaoApi
import com.obdevel.mao.data.local.PanmaoStore
import com.obdevel.mao.data.repository.PanmaoRepository
import com.obdevel.mao.ui.PanmaoApp
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel

class MainActivity : ComponentActivity() {
    /**
     * Created on first access, which here happens when the view model factory below runs.
     */
    private val store by lazy { PanmaoStore(applicationContext) }
    /**
     * The factory runs only when no view model is held yet, so after a configuration change the
     * existing instance is reused.
     */
    private val viewModel: PanmaoViewModel by viewModels {
        PanmaoViewModel.Factory(PanmaoRepository(PanmaoApi()), store)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, including recreation, so the view model receives a fresh client
        // each time.
        viewModel.attachAppService(
            AppServiceClient(this),
            AppServiceClient.currentVersionCode(this)
        )
        viewModel.scheduleStartupCheck()
        setContent {
            PanmaoApp(
                viewModel,
                ::copyText,
                ::openUrl,
                ::shareApp
            )
        }
    }

    private fun copyText(value: String) {
        val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("盘猫资源", value))
    }

    private fun shareApp(title: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, "$title\n$url")
        }
        // startActivity throws when no app can handle the intent; runCatching turns that into a
        // toast.
        runCatching {
            startActivity(Intent.createChooser(intent, "分享盘猫"))
        }.onFailure {
            viewModel.toast("无法发起分享")
        }
    }

    private fun openUrl(value: String) {
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value)))
        }.onFailure {
            viewModel.toast("无法打开该链接")
        }
    }
}
