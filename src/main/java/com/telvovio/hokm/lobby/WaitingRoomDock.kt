/*
 * Renders the waiting room's bottom row of actions: a ready toggle for a viewer who holds a seat,
 * and a start button for the host. The seat, host flag and table detail are fixed at construction,
 * and button presses go to LobbyViewModel through setReady and startGame. Content extends
 * ColumnScope, so it can only be called from inside a Column. Either button can be absent, and
 * when neither applies the row is empty.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.SeatInfo
import com.telvovio.hokm.model.SeatType
import com.telvovio.hokm.model.TableDetail
import com.telvovio.hokm.ui.theme.HokmColors

/** Bottom action dock (ready toggle + start game for host). */
data class WaitingRoomDock(
    private val mySeat: SeatInfo?,
    private val viewModel: LobbyViewModel,
    private val isHost: Boolean,
    private val detail: TableDetail,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // When mySeat is null the ready toggle is not drawn, and the host's start button then
            // gets the whole row, because its weight is only measured against siblings.
            if (mySeat != null) {
                // The click sends the opposite of the ready flag held now. The colour, icon and
                // label all read the same mySeat, so they change only when a dock is built with
                // updated seat state.
                OutlinedButton(
                    onClick = { viewModel.setReady(!mySeat.isReady) },
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(1.5.dp, HokmColors.BrassGold),
                    colors =
                        ButtonDefaults.outlinedButtonColors(
                            contentColor =
                                if (mySeat.isReady) HokmColors.EmeraldConfirm else HokmColors.BrassLight,
                        ),
                ) {
                        // The icon repeats what the text beside it says, so it has no content
                        // description of its own.
                        Icon(
                        imageVector = if (mySeat.isReady) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = stringResource(if (mySeat.isReady) R.string.ready else R.string.not_ready),
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            if (isHost) {
                // The button is enabled only with exactly four seats where each is a BOT or ready.
                // For example, two bots plus one ready and one unready human gives false, and
                // three seats gives false whatever their state.
                val canStart = detail.seats.size == 4 && detail.seats.all { it.type == SeatType.BOT || it.isReady }
                // With both buttons shown, weights 1 and 1.2 split the row about 45% to 55% (1/2.2
                // and 1.2/2.2), less the 10dp gap.
                Button(
                    onClick = { viewModel.startGame() },
                    modifier =
                        Modifier
                            .weight(1.2f)
                            .height(50.dp),
                    enabled = canStart,
                    shape = RoundedCornerShape(14.dp),
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = HokmColors.BrassGold,
                            contentColor = HokmColors.WalnutDark,
                        ),
                ) {
                    StartGameLabel()
                }
            }
        }
    }
}
