/*
 * Builds the screen where a host sets up a new table. CreateTableScreen owns the form state as
 * remembered MutableState objects. It passes the same objects to the scrollable content panel,
 * where the access and rules sections get them, and to the bottom dock. The dock reads their
 * current values only when Create is tapped, then calls viewModel.createTable with onCreated.
 * Errors from the view model reach the user through a snackbar host for as long as the screen is
 * composed.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.model.DigitNormalizer
import com.telvovio.hokm.model.TableConfig
import com.telvovio.hokm.ui.components.TabletopBackdrop
import com.telvovio.hokm.ui.components.TabletopSectionCard
import com.telvovio.hokm.ui.components.TabletopStickyBottomDock
import com.telvovio.hokm.ui.components.TabletopTopBar
import com.telvovio.hokm.ui.theme.HokmColors

import java.util.Locale

/**
 * Keeps all form values itself so the bottom dock and the content sections work on the same state
 * objects.
 */
@Composable
fun CreateTableScreen(
    viewModel: LobbyViewModel,
    defaultHostName: String,
    onBack: () -> Unit,
    onCreated: () -> Unit,
) {
    val context = LocalContext.current
    // The first configured locale wins, with the JVM default used when the list yields null; it is
    // passed only to the rules section.
    val scaffoldLocale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    // This is recomputed on every composition, but tableName's remember keeps only the first
    // value, so a later defaultHostName changes just the blank-name fallback in the dock.
    val defaultName = stringResource(R.string.table_name_default, defaultHostName)
    val tableName = remember { mutableStateOf(defaultName) }
    val isListed = remember { mutableStateOf(true) }
    val requirePasscode = remember { mutableStateOf(false) }
    val passcode = remember { mutableStateOf("") }
    // The starting rules are a target of 7 and a 45-second timer, with kot and redeal both on,
    // until the rules section changes them.
    val targetScore = remember { mutableIntStateOf(7) }
    val kotEnabled = remember { mutableStateOf(true) }
    val redealEnabled = remember { mutableStateOf(true) }
    val timerSec = remember { mutableIntStateOf(45) }

    // While this is true the Create button is disabled, which blocks a second createTable call
    // during a pending one.
    val isLoading by viewModel.isLoading.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Show view-model errors as snackbars for as long as the screen is shown.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so errors are shown
        // one after another. Keying on Unit keeps a single collector across recompositions.
        viewModel.error.collect { err ->
            snackbarHostState.showSnackbar(GameTextFormatter.errorMessage(context, err))
        }
    }

    TabletopBackdrop {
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
    TabletopTopBar(
        title = { Text(stringResource(R.string.create_table)) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cancel))
            }
        },
    )
}

/**
 * Takes the MutableState holders rather than their values so the onClick lambda reads whatever the
 * sections last wrote.
 */
@Composable
private fun bottomBarContent(
    viewModel: LobbyViewModel,
    defaultName: String,
    onCreated: () -> Unit,
    isLoading: Boolean,
    requirePasscode: MutableState<Boolean>,
    passcode: MutableState<String>,
    tableName: MutableState<String>,
    isListed: MutableState<Boolean>,
    targetScore: MutableIntState,
    kotEnabled: MutableState<Boolean>,
    redealEnabled: MutableState<Boolean>,
    timerSec: MutableIntState,
) {
    // The passcode is normalized as a join normalizes it, so Persian digits typed at create
    // match the same digits typed at join.
    val code = DigitNormalizer.normalizePasscode(passcode.value).takeIf { requirePasscode.value }
    TabletopStickyBottomDock {
        // The button is enabled only when nothing is loading and either no passcode is required or
        // normalizing the typed passcode gave a non-null code. For example, with requirePasscode
        // on and a null result, the button stays off.
        Button(
            onClick = {
                viewModel.createTable(
                    tableName.value.trim().ifEmpty { defaultName },
                    isListed.value,
                    code,
                    TableConfig(targetScore.intValue, kotEnabled.value, redealEnabled.value, timerSec.intValue),
                    onCreated,
                )
            },
            enabled = !isLoading && (!requirePasscode.value || code != null),
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = HokmColors.BrassGold, contentColor = HokmColors.WalnutDark),
        ) { Text(stringResource(R.string.create_table), fontWeight = FontWeight.Bold) }
    }
}

@Composable
private fun snackbarContent(snackbarHostState: SnackbarHostState) {
    SnackbarHost(snackbarHostState)
}

@Composable
private fun contentPanel(
    paddingValues: PaddingValues,
    tableName: MutableState<String>,
    isListed: MutableState<Boolean>,
    requirePasscode: MutableState<Boolean>,
    passcode: MutableState<String>,
    locale: Locale,
    targetScore: MutableIntState,
    kotEnabled: MutableState<Boolean>,
    redealEnabled: MutableState<Boolean>,
    timerSec: MutableIntState,
) {
    // Modifier order matters here: the Scaffold padding is applied outside the scroll so the
    // content clears the bars. The 16dp padding comes after verticalScroll, so it sits inside the
    // scrolling area and scrolls with the cards.
    Column(
        modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Gets the same name, listing and passcode holders that the dock reads, so edits here
        // decide what createTable receives.
        TabletopSectionCard(title = stringResource(R.string.create_table_access_section), icon = Icons.Default.Lock) {
            CreateTableAccessContent(tableName, isListed, requirePasscode, passcode)
        }
        TabletopSectionCard(title = stringResource(R.string.solo_match_rules), icon = Icons.Default.Settings) {
            // The locale is passed only here, alongside the four rule holders that the dock packs
            // into TableConfig.
            CreateTableRulesContent(locale, targetScore, kotEnabled, redealEnabled, timerSec)
        }
    }
}
