/*
 * Holds display settings for a Compose element: button text, a close-hiding flag, an optional
 * theme colour and an image string.
 */
package com.obdevel.mao.ui

import androidx.compose.ui.graphics.Color

data class AnnStyle(
    val button: String = "我知道了",
    val hideClose: Boolean = false,
    val theme: Color? = null,
    val image: String = "",
)
