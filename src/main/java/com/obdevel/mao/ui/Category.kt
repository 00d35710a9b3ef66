/*
 * Pairs a display name with a Compose vector icon.
 */
package com.obdevel.mao.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class Category(val name: String, val icon: ImageVector)
