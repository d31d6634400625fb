/*
 * Renders one bordered card for each solo seat draft, in list order, labeled with its seat name
 * and its team name. Content reads the shared seat list during composition, works out a team and
 * two labels for each draft, and passes the same state down to SoloSeatDraftContent, so edits made
 * there replace the list and recompose these cards.
 */
package com.telvovio.hokm.menu

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.model.SeatPosition
import com.telvovio.hokm.ui.theme.HokmColors

internal class SeatListContent(
    private val seats: MutableState<List<SoloSeatDraft>>,
    private val context: Context,
) {
    @Composable
    fun ColumnScope.Content() {
        // idx is the draft's position in the list, while draft.seatIndex decides the team and the
        // seat label; both are passed on separately and need not be equal.
        seats.value.forEachIndexed { idx, draft ->
            val team = SeatPosition.teamForSeat(draft.seatIndex)
            // This when has no else branch, so the compiler requires these four cases to cover
            // every result of fromIndex.
            val seatLabel = when (SeatPosition.fromIndex(draft.seatIndex)) {
                SeatPosition.SOUTH -> stringResource(R.string.seat_south)
                SeatPosition.EAST -> stringResource(R.string.seat_east)
                SeatPosition.NORTH -> stringResource(R.string.seat_north)
                SeatPosition.WEST -> stringResource(R.string.seat_west)
            }
            val teamLabel = GameTextFormatter.teamName(context, team)
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = HokmColors.ParchmentWarm,
                border = BorderStroke(1.dp, HokmColors.ParchmentBorder)
            ) {
                SoloSeatDraftContent(
                    draft = draft,
                    index = idx,
                    team = team,
                    seatLabel = seatLabel,
                    teamLabel = teamLabel,
                    seats = seats,
                    context = context,
                )
            }
        }
    }
}
