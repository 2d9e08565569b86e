/*
 * Picks one of six Material 3 color schemes from a color-theme name and a dark-mode flag, and a
 * typography from a font name via getFontFamily and createTypography in Type.kt. It then wraps the
 * given content in MaterialTheme with both. Each scheme sets only primary, secondary, background
 * and surface plus their on-colors, so every other role keeps the lightColorScheme or
 * darkColorScheme default. The schemes are built once when the file loads and are shared by every
 * call. The typography is rebuilt on each composition of the theme function.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * In the light schemes, primary and secondary carry white on-colors, while background and surface
 * share one dark text color per scheme.
 */
private val BlueLightScheme = lightColorScheme(
    primary = BluePrimaryLight,
    onPrimary = Color.White,
    secondary = BlueSecondaryLight,
    onSecondary = Color.White,
    background = BlueBackgroundLight,
    onBackground = Color(0xFF1A1C22),
    surface = BlueSurfaceLight,
    onSurface = Color(0xFF1A1C22)
)

private val CreamLightScheme = lightColorScheme(
    primary = CreamPrimaryLight,
    onPrimary = Color.White,
    secondary = CreamSecondaryLight,
    onSecondary = Color.White,
    background = CreamBackgroundLight,
    onBackground = Color(0xFF1D1B16),
    surface = CreamSurfaceLight,
    onSurface = Color(0xFF1D1B16)
)

private val CrimsonLightScheme = lightColorScheme(
    primary = CrimsonPrimaryLight,
    onPrimary = Color.White,
    secondary = CrimsonSecondaryLight,
    onSecondary = Color.White,
    background = CrimsonBackgroundLight,
    onBackground = Color(0xFF2D2123),
    surface = CrimsonSurfaceLight,
    onSurface = Color(0xFF2D2123)
)

/**
 * In the dark schemes, onPrimary is a dark tone rather than white. Blue and Crimson keep a white
 * onSecondary, but Cream uses its dark tone for both onPrimary and onSecondary.
 */
private val BlueDarkScheme = darkColorScheme(
    primary = BluePrimaryDark,
    onPrimary = Color(0xFF002F66),
    secondary = BlueSecondaryDark,
    onSecondary = Color.White,
    background = BlueBackgroundDark,
    onBackground = Color(0xFFE2E2E9),
    surface = BlueSurfaceDark,
    onSurface = Color(0xFFE2E2E9)
)

private val CreamDarkScheme = darkColorScheme(
    primary = CreamPrimaryDark,
    onPrimary = Color(0xFF1D1B16),
    secondary = CreamSecondaryDark,
    onSecondary = Color(0xFF1D1B16),
    background = CreamBackgroundDark,
    onBackground = Color(0xFFEBE2CF),
    surface = CreamSurfaceDark,
    onSurface = Color(0xFFEBE2CF)
)

private val CrimsonDarkScheme = darkColorScheme(
    primary = CrimsonPrimaryDark,
    onPrimary = Color(0xFF5F0022),
    secondary = CrimsonSecondaryDark,
    onSecondary = Color.White,
    background = CrimsonBackgroundDark,
    onBackground = Color(0xFFECE0E1),
    surface = CrimsonSurfaceDark,
    onSurface = Color(0xFFECE0E1)
)

@Composable
fun VekalatPlannerTheme(
    darkTheme: Boolean = false,
    colorThemeName: String = "آبی",
    fontName: String = "وزیر متن",
    content: @Composable () -> Unit
) {
    // Names are compared by exact equality. Any string other than the two listed, including the
    // default argument, falls to the Blue schemes. For example, darkTheme true with an unmatched
    // name yields BlueDarkScheme.
    val colorScheme = when (colorThemeName) {
        "کرم" -> if (darkTheme) CreamDarkScheme else CreamLightScheme
        "زرشکی" -> if (darkTheme) CrimsonDarkScheme else CrimsonLightScheme
        else -> if (darkTheme) BlueDarkScheme else BlueLightScheme
    }

    // The font name is resolved in Type.kt. A new Typography is then built from that family on
    // every composition, since nothing here caches it.
    val fontFamily = getFontFamily(fontName)
    val dynamicTypography = createTypography(fontFamily)

    MaterialTheme(
        colorScheme = colorScheme,
        typography = dynamicTypography,
        content = content
    )
}
