/*
 * Defines fixed colors for three palettes, Blue, Cream and Crimson, each with light and dark sets
 * of primary, secondary, background and surface. The values are 0xAARRGGBB longs whose leading FF
 * makes each color fully opaque.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val BluePrimaryLight = Color(0xFF1E56B1)
val BlueSecondaryLight = Color(0xFF4A76C0)
val BlueBackgroundLight = Color(0xFFF2F6FC)
val BlueSurfaceLight = Color(0xFFFFFFFF)

/**
 * Each dark set repeats the four roles of the light set above, in the same order.
 */
val BluePrimaryDark = Color(0xFFADC6FF)
val BlueSecondaryDark = Color(0xFF3F5E97)
val BlueBackgroundDark = Color(0xFF111318)
val BlueSurfaceDark = Color(0xFF1A1C22)

val CreamPrimaryLight = Color(0xFF8B6E30)
val CreamSecondaryLight = Color(0xFF4D4639)
val CreamBackgroundLight = Color(0xFFFCF9F1)
val CreamSurfaceLight = Color(0xFFFFFFFF)

val CreamPrimaryDark = Color(0xFFEBE2CF)
val CreamSecondaryDark = Color(0xFFD2C5B1)
val CreamBackgroundDark = Color(0xFF1D1B16)
val CreamSurfaceDark = Color(0xFF2B2822)

val CrimsonPrimaryLight = Color(0xFF9C1C40)
val CrimsonSecondaryLight = Color(0xFFC24B6D)
val CrimsonBackgroundLight = Color(0xFFFFF3F5)
val CrimsonSurfaceLight = Color(0xFFFFFFFF)

val CrimsonPrimaryDark = Color(0xFFFFB2C1)
val CrimsonSecondaryDark = Color(0xFF80203B)
val CrimsonBackgroundDark = Color(0xFF201A1B)
val CrimsonSurfaceDark = Color(0xFF2D2123)
