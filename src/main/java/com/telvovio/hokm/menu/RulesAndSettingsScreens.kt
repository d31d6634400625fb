package com.telvovio.hokm.menu

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import com.telvovio.hokm.i18n.LocaleManager
import com.telvovio.hokm.persistence.AppSettings
import com.telvovio.hokm.persistence.SettingsRepository
import com.telvovio.hokm.ui.components.TabletopBackdrop
import com.telvovio.hokm.ui.components.TabletopSectionCard
import com.telvovio.hokm.ui.theme.HokmColors

@Composable
fun RulesScreen(
    onBack: () -> Unit,
) {
    TabletopBackdrop {
        // The transparent container lets TabletopBackdrop show through, not the theme's surface
        // colour.
        Scaffold(
            topBar = {
                rulesScreenTopBar(onBack)
            },
            containerColor = Color.Transparent,
            content = {
                RulesScreenContent()
            },
        )
    }
}

/**
 * This is one titled card in the rules list. The body is plain text in dark ink.
 */
@Composable
private fun RuleSection(title: String, body: String, icon: ImageVector) {
    TabletopSectionCard(title = title, icon = icon) {
        Text(
            body,
            color = HokmColors.inkDark,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
fun SettingsScreen(
    settingsRepository: SettingsRepository,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the first value arrives, the defaults from AppSettings() are shown. The keyed drafts
    // below then switch to the stored values.
    val settings by settingsRepository.settingsFlow.collectAsState(initial = AppSettings())
    // The host is remembered so that snackbars shown from the bottom bar stay across
    // recompositions.
    val snackbarHostState = remember { SnackbarHostState() }

    // Each draft is keyed on its stored value, so a new value from settingsFlow replaces any
    // unsaved edit to that field, while edits to other fields are kept.
    var displayName by remember(settings.displayName) { mutableStateOf(settings.displayName) }
    var serverUrl by remember(settings.serverUrl) { mutableStateOf(settings.serverUrl) }
    var soundEnabled by remember(settings.soundEnabled) { mutableStateOf(settings.soundEnabled) }
    var musicEnabled by remember(settings.musicEnabled) { mutableStateOf(settings.musicEnabled) }
    var hapticsEnabled by remember(settings.hapticsEnabled) { mutableStateOf(settings.hapticsEnabled) }
    var fastBots by remember(settings.fastBots) { mutableStateOf(settings.fastBots) }

    // Language selection state, initialised from LocaleManager.
    var currentLang by remember { mutableStateOf(LocaleManager.currentLanguage()) }

    TabletopBackdrop {
        // The bottom bar gets the draft values, not the stored settings, so what it saves is
        // whatever is currently on screen.
        Scaffold(
            topBar = {
                settingsTopBar(onBack)
            },
            bottomBar = {
                settingsBottomBar(
                    scope,
                    settingsRepository,
                    displayName,
                    serverUrl,
                    soundEnabled,
                    hapticsEnabled,
                    fastBots,
                    musicEnabled,
                    context,
                    snackbarHostState,
                )
            },
            snackbarHost = {
                settingsSnackbarHost(snackbarHostState)
            },
            containerColor = Color.Transparent,
            content = {
                SettingsContent(
                    it,
                    displayName,
                    currentLang,
                    musicEnabled,
                    soundEnabled,
                    hapticsEnabled,
                    serverUrl,
                    fastBots,
                )
            },
        )
    }
}
