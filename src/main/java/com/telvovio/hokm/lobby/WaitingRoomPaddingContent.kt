/*
 * Renders the waiting room for a table: a centred spinner while the table detail is null,
 * otherwise a scrolling column with an invite card and one seat section per team, plus an emoji
 * dock button drawn over the bottom-right corner. Seat actions and emoji picks go to the view
 * model. The tray's open flag is state owned by the caller; this code flips it and clears it after
 * a pick. Reading localPlayerId and seatEmojis here means a change to either recomposes this
 * content.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.TableDetail
import com.telvovio.hokm.model.TeamId
import com.telvovio.hokm.ui.components.EmojiReactionDockButton
import com.telvovio.hokm.ui.theme.HokmColors

@Composable
internal fun WaitingRoomPaddingContent(
    padding: PaddingValues,
    current: TableDetail?,
    viewModel: LobbyViewModel,
    isHost: Boolean,
    clipboard: ClipboardManager,
    localPlayerId: State<String>,
    seatEmojis: State<Map<String, PlayerEmojiReaction>>,
    showEmojiTray: MutableState<Boolean>
) {
    // A null detail means the table has not loaded yet. The early return lets every later use of
    // current rely on the smart cast to non-null.
    if (current == null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = HokmColors.BrassLight)
        }
        return
    }

    // The outer Box lets the dock button sit on top of the scrolling column. The caller's padding
    // is applied once here, and the column adds its own 16 dp inside it.
    Box(modifier = Modifier
        .fillMaxSize()
        .padding(padding)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = HokmColors.WalnutDark.copy(alpha = 0.94f),
                border = BorderStroke(1.5.dp, HokmColors.BrassGold)
            ) {
                WaitingRoomInviteContent(clipboard = clipboard, current = current)
            }

            // Partners sit opposite each other: team A on seats 0 and 2, team B on seats 1 and 3.
            TeamSeatSection(
                team = TeamId.TEAM_A,
                seatIndices = listOf(0, 2),
                seats = current.seats,
                isHost = isHost,
                localPlayerId = localPlayerId.value,
                seatEmojis = seatEmojis.value,
                onSwapTo = remember(viewModel) { { seat -> viewModel.swapSeat(seat) } },
                onAddBot = remember(viewModel) { { seatIdx, diff -> viewModel.addBot(diff, seatIdx) } },
                onRemoveSeat = remember(viewModel) { { seat -> viewModel.removeSeat(seat) } }
            )
            // Each section gets the full seats list and picks its own indices. The
            // remember(viewModel) lambdas keep the same callback instances across recompositions,
            // and the addBot lambda swaps its arguments to match the view model's (difficulty,
            // seat) order.
            TeamSeatSection(
                team = TeamId.TEAM_B,
                seatIndices = listOf(1, 3),
                seats = current.seats,
                isHost = isHost,
                localPlayerId = localPlayerId.value,
                seatEmojis = seatEmojis.value,
                onSwapTo = remember(viewModel) { { seat -> viewModel.swapSeat(seat) } },
                onAddBot = remember(viewModel) { { seatIdx, diff -> viewModel.addBot(diff, seatIdx) } },
                onRemoveSeat = remember(viewModel) { { seat -> viewModel.removeSeat(seat) } }
            )
            // This gap at the end of the scroll lets the last seat section scroll up past the dock
            // button drawn over the bottom-right corner.
            Spacer(Modifier.height(56.dp))
        }
        // The button is declared after the Column, so it draws above it, and BottomEnd keeps it
        // fixed while the column scrolls. Picking an emoji closes the tray first and then sends
        // the emoji through the view model.
        EmojiReactionDockButton(
            expanded = showEmojiTray.value,
            onToggleExpanded = remember { { showEmojiTray.value = !showEmojiTray.value } },
            onSelectEmoji = remember(viewModel) {
                { emoji ->
                    showEmojiTray.value = false
                    viewModel.sendEmoji(emoji)
                }
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
        )
    }
}
