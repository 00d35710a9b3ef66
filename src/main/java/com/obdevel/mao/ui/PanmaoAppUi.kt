package com.obdevel.mao.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.obdevel.mao.data.model.LocalState
import com.obdevel.mao.ui.theme.PanmaoTheme
import com.obdevel.mao.ui.viewmodel.PanmaoViewModel
import kotlinx.coroutines.flow.onEach

private val tabs = listOf(
    Tab("搜索", Icons.Outlined.Search, Icons.Filled.Search),
    Tab("收藏", Icons.Outlined.StarOutline, Icons.Filled.Star),
    Tab("历史", Icons.Outlined.History, Icons.Filled.History),
    Tab("订阅", Icons.Outlined.Notifications, Icons.Filled.Notifications),
    Tab("我的", Icons.Outlined.Person, Icons.Filled.Person),
)

/**
 * The app's root: the stored state is collected (every value also goes to the view model's
 * cache), the theme follows the stored dark flag, and a bottom bar switches the tabs.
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
            }
        }
    }
}
