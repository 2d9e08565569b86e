/*
 * Robolectric tests of the settings path. Choices saved through SettingsStore must reach the
 * activity's view model and composition. The setters must update the StateFlows at once and
 * persist for a new view model. VekalatPlannerTheme must map each colour and font name to the
 * expected scheme and font family.
 */
package com.example

import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.ViewModelProvider
import com.example.data.SettingsStore
import com.example.ui.StudyViewModel
import com.example.ui.theme.BluePrimaryDark
import com.example.ui.theme.BluePrimaryLight
import com.example.ui.theme.CreamPrimaryDark
import com.example.ui.theme.CreamPrimaryLight
import com.example.ui.theme.CrimsonBackgroundDark
import com.example.ui.theme.CrimsonPrimaryDark
import com.example.ui.theme.CrimsonPrimaryLight
import com.example.ui.theme.IranFontFamily
import com.example.ui.theme.IranSansFontFamily
import com.example.ui.theme.VazirMatnFontFamily
import com.example.ui.theme.VekalatPlannerTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startsWithTheSavedChoices() {
        // Saved before the activity is built, so the view model created in onCreate reads them at
        // start.
        SettingsStore(app).apply {
            setColor(SettingsStore.COLOR_CRIMSON)
            setFont(SettingsStore.FONT_IRAN)
            setDarkMode(true)
        }
        // setup drives the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // setContent places a ComposeView as the first child of the content frame, and
        // hasComposition shows that setContent ran.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertTrue(content is ComposeView && content.hasComposition)
        // The provider returns the instance MainActivity created, not a new one.
        val vm = ViewModelProvider(activity)[StudyViewModel::class.java]
        assertEquals(SettingsStore.COLOR_CRIMSON, vm.colorState.value)
        assertEquals(SettingsStore.FONT_IRAN, vm.fontState.value)
        assertTrue(vm.darkModeState.value)
    }

    @Test
    fun settingsChangeAtOnceAndOutliveARestart() {
        val vm = StudyViewModel(app)
        vm.setFont(SettingsStore.FONT_IRAN_SANS)
        vm.setColor(SettingsStore.COLOR_BLUE)
        vm.setDarkMode(true)
        // Checked without waiting, because the setters change the state synchronously.
        assertEquals(listOf(SettingsStore.FONT_IRAN_SANS, SettingsStore.COLOR_BLUE, "true"),
            listOf(vm.fontState.value, vm.colorState.value, "${vm.darkModeState.value}"))

        // A second view model over the same application reads the values back from storage.
        val restarted = StudyViewModel(app)
        assertEquals(listOf(SettingsStore.FONT_IRAN_SANS, SettingsStore.COLOR_BLUE, "true"),
            listOf(restarted.fontState.value, restarted.colorState.value, "${restarted.darkModeState.value}"))
    }

    @Test
    fun themeGivesTheSchemeAndFontByName() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val primaries = mutableMapOf<String, Color>()
        val fonts = mutableMapOf<String, FontFamily?>()
        var crimsonDarkBackground = Color.Unspecified
        // Replaces the activity's content so that every combination composes in one pass, with
        // each theme recording what its scheme and typography give.
        activity.setContent {
            for (name in listOf("کرم", "زرشکی", "آبی", "سبز")) for (dark in listOf(false, true)) {
                VekalatPlannerTheme(darkTheme = dark, colorThemeName = name) {
                    primaries["$name $dark"] = MaterialTheme.colorScheme.primary
                    if (name == "زرشکی" && dark) crimsonDarkBackground = MaterialTheme.colorScheme.background
                }
            }
            for (font in listOf("ایران", "ایران سنس", "وزیر متن", "Arial")) {
                VekalatPlannerTheme(fontName = font) { fonts[font] = MaterialTheme.typography.bodyLarge.fontFamily }
            }
        }
        // Composition runs on the main looper, so the test idles it until the last loop has filled
        // all four fonts.
        waitUntil { fonts.size == 4 }

        // The test expects the fourth colour name to give the same blue primaries as the third.
        assertEquals(
            listOf(CreamPrimaryLight, CreamPrimaryDark, CrimsonPrimaryLight, CrimsonPrimaryDark,
                BluePrimaryLight, BluePrimaryDark, BluePrimaryLight, BluePrimaryDark),
            listOf("کرم false", "کرم true", "زرشکی false", "زرشکی true",
                "آبی false", "آبی true", "سبز false", "سبز true").map { primaries[it] }
        )
        // Only the dark crimson background is checked beyond the primaries.
        assertEquals(CrimsonBackgroundDark, crimsonDarkBackground)
        // "Arial" is not one of the theme's font names, and the test expects it to give the
        // VazirMatn family.
        assertEquals(listOf(IranFontFamily, IranSansFontFamily, VazirMatnFontFamily, VazirMatnFontFamily),
            listOf("ایران", "ایران سنس", "وزیر متن", "Arial").map { fonts[it] })
    }
}
