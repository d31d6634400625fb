/*
 * Renders the editor for one seat of the solo roster. It shows a team-colored dot with the seat
 * and team labels, a Human/Bot toggle, a name field and, for bots only, a row of difficulty pills.
 * Every edit follows one pattern: copy the shared seats list, replace the entry at index with a
 * modified copy of draft, and assign the new list back to the state so readers of seats recompose.
 * SoloSeatDraftContent builds a fresh SoloSeatContent on each call and renders it, so the class
 * keeps nothing between recompositions; all lasting data lives in seats.
 */
package com.telvovio.hokm.menu

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.TeamId
import com.telvovio.hokm.ui.components.TabletopFilterPill
import com.telvovio.hokm.ui.components.TabletopSegmentedOption
import com.telvovio.hokm.ui.components.tabletopTextFieldColors
import com.telvovio.hokm.ui.theme.HokmColors

/**
 * Draft is the seat's value as of this composition, and every handler copies from it. Index must
 * be a valid position in seats.value, or the list assignment in the handlers throws
 * IndexOutOfBoundsException.
 */
private class SoloSeatContent(
    private val draft: SoloSeatDraft,
    private val index: Int,
    private val team: TeamId,
    private val seatLabel: String,
    private val teamLabel: String,
    private val seats: MutableState<List<SoloSeatDraft>>,
    private val context: Context,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Seat/team label + Human/Bot toggle
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Box(
                        Modifier
                            .size(12.dp)
                            .background(HokmColors.teamColor(team), CircleShape)
                    )
                    // The escape is a bullet separator, so the label reads like "seatLabel •
                    // teamLabel".
                    Text(
                        text = "$seatLabel \u2022 $teamLabel",
                        color = HokmColors.WalnutDark,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
                Row(
                    modifier = Modifier
                        .background(HokmColors.ParchmentCream, RoundedCornerShape(10.dp))
                        .padding(3.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The two selected flags are negations of each other, so exactly one option is
                    // highlighted at a time.
                    TabletopSegmentedOption(
                        text = stringResource(R.string.seat_human),
                        selected = !draft.isBot,
                        onClick = { selectHuman(seats, index, draft) }
                    )
                    TabletopSegmentedOption(
                        text = stringResource(R.string.seat_bot),
                        selected = draft.isBot,
                        onClick = { selectBot(seats, index, draft) }
                    )
                }
            }

            // Seat name field
            OutlinedTextField(
                value = draft.name,
                onValueChange = { newVal -> renameSeat(seats, index, draft, newVal) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = tabletopTextFieldColors()
            )

            // Difficulty selector (shown when bot is selected)
            if (draft.isBot) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    for (diff in BotDifficulty.entries) {
                        // Weight 1f on every pill splits the row's width evenly among all
                        // BotDifficulty entries.
                        TabletopFilterPill(
                            label = GameTextFormatter.difficultyName(context, diff),
                            selected = draft.difficulty == diff,
                            onClick = { selectDifficulty(seats, index, draft, diff) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }
    }

    /**
     * Only isBot changes, so difficulty survives the switch. A seat set to a difficulty, then to
     * Human, then back to Bot shows the same difficulty again.
     */
    private fun selectHuman(seats: MutableState<List<SoloSeatDraft>>, index: Int, draft: SoloSeatDraft) {
        // The list is copied rather than changed in place, because only assigning a new value to
        // seats.value writes to the state.
        val list = seats.value.toMutableList()
        list[index] = draft.copy(isBot = false)
        seats.value = list
    }

    private fun selectBot(seats: MutableState<List<SoloSeatDraft>>, index: Int, draft: SoloSeatDraft) {
        val list = seats.value.toMutableList()
        list[index] = draft.copy(isBot = true)
        seats.value = list
    }

    private fun renameSeat(seats: MutableState<List<SoloSeatDraft>>, index: Int, draft: SoloSeatDraft, newVal: String) {
        val list = seats.value.toMutableList()
        // Take(20) limits the name to 20 characters. A 25-character paste keeps only its first 20,
        // and a shorter or empty value passes through unchanged.
        list[index] = draft.copy(name = newVal.take(20))
        seats.value = list
    }

    /**
     * Sets the bot's difficulty through the same copy, replace and assign sequence as the other
     * handlers. It is only reachable while the seat is a bot, because only then are the pills
     * shown.
     */
    private fun selectDifficulty(
        seats: MutableState<List<SoloSeatDraft>>,
        index: Int,
        draft: SoloSeatDraft,
        diff: BotDifficulty
    ) {
        val list = seats.value.toMutableList()
        list[index] = draft.copy(difficulty = diff)
        seats.value = list
    }
}

/** One seat's editor in the solo roster. */
@Composable
internal fun SoloSeatDraftContent(
    draft: SoloSeatDraft,
    index: Int,
    team: TeamId,
    seatLabel: String,
    teamLabel: String,
    seats: MutableState<List<SoloSeatDraft>>,
    context: Context,
) = SoloSeatContent(draft, index, team, seatLabel, teamLabel, seats, context).Content()
