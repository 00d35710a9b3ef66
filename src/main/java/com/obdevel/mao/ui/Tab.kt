/*
 * Pairs a tab label with two Compose vector icons, one for off and one for on.
 */
package com.obdevel.mao.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class Tab(val label: String, val off: ImageVector, val on: ImageVector)
