/*
 * Renders the bottom dock of the solo setup screen: an optional hint and a start button that turns
 * the seat drafts and rule settings into a GameConfig. The class gets state holders shared with
 * the rest of the setup screen and is drawn as a composable through invoke. The holders are read
 * only when the button is clicked, so the config reflects the latest edits. Starting is blocked
 * unless hasHuman is true.
 */
package com.telvovio.hokm.menu

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.telvovio.hokm.R
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.model.PlayerSetupSpec
import com.telvovio.hokm.ui.components.TabletopStickyBottomDock
import com.telvovio.hokm.ui.theme.HokmColors

/**
 * The mutable holders are passed in by the caller, and this class only reads them.
 */
internal class SoloSetupStartDock(
    private val hasHuman: Boolean,
    private val seats: MutableState<List<SoloSeatDraft>>,
    private val targetScore: MutableIntState,
    private val kotScoringEnabled: MutableState<Boolean>,
    private val allowBelowTenRedeal: MutableState<Boolean>,
    private val onStartGame: (GameConfig) -> Unit,
) {
    @Composable
    operator fun invoke() {
        TabletopStickyBottomDock {
            // The hint explains why the button below is disabled, since both depend on hasHuman.
            if (!hasHuman) {
                Text(
                    stringResource(R.string.solo_need_human_hint),
                    color = HokmColors.BrassLight,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // On click, each seat draft becomes a PlayerSetupSpec whose id is "p_" plus the seat
            // index, so seat 2 gets "p_2" and, if its name is blank, "Player 3". Difficulty is
            // passed only for bots and is null otherwise. The last argument is the inverse of
            // isBot. Specs keep the order of the seats list.
            Button(
                onClick = {
                    val specs = seats.value.map { draft ->
                        PlayerSetupSpec(
                            "p_${draft.seatIndex}",
                            // Blank names fall back to a numbered default
                            draft.name.trim().ifEmpty { "Player ${draft.seatIndex + 1}" },
                            draft.seatIndex,
                            draft.isBot,
                            if (draft.isBot) draft.difficulty else null,
                            !draft.isBot,
                        )
                    }
                    onStartGame(
                        GameConfig(
                            specs,
                            targetScore.intValue,
                            kotScoringEnabled.value,
                            allowBelowTenRedeal.value,
                        )
                    )
                },
                enabled = hasHuman,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = HokmColors.BrassGold,
                    contentColor = HokmColors.WalnutDark,
                ),
            ) {
                Text(stringResource(R.string.start_game), style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}
