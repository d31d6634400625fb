/*
 * Renders the online lobby's table list and routes every join attempt through the LobbyViewModel.
 * State flows from the view model (tables, loading, offline and a stream of errors) drive the
 * screen, and toggling either filter re-fetches the list with both flags. A join starts in one of
 * two ways: a listed table id from a TableCard, or an invite code normalized from the code field.
 * Both end in viewModel.joinTable, with a passcode when one was entered. A listed table that has a
 * passcode opens the passcode dialog before joining; a code join only opens it after the error
 * stream reports a passcode error and joinedByCode shows that the failing join used a code. The
 * dialog's confirm button retries the join and closes the dialog by clearing both target fields.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.i18n.NumberFormatter
import com.telvovio.hokm.model.TableSummary
import com.telvovio.hokm.ui.components.TabletopBackdrop
import com.telvovio.hokm.ui.components.TabletopCheckGlyph
import com.telvovio.hokm.ui.components.TabletopSnackbarHost
import com.telvovio.hokm.ui.components.TabletopTopBar
import com.telvovio.hokm.ui.components.tabletopTextFieldColors
import com.telvovio.hokm.ui.theme.HokmColors
import java.util.Locale

/**
 * The online lobby's table list: filters (open only / no passcode), create-table,
 * and joining a table from the list or by invite code.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TableBrowserScreen(
    viewModel: LobbyViewModel,
    onBack: () -> Unit,
    /** Opens the create-table form. */
    onCreateTable: () -> Unit,
    /** Invoked after joining a table, to open the waiting room. */
    onEnteredWaitingRoom: () -> Unit,
) {
    // The context serves two purposes: reading the locale, and turning error values into text in
    // the error collector below.
    val context = LocalContext.current
    // Takes the first locale of the current configuration and falls back to the JVM default if
    // that is null. TableCard uses it so that seat counts and target scores appear in the user's
    // numerals.
    val locale = context.resources.configuration.locales.get(0) ?: Locale.getDefault()
    // Each collected value is a Compose State, so a new emission recomposes only the parts of the
    // screen that read it.
    val tables by viewModel.tables.collectAsState()
    // Together with tables, this decides between the spinner, the empty state and the list further
    // down.
    val isLoading by viewModel.isLoading.collectAsState()
    // When true, an offline banner shows above the filters. The list itself still shows whatever
    // tables were last loaded.
    val isOffline by viewModel.networkOffline.collectAsState()
    // The host state is remembered, so snackbars queued by the error collector survive
    // recomposition. They also show one after another rather than overlapping.
    val snackbarHostState = remember { SnackbarHostState() }
    // Both filter flags are keys of the refresh LaunchedEffect. Flipping either one cancels any
    // running fetch effect and starts a new one with the current pair.
    var openOnly by remember { mutableStateOf(false) }
    // Hide passcode-protected tables.
    var noPasscodeOnly by remember { mutableStateOf(false) }
    // The raw text of the invite-code field. The Join button and the passcode-error branch both
    // trim and uppercase it, so "  ab12cd" becomes "AB12CD" in both places.
    var codeInput by remember { mutableStateOf("") }
    // Whether the last join was by invite code, so a listed table's passcode error is not taken
    // for one.
    var joinedByCode by remember { mutableStateOf(false) }
    // The table whose passcode prompt is open (null = closed).
    var passcodeTargetTable by remember { mutableStateOf<TableSummary?>(null) }
    // The invite code whose passcode prompt is open (null = closed).
    var passcodeCodeTarget by remember { mutableStateOf<String?>(null) }
    // The passcode typed into the dialog. It is cleared when a listed table opens the prompt, then
    // read once on confirm.
    var passcodeInput by remember { mutableStateOf("") }

    // Re-fetch whenever the filter toggles; also (re)load on entry.
    LaunchedEffect(openOnly, noPasscodeOnly) { viewModel.refreshTables(openOnly, noPasscodeOnly) }

    // Surface server errors as snackbars.
    LaunchedEffect(Unit) {
        // The collector runs once for the screen's lifetime because it is keyed on Unit. It reads
        // joinedByCode, passcodeTargetTable and codeInput through their State delegates, so each
        // error sees the current values, not the values at launch.
        viewModel.error.collect { err ->
            val msg = GameTextFormatter.errorMessage(context, err)
            // Passcode errors are found by matching text in the formatted message, in English or
            // the second keyword, ignoring case. A message that contains neither word always falls
            // through to the snackbar.
            val isPasscodeError = msg.contains("passcode", ignoreCase = true) ||
                msg.contains("رمز", ignoreCase = true)
            // Only a by-code join prompts here: the last join was by code, no list-table prompt is
            // open and the code field still holds text. The code is normalized the same way as on
            // the Join button, so the retry targets the identical code.
            if (isPasscodeError && joinedByCode && passcodeTargetTable == null && codeInput.isNotBlank()) {
                // A by-code join needs a passcode: prompt for it.
                passcodeCodeTarget = codeInput.trim().uppercase()
            } else {
                // showSnackbar suspends until the snackbar is dismissed or times out, so the
                // collector handles the next error only after that.
                snackbarHostState.showSnackbar(msg)
            }
        }
    }

    // The backdrop draws behind everything. The Scaffold's transparent container color lets it
    // show through.
    TabletopBackdrop {
        // The Scaffold provides the top bar, snackbar host and FAB slots. Its innerPadding is
        // applied to the content column so the list never sits under the top bar.
        Scaffold(
            topBar = {
                // Back arrow, title and refresh action.
                TabletopTopBar(
                    title = { Text(stringResource(R.string.table_browser_title)) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            // Back only invokes the caller's onBack. This screen keeps no
                            // navigation state of its own.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back_home_btn))
                        }
                    },
                    actions = {
                        IconButton(onClick = { viewModel.refreshTables(openOnly, noPasscodeOnly) }) {
                            // A manual refresh sends the same current filter pair as the
                            // LaunchedEffect. A refreshed list therefore matches what the toggles
                            // show.
                            Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.refresh))
                        }
                    },
                )
            },
            snackbarHost = { TabletopSnackbarHost(snackbarHostState) },
            // Create-table affordance — tabletop brass FAB.
            floatingActionButton = {
                FloatingActionButton(
                    onClick = onCreateTable,
                    containerColor = HokmColors.WalnutDark,
                    contentColor = HokmColors.BrassLight,
                    shape = CircleShape,
                    modifier = Modifier.shadow(elevation = 12.dp, shape = CircleShape, ambientColor = HokmColors.GoldAccent, spotColor = HokmColors.GoldAccent),
                ) { Icon(Icons.Default.Add, contentDescription = stringResource(R.string.create_table)) }
            },
            containerColor = Color.Transparent, // backdrop paints through
        ) { innerPadding ->
            // Visible per-screen network-offline notice above the table list.
            Column(Modifier.fillMaxSize().padding(innerPadding)) {
                // The banner is checked on every recomposition, so it disappears as soon as
                // networkOffline emits false.
                if (isOffline) {
                    // Retry runs the same refresh with the current filters. Any error from it
                    // arrives through the error stream like any other.
                    OfflineBanner(onRetry = { viewModel.refreshTables(openOnly, noPasscodeOnly) })
                }

                // The filters and the code field stay above the list, so they can be used while
                // the list is empty.
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tabletop-styled filter toggle: open-only filter.
                    Surface(
                        onClick = { openOnly = !openOnly },
                        shape = RoundedCornerShape(14.dp),
                        color = HokmColors.ParchmentCream.copy(alpha = 0.90f),
                        border = BorderStroke(1.dp, HokmColors.BrassGold.copy(alpha = if (openOnly) 0.9f else 0.4f)),
                    ) {
                        // Each toggle has its border alpha move between 0.4 and 0.9 with its flag.
                        // The check glyph and that border are its only visible state.
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The glyph reflects openOnly. Tapping anywhere on the Surface flips
                            // it.
                            TabletopCheckGlyph(checked = openOnly)
                            // The label comes from resources, so it follows the app's language.
                            Text(
                                stringResource(R.string.filter_open_only),
                                style = MaterialTheme.typography.labelLarge,
                                color = HokmColors.WalnutDark,
                            )
                        }
                    }
                    // no-passcode filter.
                    Surface(
                        onClick = { noPasscodeOnly = !noPasscodeOnly },
                        shape = RoundedCornerShape(14.dp),
                        color = HokmColors.ParchmentCream.copy(alpha = 0.90f),
                        border = BorderStroke(1.dp, HokmColors.BrassGold.copy(alpha = if (noPasscodeOnly) 0.9f else 0.4f)),
                    ) {
                        // This row mirrors the open-only toggle but binds to noPasscodeOnly.
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The glyph reflects noPasscodeOnly. Flipping it re-fetches through
                            // the keyed LaunchedEffect.
                            TabletopCheckGlyph(checked = noPasscodeOnly)
                            // The label for the no-passcode filter, also taken from resources.
                            Text(
                                stringResource(R.string.filter_no_passcode),
                                style = MaterialTheme.typography.labelLarge,
                                color = HokmColors.WalnutDark,
                            )
                        }
                    }
                    // Direct join by invite code.
                    OutlinedTextField(
                        value = codeInput,
                        onValueChange = { codeInput = it },
                        label = { Text(stringResource(R.string.table_code_hint)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        colors = tabletopTextFieldColors(),
                        trailingIcon = {
                            Button(
                                enabled = codeInput.length == 6,
                                onClick = {
                                    val code = codeInput.trim().uppercase()
                                    joinedByCode = true
                                    viewModel.joinTable(code, onEnterWaitingRoom = onEnteredWaitingRoom)
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = HokmColors.WalnutDark, contentColor = HokmColors.BrassLight),
                                shape = RoundedCornerShape(12.dp),
                                border = BorderStroke(1.dp, HokmColors.BrassGold),
                            ) { Text(stringResource(R.string.join)) }
                        },
                    )
                }

                // The spinner shows only while loading with nothing to show yet. During a refresh
                // over an existing list, isLoading is true but tables is not empty, so the old
                // rows stay visible.
                if (isLoading && tables.isEmpty()) {
                    // First load only — background refreshes keep the list in place.
                    LoadingState()
                } else if (tables.isEmpty()) {
                    // Reached when loading has finished, or never started, and the list is empty.
                    // This includes a filter pair that matches no tables.
                    EmptyState(
                        title = R.string.no_tables_found,
                        hint = R.string.tables_empty_hint,
                    )
                } else {
                    // The list fills the rest of the column below the filters and code field, and
                    // only this part scrolls.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // stable keys (and contentType) let items retain their
                        // composition identity across list recompositions / transitions,
                        // preventing jank when tables are added, removed, or reordered.
                        items(
                            items = tables,
                            key = { it.tableId },
                            contentType = { "TableCard" },
                        ) { table ->
                            TableCard(
                                table = table,
                                locale = locale,
                                onJoin = {
                                    if (table.hasPasscode) {
                                        // Passcode-protected → prompt first instead of
                                        // a blind join (which would just fail with PASSCODE_REQUIRED).
                                        passcodeInput = ""
                                        // Setting the list target opens the dialog through
                                        // targetName further down. No join is sent yet.
                                        passcodeTargetTable = table
                                    } else {
                                        // Marks the join as list-based, so a passcode error from
                                        // it shows as a snackbar instead of opening the code
                                        // prompt.
                                        joinedByCode = false
                                        // Listed tables are joined by tableId through the same
                                        // joinTable used for invite codes, here without a
                                        // passcode.
                                        viewModel.joinTable(table.tableId, onEnterWaitingRoom = onEnteredWaitingRoom)
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    // Passcode-entry dialog — shared by the list join and the by-code
    // join. Shown when a passcode-protected table or invite code needs a
    // password. Submitting retries the appropriate join.
    val targetName = passcodeTargetTable?.name ?: passcodeCodeTarget
    // targetName is the listed table's name when one is targeted, or else the invite code itself.
    // The dialog shows while either target is non-null.
    if (targetName != null) {
        // Dismissing by tapping outside and pressing Cancel both clear both targets. Either way
        // the dialog closes without sending a join.
        AlertDialog(
            onDismissRequest = { passcodeTargetTable = null; passcodeCodeTarget = null },
            title = { Text(stringResource(R.string.passcode_required_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The message is formatted with targetName, so a code prompt names the code
                    // and a list prompt names the table.
                    Text(stringResource(R.string.passcode_prompt_msg, targetName), color = HokmColors.InkMuted)
                    // PasswordVisualTransformation masks the text only on screen. passcodeInput
                    // still holds the plain text that joinTable receives.
                    OutlinedTextField(
                        value = passcodeInput,
                        onValueChange = { passcodeInput = it },
                        singleLine = true,
                        label = { Text(stringResource(R.string.passcode_label)) },
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth(),
                        colors = tabletopTextFieldColors(),
                    )
                }
            },
            // Brass confirm button.
            confirmButton = {
                Button(
                    onClick = {
                        val idOrCode = passcodeTargetTable?.tableId ?: passcodeCodeTarget ?: ""
                        val entered = passcodeInput
                        joinedByCode = passcodeTargetTable == null
                        passcodeTargetTable = null; passcodeCodeTarget = null
                        viewModel.joinTable(idOrCode, entered, onEnterWaitingRoom = onEnteredWaitingRoom)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = HokmColors.WalnutDark, contentColor = HokmColors.BrassLight),
                ) { Text(stringResource(R.string.join)) }
            },
            dismissButton = { TextButton(onClick = { passcodeTargetTable = null; passcodeCodeTarget = null }) { Text(stringResource(R.string.cancel)) } },
            containerColor = HokmColors.ParchmentCream,
        )
    }
}

// ─── Table card ──────────────────────────────────────────────────────────────

/** One lobby row: name, host, fill-state and score target; tapping it joins. */
@Composable
internal fun TableCard(table: TableSummary, locale: Locale, onJoin: () -> Unit) {
    // One shape value is shared by clip and Surface, so the clickable ripple follows the same
    // rounded corners as the card.
    val shape = RoundedCornerShape(18.dp)
    // The whole card is clickable and calls onJoin. TableBrowserScreen decides whether that
    // prompts for a passcode or joins at once.
    Surface(
        modifier = Modifier.fillMaxWidth().clip(shape).clickable { onJoin() },
        shape = shape,
        color = HokmColors.ParchmentCream.copy(alpha = 0.96f),
        shadowElevation = 6.dp,
        border = BorderStroke(1.5.dp, HokmColors.BrassGold),
    ) {
        // The card stacks three parts: a header, a divider and a footer.
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Header row: table name + the host with a monogram avatar.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // weight(1f) gives this group all the width the passcode pill does not use. That
                // lets a long table name ellipsize instead of pushing the pill off the card.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // A fixed 38dp circle holds the host's monogram.
                    Surface(
                        modifier = Modifier.size(38.dp),
                        shape = CircleShape,
                        color = HokmColors.WalnutDark,
                        border = BorderStroke(1.2.dp, HokmColors.BrassGold),
                    ) {
                        // The Box centers the single monogram character inside the circle.
                        Box(contentAlignment = Alignment.Center) {
                            // Takes the first character of the trimmed host name in uppercase, for
                            // example "  host" → "H". A blank or empty name gives "?".
                            Text(
                                text = table.hostName.trim().take(1).uppercase().ifEmpty { "?" },
                                color = HokmColors.BrassLight,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall,
                            )
                        }
                    }
                    // Stacks the table name above the host line.
                    Column {
                        // The table name is limited to one line and ends with an ellipsis when it
                        // is too long for the space left beside the pill.
                        Text(
                            table.name,
                            color = HokmColors.WalnutDark,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // The host name is formatted into a resource string, so its position
                        // follows each language's template.
                        Text(
                            stringResource(R.string.host_label, table.hostName),
                            color = HokmColors.InkMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Passcode status pill.
                val pill = if (table.hasPasscode) HokmColors.GoldAccent else HokmColors.EmeraldConfirm
                // The same pill color is used at 16% alpha for the background and at full strength
                // for the text.
                Surface(shape = RoundedCornerShape(12.dp), color = pill.copy(alpha = 0.16f)) {
                    // Packs the optional lock icon and the badge text tightly inside the pill.
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The lock icon appears only for passcode tables. Its content description
                        // is null because the badge text next to it already states the status.
                        if (table.hasPasscode) Icon(Icons.Default.Lock, null, tint = HokmColors.GoldAccent, modifier = Modifier.size(12.dp))
                        // The badge picks the locked or open label from the same hasPasscode flag
                        // that chose the pill color.
                        Text(
                            stringResource(if (table.hasPasscode) R.string.locked_table_badge else R.string.open_table_badge),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            color = pill,
                        )
                    }
                }
            }

            // Separates the identity header from the seat and score footer.
            HorizontalDivider(color = HokmColors.ParchmentBorder)

            // Footer row: seat progress + target score goal.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Occupied and maximum seats are each formatted with the screen's locale before
                // being inserted into the resource template. For example, 3 and 4 would read as
                // "3" of "4" in the user's numerals.
                Text(
                    stringResource(R.string.seats_filled, NumberFormatter.formatInt(table.occupiedSeats, locale), NumberFormatter.formatInt(table.maxPlayers, locale)),
                    color = HokmColors.WalnutDark,
                    style = MaterialTheme.typography.labelLarge,
                )
                // The target score comes from the table's config and is formatted with the same
                // locale, so it matches the seat count's digits.
                Text(
                    stringResource(R.string.target_score_badge, NumberFormatter.formatInt(table.config.targetScore, locale)),
                    color = HokmColors.InkMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
