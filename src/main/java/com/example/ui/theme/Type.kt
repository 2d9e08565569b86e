/*
 * Declares three two-weight font families from bundled resources, selects one by display name, and
 * builds a Material 3 Typography whose eight set styles all use that family. VekalatPlannerTheme
 * calls getFontFamily and then createTypography. The top-level Typography value is the same build,
 * fixed to Vazirmatn. Text styles not set in createTypography keep Material's defaults, so they do
 * not use the chosen family.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontLoadingStrategy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.R

/**
 * Each family registers only a Normal and a Bold face, so any other requested weight is matched to
 * the nearer of these two. With OptionalLocal loading, a face that fails to load gives way to
 * fallback fonts instead of raising an error.
 */
val VazirMatnFontFamily = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal, loadingStrategy = FontLoadingStrategy.OptionalLocal),
    Font(R.font.vazirmatn_bold, FontWeight.Bold, loadingStrategy = FontLoadingStrategy.OptionalLocal)
)

/**
 * This family is backed by the amiri resources and the next one by the rubik resources. The
 * display name matched in getFontFamily, not the resource name, decides which one is used.
 */
val IranFontFamily = FontFamily(
    Font(R.font.amiri_regular, FontWeight.Normal, loadingStrategy = FontLoadingStrategy.OptionalLocal),
    Font(R.font.amiri_bold, FontWeight.Bold, loadingStrategy = FontLoadingStrategy.OptionalLocal)
)

val IranSansFontFamily = FontFamily(
    Font(R.font.rubik_regular, FontWeight.Normal, loadingStrategy = FontLoadingStrategy.OptionalLocal),
    Font(R.font.rubik_bold, FontWeight.Bold, loadingStrategy = FontLoadingStrategy.OptionalLocal)
)

fun getFontFamily(fontName: String): FontFamily {
    // A name with extra whitespace or a different spelling does not match any case.
    return when (fontName) {
        "ایران" -> IranFontFamily
        "ایران سنس" -> IranSansFontFamily
        "وزیر متن" -> VazirMatnFontFamily
        // Unknown names fall back to Vazirmatn
        else -> VazirMatnFontFamily
    }
}

/**
 * Display, title and labelLarge styles are Bold, while body and labelSmall are Normal. Line
 * heights run from 1.25 to 1.5 times the font size: displayLarge is 32 sp over 40 sp and bodyLarge
 * is 16 sp over 24 sp.
 */
fun createTypography(fontFamily: FontFamily) = Typography(
    displayLarge = TextStyle(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 32.sp,
        lineHeight = 40.sp
    ),
    displayMedium = TextStyle(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        lineHeight = 36.sp
    ),
    titleLarge = TextStyle(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        lineHeight = 28.sp
    ),
    titleMedium = TextStyle(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        lineHeight = 24.sp
    ),
    bodyLarge = TextStyle(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp
    ),
    labelLarge = TextStyle(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        lineHeight = 20.sp
    ),
    labelSmall = TextStyle(
        fontFamily = fontFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 11.sp,
        lineHeight = 16.sp
    )
)

/**
 * Built once at load time. VekalatPlannerTheme builds its own typography and does not read this
 * value.
 */
val Typography = createTypography(VazirMatnFontFamily)
