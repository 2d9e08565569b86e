/*
 * Builds the screen from the user's saved look. The activity-scoped StudyViewModel exposes dark
 * mode, colour and font as StateFlows. Each is collected as Compose state and passed to
 * VekalatPlannerTheme, so changing any setting recomposes the theme around a full-screen Surface.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import com.example.ui.StudyViewModel
import com.example.ui.theme.VekalatPlannerTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider keeps one StudyViewModel per activity across recreation, and the tests
        // fetch this same instance.
        val viewModel = ViewModelProvider(this)[StudyViewModel::class.java]
        setContent {
            val darkMode by viewModel.darkModeState.collectAsState()
            val color by viewModel.colorState.collectAsState()
            val font by viewModel.fontState.collectAsState()
            VekalatPlannerTheme(darkTheme = darkMode, colorThemeName = color, fontName = font) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {}
            }
        }
    }
}
