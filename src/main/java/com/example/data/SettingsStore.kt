/*
 * Keeps three display preferences (font, colour scheme and dark mode) in a private
 * SharedPreferences file and mirrors each one in a StateFlow, so observers see changes at once.
 * Each flow is seeded from storage when the store is built, and falls back to the companion
 * defaults. Every setter writes with apply(), which saves in the background, and then updates its
 * flow.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SettingsStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("vekalat_settings", Context.MODE_PRIVATE)

    /**
     * getString is nullable by its signature, so the elvis falls back to the default.
     */
    private val _fontState = MutableStateFlow(prefs.getString(KEY_FONT, FONT_VAZIR) ?: FONT_VAZIR)
    val fontState: StateFlow<String> = _fontState

    private val _colorState = MutableStateFlow(prefs.getString(KEY_COLOR, COLOR_CREAM) ?: COLOR_CREAM)
    val colorState: StateFlow<String> = _colorState

    private val _darkModeState = MutableStateFlow(prefs.getBoolean(KEY_DARK_MODE, false))
    val darkModeState: StateFlow<Boolean> = _darkModeState

    fun setFont(font: String) {
        prefs.edit().putString(KEY_FONT, font).apply()
        _fontState.value = font
    }

    fun setColor(color: String) {
        prefs.edit().putString(KEY_COLOR, color).apply()
        _colorState.value = color
    }

    fun setDarkMode(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DARK_MODE, enabled).apply()
        _darkModeState.value = enabled
    }

    companion object {
        const val KEY_FONT = "pref_font"
        const val KEY_COLOR = "pref_color"
        const val KEY_DARK_MODE = "pref_dark_mode"

        /**
         * These strings are the stored values themselves, so renaming one leaves earlier saved
         * values holding the old text.
         */
        const val FONT_VAZIR = "وزیر متن"
        const val FONT_IRAN_SANS = "ایران سنس"
        const val FONT_IRAN = "ایران"

        const val COLOR_BLUE = "آبی"
        const val COLOR_CREAM = "کرم"
        const val COLOR_CRIMSON = "زرشکی"
    }
}
