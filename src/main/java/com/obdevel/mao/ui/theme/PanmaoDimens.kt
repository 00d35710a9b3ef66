/*
 * Shared dp sizes for the page, corner radii, bars, search field and action buttons.
 */
package com.obdevel.mao.ui.theme

import androidx.compose.ui.unit.dp

object PanmaoDimens {
    val page = 12.dp
    val radiusSm = 6.dp
    val radiusMd = 8.dp
    val radiusLg = 12.dp
    val radiusXl = 16.dp
    val topBar = 50.dp
    val bottomBar = 60.dp
    val searchField = 50.dp
    val actionButton = 38.dp
}
