package com.telvovio.hokm.lobby

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.ui.components.TabletopBackdrop

import java.util.Locale

/**
 * Form state uses remember, not rememberSaveable, so it resets when the screen is recreated after
 * a configuration change.
 */
@Composable
fun CreateTableScreen(
    viewModel: LobbyViewModel,
    defaultHostName: String,
    onBack: () -> Unit,
    onCreated: () -> Unit,
) {
    val context = LocalContext.current
    // Uses the first locale of the app's resource configuration and falls back to the JVM default,
    // so values formatted in the panel follow the same language as the string resources.
    val scaffoldLocale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    val defaultName = stringResource(R.string.table_name_default, defaultHostName)
    // remember keeps the first value, so a later change to defaultHostName does not replace a name
    // already held here.
    var tableName by remember { mutableStateOf(defaultName) }
    var isListed by remember { mutableStateOf(true) }
    var requirePasscode by remember { mutableStateOf(false) }
    var passcode by remember { mutableStateOf("") }
    var targetScore by remember { mutableIntStateOf(7) }
    var kotEnabled by remember { mutableStateOf(true) }
    var redealEnabled by remember { mutableStateOf(true) }
    var timerSec by remember { mutableIntStateOf(45) }

    val isLoading by viewModel.isLoading.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Show view-model errors as snackbars for as long as the screen is shown.
    LaunchedEffect(Unit) {
        // The effect starts once and collects until the screen leaves composition. showSnackbar
        // suspends until the snackbar is dismissed, so errors arriving meanwhile wait and are
        // shown one at a time.
        viewModel.error.collect { err ->
            snackbarHostState.showSnackbar(GameTextFormatter.errorMessage(context, err))
        }
    }

    TabletopBackdrop {
        // The transparent container lets TabletopBackdrop show behind the scaffold.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = { topBarContent(onBack) },
            bottomBar = { bottomBarContent(viewModel, defaultName, onCreated, isLoading, requirePasscode, passcode, tableName, isListed, targetScore, kotEnabled, redealEnabled, timerSec) },
            snackbarHost = { snackbarContent(snackbarHostState) },
            content = { paddingValues -> contentPanel(paddingValues, tableName, isListed, requirePasscode, passcode, scaffoldLocale, targetScore, kotEnabled, redealEnabled, timerSec) }
        )
    }
}

@Composable
private fun topBarContent(onBack: () -> Unit) {
}

@Composable
private fun bottomBarContent(
    viewModel: LobbyViewModel,
    defaultName: String,
    onCreated: () -> Unit,
    isLoading: Boolean,
    requirePasscode: Boolean,
    passcode: String,
    tableName: String,
    isListed: Boolean,
    targetScore: Int,
    kotEnabled: Boolean,
    redealEnabled: Boolean,
    timerSec: Int,
) {
}

@Composable
private fun snackbarContent(snackbarHostState: SnackbarHostState) {
    SnackbarHost(snackbarHostState)
}

@Composable
private fun contentPanel(
    paddingValues: PaddingValues,
    tableName: String,
    isListed: Boolean,
    requirePasscode: Boolean,
    passcode: String,
    locale: Locale,
    targetScore: Int,
    kotEnabled: Boolean,
    redealEnabled: Boolean,
    timerSec: Int,
) {
}
