/*
 * Renders the pre-game waiting room for a table: it reads the table, the local player's id, the
 * seat emoji reactions and the started-game view from LobbyViewModel as Compose state, and turns
 * taps into view-model calls such as leaving, swapping seats, adding bots, removing seats, copying
 * the invite code and sending emoji. Three LaunchedEffects link view-model state and flows to
 * navigation and the snackbar, and control leaves the screen only through onGameStarted or
 * onBackToBrowser. TeamSeatSection is drawn once per team; it looks up each of its seat indices in
 * the current seat list and shows either an empty-seat row or an occupant row. Whether the emoji
 * tray is open is local UI state, kept apart from the view model.
 */
package com.telvovio.hokm.lobby

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.SeatInfo
import com.telvovio.hokm.model.SeatPosition
import com.telvovio.hokm.model.SeatType
import com.telvovio.hokm.model.TeamId
import com.telvovio.hokm.ui.components.TabletopBackdrop
import com.telvovio.hokm.ui.components.TabletopBottomBar
import com.telvovio.hokm.ui.components.TabletopEmojiToggleButton
import com.telvovio.hokm.ui.components.TabletopOutlineButton
import com.telvovio.hokm.ui.components.TabletopSectionCard
import com.telvovio.hokm.ui.theme.HokmColors

// ─── Waiting Room ─────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WaitingRoomScreen(
    viewModel: LobbyViewModel,
    onBackToBrowser: () -> Unit,
    onGameStarted: () -> Unit,
) {
    val context       = LocalContext.current
    val clipboard     = LocalClipboardManager.current
    val table         by viewModel.currentTable.collectAsState()
    val startedView   by viewModel.startedGameView.collectAsState()
    val localPlayerId by viewModel.localPlayerId.collectAsState()
    val seatEmojis    by viewModel.seatEmojiReactions.collectAsState()
    // Remembered so that the snackbar host and its queue survive recomposition; the error
    // collector below shows its messages on this same instance.
    val snackbarHost  = remember { SnackbarHostState() }
    // Plain remembered state, so the tray closes again whenever the screen leaves composition.
    var showEmojiTray by remember { mutableStateOf(false) }

    // Navigate to game when it starts
    LaunchedEffect(startedView) {
        // Keyed on startedView, so the effect restarts whenever the started view changes, and it
        // navigates only once that view is non-null.
        if (startedView != null) onGameStarted()
    }

    // Return to the browser when kicked from the table
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the flow is collected once for as long as the screen stays in
        // composition.
        viewModel.kickedEvent.collect(BackToBrowserCollector(onBackToBrowser))
    }

    LaunchedEffect(Unit) {
        // Given the Activity context as well as the snackbar host.
        viewModel.error.collect(ErrorSnackbarCollector(snackbarHost, context))
    }

    // System Back leaves the table the same way as the top bar's arrow.
    BackHandler {
        // The view model is told the player is leaving before navigation runs, so the table is
        // left even though the screen is about to go away.
        viewModel.leaveWaitingRoom()
        onBackToBrowser()
    }

    // Copying the delegated state into a local val lets the null checks below smart-cast it, which
    // a `by` delegated property does not allow.
    val tableState = table
    // Null when there is no table yet or when no seat holds the local player's id; isHost uses `==
    // true` so that a null seat counts as not host.
    val localSeat = tableState?.seats?.find { it.playerId == localPlayerId }
    val isHost = localSeat?.isHost == true

    TabletopBackdrop {
        // The transparent container lets TabletopBackdrop show through behind the bars and the
        // list.
        Scaffold(
            containerColor = Color.Transparent,
            snackbarHost   = { SnackbarHost(snackbarHost) },
            topBar = {
                TopAppBar(
                    navigationIcon = {
                        IconButton(onClick = {
                            viewModel.leaveWaitingRoom()
                            onBackToBrowser()
                        }) {
                            // This arrow does the same two steps, in the same order, as the
                            // BackHandler above.
                            Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.leave_table))
                        }
                    },
                    title = {
                        HokmBrandMark(
                            eyebrow = tableState?.summary?.name.orEmpty(),
                            title = stringResource(R.string.waiting_other_players),
                        )
                    },
                    colors = topBarColors(),
                    modifier = Modifier.hokmTopBarTreatment(),
                )
            },
            bottomBar = {
                TabletopBottomBar(
                    modifier = Modifier.navigationBarsPadding(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    trailingActions = {
                        // Ready toggle, and for the host the start button (enabled when all four
                        // seats are bots or ready players).
                        if (tableState != null) {
                            // The weight makes the dock take up the space its parent leaves free
                            // in the bar.
                            Column(Modifier.weight(1f)) {
                                // Content is called with the WaitingRoomDock as receiver, so the
                                // dock works from the same localSeat, isHost and table snapshot
                                // that this recomposition saw.
                                with(WaitingRoomDock(localSeat, viewModel, isHost, tableState)) { Content() }
                            }
                        }
                    },
                )
            },
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {

                    // The copy button appears only once a table is known, because copyInviteCode
                    // needs the table passed in.
                    tableState?.let { table ->
                        item {
                            // The clipboard write is passed in as a function, so the view model
                            // can set the text without holding the clipboard manager.
                            TabletopOutlineButton(onClick = { viewModel.copyInviteCode(table, clipboard::setText) }) {
                                Icon(Icons.Default.ContentCopy, contentDescription = stringResource(R.string.copy_code))
                            }
                        }
                    }

                    // Team A holds seats 0 and 2 and Team B holds seats 1 and 3, so the seat
                    // indices alternate between the teams around the table.
                    item {
                        // With no table the seat list is empty, so both seats in this section are
                        // drawn as empty.
                        TeamSeatSection(
                            team = TeamId.TEAM_A,
                            seatIndices = listOf(0, 2),
                            seats = tableState?.seats ?: emptyList(),
                            isHost = isHost,
                            localPlayerId = localPlayerId.orEmpty(),
                            seatEmojis = seatEmojis,
                            onSwapTo = viewModel::swapSeat,
                            onAddBot = { seatIndex, difficulty -> viewModel.addBot(difficulty, seatIndex) },
                            onRemoveSeat = viewModel::removeSeat,
                        )
                    }

                    // Same wiring as the Team A section; only the team and its two seat indices
                    // differ.
                    item {
                        TeamSeatSection(
                            team = TeamId.TEAM_B,
                            seatIndices = listOf(1, 3),
                            seats = tableState?.seats ?: emptyList(),
                            isHost = isHost,
                            localPlayerId = localPlayerId.orEmpty(),
                            seatEmojis = seatEmojis,
                            onSwapTo = viewModel::swapSeat,
                            onAddBot = { seatIndex, difficulty -> viewModel.addBot(difficulty, seatIndex) },
                            onRemoveSeat = viewModel::removeSeat,
                        )
                    }
                }

                // The overlay is added before the toggle button in this Box, so the button is
                // drawn on top, and the 72dp bottom padding lifts the tray above that button.
                WaitingRoomEmojiTrayOverlay(
                    visible = showEmojiTray,
                    canSend = tableState?.seats?.size == tableState?.summary?.maxPlayers,
                    onEmojiSelected = { emoji ->
                        viewModel.sendEmoji(emoji)
                        showEmojiTray = false
                    },
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 12.dp, end = 12.dp, bottom = 72.dp),
                )

                // The tray opens and closes only through this toggle or by picking an emoji, which
                // also closes it.
                Box(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    TabletopEmojiToggleButton(
                        expanded = showEmojiTray,
                        onClick = { showEmojiTray = !showEmojiTray },
                    )
                }
            }
        }
    }
}

/**
 * Lists one team's seats in a card, one row per given seat index, in the order the indices are
 * given. Empty seats can be clicked to move there, and the host gets bot controls through
 * EmptySeatContent. Occupied seats can be clicked to swap only when they hold someone else's bot,
 * and the local player's own seat gets a thicker brass border.
 */
@Composable
internal fun TeamSeatSection(
    team: TeamId,
    seatIndices: List<Int>,
    seats: List<SeatInfo>,
    isHost: Boolean,
    localPlayerId: String,
    seatEmojis: Map<String, PlayerEmojiReaction>,
    onSwapTo: (Int) -> Unit,
    onAddBot: (Int, BotDifficulty) -> Unit,
    onRemoveSeat: (Int) -> Unit,
) {
    // Any team other than TEAM_A gets the Team B title.
    TabletopSectionCard(
        title = stringResource(if (team == TeamId.TEAM_A) R.string.team_a else R.string.team_b),
        icon = Icons.Default.Group,
    ) {
        seatIndices.forEach { seatIndex ->
            val seat  = seats.find { it.seatIndex == seatIndex }
            val pos   = SeatPosition.fromIndex(seatIndex)
            // The when has no else branch, so it must cover every SeatPosition value; it maps the
            // index to a localized compass label.
            val label = when (pos) {
                SeatPosition.SOUTH -> stringResource(R.string.seat_south)
                SeatPosition.EAST  -> stringResource(R.string.seat_east)
                SeatPosition.NORTH -> stringResource(R.string.seat_north)
                SeatPosition.WEST  -> stringResource(R.string.seat_west)
            }

            // An empty seat is clickable by anyone, and clicking it asks to move the local player
            // there.
            if (seat == null) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .clickable { onSwapTo(seatIndex) },
                    shape = RoundedCornerShape(14.dp),
                    color = HokmColors.ParchmentWarm,
                    border = BorderStroke(1.dp, HokmColors.ParchmentBorder),
                ) {
                    // isHost and onAddBot are passed down so that this content can decide whether
                    // to offer bot creation.
                    EmptySeatContent(isHost, onAddBot, seatIndex, label)
                }
            } else {
                // Reactions are keyed by player id, so a seat with no current reaction gets null.
                val occupantEmoji = seatEmojis[seat.playerId]
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .clickable(
                            enabled = seat.type == SeatType.BOT && seat.playerId != localPlayerId,
                        ) { onSwapTo(seatIndex) },
                    shape = RoundedCornerShape(14.dp),
                    color = HokmColors.ParchmentWarm,
                    border = BorderStroke(
                        if (seat.playerId == localPlayerId) 1.6.dp else 1.dp,
                        if (seat.playerId == localPlayerId) HokmColors.BrassGold else HokmColors.ParchmentBorder,
                    ),
                ) {
                    // onRemoveSeat is passed together with seatIndex, so a removal from this row
                    // targets this seat.
                    TeamSeatRowContent(team, occupantEmoji, isHost, seat, localPlayerId, onRemoveSeat, seatIndex, label)
                }
            }
        }
    }
}
