/*
 * Draws one seat row in a team's waiting-room list: an avatar circle in the team's colour, the
 * occupant's name over a seat-label-and-status line, an emoji badge while a reaction is present,
 * and, for the host, a remove button on seats the local player does not hold.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.SeatInfo
import com.telvovio.hokm.model.SeatType
import com.telvovio.hokm.model.TeamId
import com.telvovio.hokm.ui.components.WaitingRoomSeatEmojiBadge
import com.telvovio.hokm.ui.theme.HokmColors

/**
 * The name column has weight 1f, so it takes the leftover width and pushes the badge and button to
 * the row's end.
 */
@Composable
internal fun TeamSeatRowContent(
    team: TeamId,
    reaction: PlayerEmojiReaction?,
    isHost: Boolean,
    occupant: SeatInfo,
    localPlayerId: String,
    onRemoveSeat: (Int) -> Unit,
    seatIndex: Int,
    seatLabel: String
) = Row(
    Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically
) {
    Surface(Modifier.size(34.dp), CircleShape, HokmColors.teamColor(team)) {
        TeamSeatAvatar(occupant)
    }
    Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
        Text(
            text = occupant.displayName,
            color = HokmColors.WalnutDark,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
        val status = when {
            // Bot seats show their difficulty name instead of ready state, and a bot with no
            // difficulty set is shown as MEDIUM.
            occupant.type == SeatType.BOT -> GameTextFormatter.difficultyName(LocalContext.current, occupant.botDifficulty ?: BotDifficulty.MEDIUM)
            occupant.isReady -> stringResource(R.string.ready)
            else -> stringResource(R.string.not_ready)
        }
        // The text joins the seat label and status with a bullet, and the colour follows isReady
        // alone, so a bot seat turns green only when its isReady flag is set.
        Text(
            text = "$seatLabel • $status",
            color = if (occupant.isReady) HokmColors.EmeraldConfirm else HokmColors.InkMuted,
            style = MaterialTheme.typography.bodySmall
        )
    }
    // With no reaction, the badge is left out entirely and takes no space in the row.
    if (reaction != null) {
        WaitingRoomSeatEmojiBadge(reaction.emoji, reaction.id)
    }
    // Only the host may remove other players from their seats
    if (isHost && occupant.playerId != localPlayerId) {
        // The click reports the seat index passed by the caller, not a player id, so the caller
        // must pass this row's real seat position.
        IconButton(onClick = { onRemoveSeat(seatIndex) }) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
    }
}
