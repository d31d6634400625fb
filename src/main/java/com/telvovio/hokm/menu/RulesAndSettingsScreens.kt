/*
 * Draws two Compose screens over the tabletop backdrop: a read-only rules guide made of four
 * titled cards, and a settings form. The settings screen collects the stored settings from the
 * repository's flow and copies each field into its own draft state, keyed on the stored value. It
 * hands those drafts to SettingsContent for display. Nothing is written until the Save button
 * launches a coroutine that passes every draft to saveSettings and then shows a confirmation
 * snackbar. The language choice comes from LocaleManager and is not part of that save call. Both
 * screens share BackArrowButton and use a transparent Scaffold so the backdrop stays visible.
 */
package com.telvovio.hokm.menu

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Style
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.LocaleManager
import com.telvovio.hokm.persistence.AppSettings
import com.telvovio.hokm.persistence.SettingsRepository
import com.telvovio.hokm.ui.components.TabletopBackdrop
import com.telvovio.hokm.ui.components.TabletopSectionCard
import com.telvovio.hokm.ui.components.TabletopSnackbarHost
import com.telvovio.hokm.ui.components.TabletopStickyBottomDock
import com.telvovio.hokm.ui.components.TabletopTopBar
import com.telvovio.hokm.ui.theme.HokmColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun RulesScreen(
    onBack: () -> Unit,
) {
    TabletopBackdrop {
        // Transparent container so the TabletopBackdrop drawn behind the Scaffold shows through;
        // the content lambda ignores the Scaffold's padding and clears the top bar itself.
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
 * One card per rule: title and icon in the card header, body text in dark ink.
 */
@Composable
private fun RuleSection(title: String, body: String, icon: ImageVector) {
    TabletopSectionCard(title = title, icon = icon) {
        Text(
            body,
            color = HokmColors.InkDark,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Top bar of the rules screen: back arrow and title. */
@Composable
private fun rulesScreenTopBar(onBack: () -> Unit) {
    TabletopTopBar(
        title = { Text(stringResource(R.string.rules_guide)) },
        navigationIcon = { BackArrowButton(onBack) },
    )
}

/** The four rule cards, scrolled below the top bar. */
@Composable
private fun RulesScreenContent() {
    // Modifier order matters here: status-bar inset plus 64dp sit before verticalScroll, so the
    // scroll viewport starts below the top bar. The navigation-bar inset and 16dp come after it,
    // so they pad the scrolled content and let the last card scroll clear of the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(top = 64.dp)
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Cards appear in this fixed order; each takes a matching title and body string resource.
        RuleSection(stringResource(R.string.rule_overview_title), stringResource(R.string.rule_overview_body), Icons.AutoMirrored.Filled.MenuBook)
        RuleSection(stringResource(R.string.rule_hakem_deal_title), stringResource(R.string.rule_hakem_deal_body), Icons.Default.Style)
        RuleSection(stringResource(R.string.rule_tricks_title), stringResource(R.string.rule_tricks_body), Icons.Default.EmojiEvents)
        RuleSection(stringResource(R.string.rule_kot_scoring_title), stringResource(R.string.rule_kot_scoring_body), Icons.Default.WorkspacePremium)
    }
}

/**
 * Internal so other screens in the module can reuse it; the content description reuses the
 * back-home string for accessibility.
 */
@Composable
internal fun BackArrowButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back_home_btn))
    }
}

@Composable
fun SettingsScreen(
    settingsRepository: SettingsRepository,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the flow's first emission, the screen shows the defaults from AppSettings(); each
    // emission recomposes with the stored values.
    val settings by settingsRepository.settingsFlow.collectAsState(initial = AppSettings())
    val snackbarHostState = remember { SnackbarHostState() }

    // Keying remember on the stored value resets the draft whenever that value changes, including
    // when defaults are replaced by the first emission. If the stored name is X and the user types
    // Y without saving, Y stays while the flow keeps emitting X. If the stored name becomes Z, the
    // draft is replaced by Z.
    val displayName = remember(settings.displayName) { mutableStateOf(settings.displayName) }
    val serverUrl = remember(settings.serverUrl) { mutableStateOf(settings.serverUrl) }
    val soundEnabled = remember(settings.soundEnabled) { mutableStateOf(settings.soundEnabled) }
    val musicEnabled = remember(settings.musicEnabled) { mutableStateOf(settings.musicEnabled) }
    val hapticsEnabled = remember(settings.hapticsEnabled) { mutableStateOf(settings.hapticsEnabled) }
    val fastBots = remember(settings.fastBots) { mutableStateOf(settings.fastBots) }

    // Language selection state, initialised from LocaleManager.
    val currentLang = remember { mutableStateOf(LocaleManager.currentLanguage()) }

    TabletopBackdrop {
        // The State objects themselves, not their values, go to the bottom bar, so the Save click
        // reads whatever the drafts hold at that moment.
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

/** Top bar of the settings screen: back arrow and title. */
@Composable
private fun settingsTopBar(onBack: () -> Unit) {
    TabletopTopBar(
        title = { Text(stringResource(R.string.settings)) },
        navigationIcon = { BackArrowButton(onBack) },
    )
}

/** Save button: stores the drafts on screen, then confirms with a snackbar. */
@Composable
private fun settingsBottomBar(
    scope: CoroutineScope,
    settingsRepository: SettingsRepository,
    displayName: State<String>,
    serverUrl: State<String>,
    soundEnabled: State<Boolean>,
    hapticsEnabled: State<Boolean>,
    fastBots: State<Boolean>,
    musicEnabled: State<Boolean>,
    context: Context,
    snackbarHostState: SnackbarHostState,
) {
    // Docked at the bottom so Save stays reachable while the content scrolls.
    TabletopStickyBottomDock {
        Button(
            onClick = {
                scope.launch {
                    // Each draft's .value is read inside the coroutine when the button is pressed,
                    // so the latest edits are what get stored. A stored value that differs from
                    // before then re-keys its draft.
                    settingsRepository.saveSettings(
                        displayName = displayName.value,
                        serverUrl = serverUrl.value,
                        soundEnabled = soundEnabled.value,
                        musicEnabled = musicEnabled.value,
                        hapticsEnabled = hapticsEnabled.value,
                        fastBots = fastBots.value,
                    )
                    // Runs only after saveSettings returns. context.getString is used because
                    // stringResource can only be called from composable code, not from a
                    // coroutine. showSnackbar suspends until the snackbar is dismissed.
                    snackbarHostState.showSnackbar(context.getString(R.string.settings_saved))
                }
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = HokmColors.BrassGold,
                contentColor = HokmColors.WalnutDark,
            ),
        ) {
            // Label text uses the theme's titleMedium style; the gold container and dark walnut
            // content colors come from HokmColors.
            Text(stringResource(R.string.save_settings), style = MaterialTheme.typography.titleMedium)
        }
    }
}

/**
 * Gives the Scaffold's snackbar slot the tabletop-styled host bound to the same state the Save
 * coroutine posts to.
 */
@Composable
private fun settingsSnackbarHost(snackbarHostState: SnackbarHostState) {
    TabletopSnackbarHost(snackbarHostState)
}
