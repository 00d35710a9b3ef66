/*
 * Defines the app palette, light and dark Material 3 color schemes and a type scale, then wraps
 * content in them. PanmaoTheme picks one scheme from the dark flag, tints the system bars to
 * match, and passes the scheme and typography to MaterialTheme. It also sets LocalContentColor so
 * content that sets no color follows onBackground.
 */
package com.obdevel.mao.ui.theme

import android.app.Activity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

/**
 * LightColors and PanmaoTheme read only some of these; the rest are plain public values.
 */
val AppBackground = Color(0xFFF8FAFC)
val AppSurface = Color.White
val AppSubtle = Color(0xFFF1F5F9)
val AppBorder = Color(0xFFE2E8F0)
val Ink = Color(0xFF0F172A)
val Muted = Color(0xFF64748B)
val Faint = Color(0xFF94A3B8)
val Success = Color(0xFF10B981)
val Warning = Color(0xFFF59E0B)
val HotRed = Color(0xFFDC2626)
val HotBg = Color(0xFFFEF2F2)
val HighlightBg = Color(0xFFFEF08A)
val HighlightInk = Color(0xFF854D0E)
val Favorite = Color(0xFFEAB308)

/**
 * Each accent color is paired by name with a pale Bg tint.
 */
val Quark = Color(0xFFE11D48)
val QuarkBg = Color(0xFFFFF1F2)
val Ali = Color(0xFF2563EB)
val AliBg = Color(0xFFEFF6FF)
val Baidu = Color(0xFF0284C7)
val BaiduBg = Color(0xFFF0F9FF)
val Uc = Color(0xFFEA580C)
val UcBg = Color(0xFFFFF7ED)
val Xunlei = Color(0xFF0D9488)
val XunleiBg = Color(0xFFF0FDF4)

/**
 * Slots not passed here, such as tertiary or error, keep lightColorScheme's Material defaults.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Ink,
    onPrimary = Color.White,
    secondary = Muted,
    surface = AppSurface,
    background = AppBackground,
    onSurface = Ink,
    onBackground = Ink,
    surfaceVariant = AppSubtle,
    onSurfaceVariant = Muted,
    outline = AppBorder,
    outlineVariant = AppBorder,
)

/**
 * No secondary is given, so dark mode keeps the Material default secondary instead of a dark form
 * of Muted.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFFE6EDF7),
    onPrimary = Ink,
    surface = Color(0xFF111A2C),
    background = Color(0xFF0B1220),
    onSurface = Color(0xFFE6EDF7),
    onBackground = Color(0xFFE6EDF7),
    surfaceVariant = Color(0xFF1B2740),
    onSurfaceVariant = Color(0xFF9FB0C8),
    outline = Color(0xFF26334F),
    outlineVariant = Color(0xFF26334F),
)

/**
 * Other Typography slots, such as bodyLarge, keep Material 3 defaults.
 */
val PanmaoTypography = Typography(
    headlineSmall = TextStyle(fontSize = 17.sp, lineHeight = 24.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif),
    titleMedium = TextStyle(fontSize = 15.sp, lineHeight = 21.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif),
    bodyMedium = TextStyle(fontSize = 13.5.sp, lineHeight = 20.sp, fontFamily = FontFamily.SansSerif),
    bodySmall = TextStyle(fontSize = 12.sp, lineHeight = 18.sp, fontFamily = FontFamily.SansSerif),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = FontFamily.SansSerif),
    labelSmall = TextStyle(fontSize = 10.5.sp, lineHeight = 14.sp, fontFamily = FontFamily.SansSerif),
)

@Composable
fun PanmaoTheme(
    dark: Boolean,
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    // System bar colors are only applied on a real device, not in the layout preview
    if (!view.isInEditMode) {
        // The cast throws if the view's context is not an Activity.
        val activity = view.context as Activity
        activity.window.statusBarColor = if (dark) DarkColors.background.toArgb() else AppBackground.toArgb()
        // The navigation bar matches the surface color instead.
        activity.window.navigationBarColor = if (dark) DarkColors.surface.toArgb() else AppSurface.toArgb()
        // Turning light appearance off in dark mode gives light icons over the dark background.
        WindowCompat.getInsetsController(activity.window, view).isAppearanceLightStatusBars = !dark
    }
    val colors = if (dark) DarkColors else LightColors
    MaterialTheme(
        colorScheme = colors,
        typography = PanmaoTypography,
    ) {
        // Material 3 MaterialTheme leaves LocalContentColor at its default black, so this keeps
        // text outside a Surface readable in dark mode.
        CompositionLocalProvider(
            LocalContentColor provides colors.onBackground,
        ) {
            content()
        }
    }
}
