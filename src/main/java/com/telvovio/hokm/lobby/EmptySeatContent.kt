/*
 * Draws an empty lobby seat as a single row, with the seat label and a hint text stacked on the
 * left and, when isHost is true, an outlined button on the right. The composable keeps no state of
 * its own. A click only forwards this seat's index and a difficulty to onAddBot, so the caller
 * decides what adding a bot does.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.ui.theme.HokmColors

// Content of an empty seat: its label, a hint, and for the host a button to add a bot.
@Composable
internal fun EmptySeatContent(
    isHost: Boolean,
    onAddBot: (Int, BotDifficulty) -> Unit,
    seatIndex: Int,
    seatLabel: String,
) {
    // SpaceBetween pushes the text column to the start and the button to the end; when there is no
    // button, the column sits alone at the start.
    Row(
        Modifier
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            Text(
                seatLabel,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = HokmColors.WalnutDark,
            )
            Text(
                stringResource(R.string.empty_seat_tap_move),
                style = MaterialTheme.typography.bodySmall,
                color = HokmColors.InkMuted,
            )
        }
        // Non-hosts get no button, so onAddBot can only be triggered from this seat when isHost is
        // true.
        if (isHost) {
            OutlinedButton(
                onClick = { onAddBot(seatIndex, BotDifficulty.MEDIUM) },
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, HokmColors.BrassGold),
            ) {
                Text(stringResource(R.string.add_bot))
            }
        }
    }
}
