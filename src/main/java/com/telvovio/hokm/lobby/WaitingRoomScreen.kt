package com.telvovio.hokm.lobby

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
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
import com.telvovio.hokm.ui.components.TabletopStatusPill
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
    // Remembered so queued snackbars survive recomposition.
    val snackbarHost  = remember { SnackbarHostState() }
    // Plain `remember`, so the tray closes again after a configuration change.
    var showEmojiTray by remember { mutableStateOf(false) }

    // Navigate to game when it starts
    LaunchedEffect(startedView) {
        if (startedView != null) onGameStarted()
    }

    // Return to the browser when kicked from the table
    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector lives as long as the screen stays composed, and each
        // kick event sends the player back.
        viewModel.kickedEvent.collect { _ ->
            onBackToBrowser()
        }
    }

    LaunchedEffect(Unit) {
        // `stringResource` is composable and cannot be called inside this coroutine, so the
        // message is resolved through the context.
        viewModel.error.collect { code ->
            snackbarHost.showSnackbar(context.getString(code.messageRes))
        }
    }

    // Copied into a plain local so every read below sees the same table for this recomposition; a
    // delegated State property like `table` cannot be smart-cast.
    val tableState = table
    // This is null when the table is not loaded yet or the local player has no seat, so `isHost`
    // is false in both cases.
    val localSeat = tableState?.seats?.find { it.playerId == localPlayerId }
    val isHost = localSeat?.isHost == true

    TabletopBackdrop {
        Scaffold(
            containerColor = Color.Transparent,
            snackbarHost   = { SnackbarHost(snackbarHost) },
            topBar = {
                TopAppBar(
                    navigationIcon = {
                        IconButton(onClick = {
                            viewModel.leaveTable()
                            onBackToBrowser()
                        }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.back_to_browser))
                        }
                    },
                    title = {
                        HokmBrandMark(
                            eyebrow = tableState?.name.orEmpty(),
                            title = stringResource(R.string.waiting_for_players),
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
                        // Host controls
                        if (isHost) {
                            HokmPrimaryButton(
                                onClick = viewModel::startGame,
                                enabled = tableState?.playerCount == tableState?.maxPlayers,
                                modifier = Modifier.width(156.dp),
                                extraTrailing = {
                                    Text(
                                        "${tableState?.playerCount}/${tableState?.maxPlayers}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = HokmColors.cardCream.copy(alpha = 0.6f),
                                    )
                                },
                            ) { Text(stringResource(R.string.start_game)) }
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

                    tableState?.let { table ->
                        item {
                            // Hands the view model the clipboard's `setText` so it can write the
                            // code without holding a Compose local.
                            TabletopOutlineButton(onClick = { viewModel.copyInviteCode(table, clipboard::setText) }) {
                                Icon(Icons.Default.ContentCopy, contentDescription = stringResource(R.string.copy_invite))
                            }
                        }
                    }

                    item {
                        // Team A holds seats 0 and 2 and team B holds 1 and 3, so teammates
                        // alternate around the table.
                        TeamSeatSection(
                            team = TeamId.TEAM_A,
                            seatIndices = listOf(0, 2),
                            seats = tableState?.seats ?: emptyList(),
                            isHost = isHost,
                            localPlayerId = localPlayerId,
                            seatEmojis = seatEmojis,
                            onSwapTo = viewModel::swapToSeat,
                            onAddBot = viewModel::addBot,
                            onRemoveSeat = viewModel::removeSeat,
                        )
                    }

                    item {
                        TeamSeatSection(
                            team = TeamId.TEAM_B,
                            seatIndices = listOf(1, 3),
                            seats = tableState?.seats ?: emptyList(),
                            isHost = isHost,
                            localPlayerId = localPlayerId,
                            seatEmojis = seatEmojis,
                            onSwapTo = viewModel::swapToSeat,
                            onAddBot = viewModel::addBot,
                            onRemoveSeat = viewModel::removeSeat,
                        )
                    }
                }

                WaitingRoomEmojiTrayOverlay(
                    visible = showEmojiTray,
                    canSend = tableState?.playerCount == tableState?.maxPlayers,
                    onEmojiSelected = { emoji ->
                        viewModel.sendEmojiReaction(emoji)
                        showEmojiTray = false
                    },
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 12.dp, end = 12.dp, bottom = 72.dp),
                )

                // Drawn after the tray so the toggle button stays on top of it. The tray's 72.dp
                // bottom padding keeps it above this button.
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

@Composable
private fun TeamSeatSection(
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
    // The card title is picked from the team, so any team other than TEAM_A falls back to the team
    // B label.
    TabletopSectionCard(
        title = stringResource(if (team == TeamId.TEAM_A) R.string.team_a else R.string.team_b),
        icon = Icons.Default.Group,
    ) {
        seatIndices.forEach { seatIndex ->
            val seat  = seats.find { it.seatIndex == seatIndex }
            val pos   = SeatPosition.fromIndex(seatIndex)
            // This `when` has no `else` branch, so a new `SeatPosition` value will not compile
            // until it gets a label here.
            val label = when (pos) {
                SeatPosition.SOUTH -> stringResource(R.string.seat_south)
                SeatPosition.EAST  -> stringResource(R.string.seat_east)
                SeatPosition.NORTH -> stringResource(R.string.seat_north)
                SeatPosition.WEST  -> stringResource(R.string.seat_west)
            }

            // A seat index with no matching entry in `seats` is shown as empty, and any player can
            // tap it to move there.
            if (seat == null) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .clickable { onSwapTo(seatIndex) },
                    shape = RoundedCornerShape(14.dp),
                    color = HokmColors.parchmentWarm,
                    border = androidx.compose.foundation.BorderStroke(1.dp, HokmColors.parchmentBorder),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Default.HourglassEmpty,
                            contentDescription = null,
                            tint = HokmColors.nightBlueDeep.copy(alpha = 0.55f),
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(label, style = MaterialTheme.typography.labelSmall, color = HokmColors.nightBlueDeep.copy(alpha = 0.65f))
                            Text(stringResource(R.string.waiting_for_players), style = MaterialTheme.typography.bodySmall, color = HokmColors.cardMuted)
                        }
                        if (isHost) {
                            // Bots added from this screen always use MEDIUM difficulty.
                            TabletopOutlineButton(onClick = { onAddBot(seatIndex, BotDifficulty.MEDIUM) }) {
                                Icon(Icons.Default.Computer, contentDescription = stringResource(R.string.add_bot), modifier = Modifier.size(14.dp))
                            }
                        }
                    }
                }
            } else {
                val occupantEmoji = seatEmojis[seat.playerId]
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .clickable(
                            enabled = seat.type == SeatType.BOT && seat.playerId != localPlayerId,
                        ) { onSwapTo(seatIndex) },
                    shape = RoundedCornerShape(14.dp),
                    color = HokmColors.parchmentWarm,
                    border = androidx.compose.foundation.BorderStroke(
                        if (seat.playerId == localPlayerId) 1.6.dp else 1.dp,
                        if (seat.playerId == localPlayerId) HokmColors.brassGold else HokmColors.parchmentBorder,
                    ),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier.size(36.dp).clip(CircleShape)
                                .background(
                                    if (seat.type == SeatType.BOT) HokmColors.nightBlueDeep
                                    else if (team == TeamId.TEAM_A) HokmColors.tealBright
                                    else HokmColors.crimsonBright
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                seat.displayName.take(2).uppercase(),
                                style = MaterialTheme.typography.labelSmall,
                                color = HokmColors.cardCream,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(label, style = MaterialTheme.typography.labelSmall, color = HokmColors.cardMuted)
                            Text(
                                if (seat.playerId == localPlayerId) "${seat.displayName} (You)" else seat.displayName,
                                style = MaterialTheme.typography.bodyMedium,
                                color = HokmColors.cardText,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        // Reactions are looked up by the occupant's player id. The bubble shows
                        // only when that reaction actually holds an emoji.
                        if (occupantEmoji?.emoji != null) {
                            WaitingRoomEmojiBubble(
                                reaction = occupantEmoji,
                                modifier = Modifier.padding(end = 8.dp),
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (seat.type == SeatType.BOT) {
                                TabletopStatusPill(text = stringResource(R.string.bot_label))
                            }
                            // Only the host can remove a seat, and only bot seats offer the remove
                            // button.
                            if (isHost && seat.type == SeatType.BOT) {
                                IconButton(onClick = { onRemoveSeat(seatIndex) }) {
                                    Icon(Icons.Default.RemoveCircle, contentDescription = stringResource(R.string.remove_bot_cd),
                                        tint = HokmColors.crimsonBright, modifier = Modifier.size(18.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
