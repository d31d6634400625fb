package com.telvovio.hokm.game

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.model.TeamId
import com.telvovio.hokm.ui.theme.HokmColors
import java.util.Locale

// Top score bar: the two team score chips, the hokm suit badge, and the last-trick, music and exit buttons.
@Composable
private fun TopScoreHudBar(
    view: PlayerGameView,
    locale: Locale,
    musicEnabled: Boolean,
    onToggleMusic: () -> Unit,
    onShowLastTrick: () -> Unit,
    onExit: () -> Unit,
) {
    val context = LocalContext.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = HokmColors.WalnutDark,
        shadowElevation = 6.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both chips get the same `targetScore`; each team's match score and trick count
                // come from its own fields.
                ScoreChip(
                    TeamId.TEAM_A,
                    stringResource(R.string.team_a_short),
                    view.matchScoreTeamA,
                    view.targetScore,
                    view.tricksTeamA,
                    locale,
                )
                ScoreChip(
                    TeamId.TEAM_B,
                    stringResource(R.string.team_b_short),
                    view.matchScoreTeamB,
                    view.targetScore,
                    view.tricksTeamB,
                    locale,
                )
            }

            // Copied into a local so the null check below smart-casts it to non-null.
            val hokmSuit = view.hokmSuit
            // With no hokm suit the badge is left out, and SpaceBetween then pushes the score
            // chips and the buttons to the two ends.
            if (hokmSuit != null) {
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = HokmColors.WalnutMid,
                    border = BorderStroke(1.2.dp, HokmColors.BrassGold),
                ) {
                    Text(
                        text = hokmSuit.name.lowercase(context.resources.configuration.locales[0]),
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = HokmColors.BrassGold,
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The last-trick button exists only once a trick has completed, so the right-hand
                // group narrows before that.
                if (view.lastCompletedTrick != null) {
                    IconButton(
                        onClick = onShowLastTrick,
                        modifier = Modifier.size(34.dp),
                    ) {
                        Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
                    }
                }
                IconButton(
                    onClick = onToggleMusic,
                    modifier = Modifier.size(34.dp),
                ) {
                    // A text glyph stands in for an icon here; it switches with `musicEnabled`,
                    // and the click only reports the toggle.
                    Text(text = if (musicEnabled) "\u266A" else "\u2013")
                }
                IconButton(
                    onClick = onExit,
                    modifier = Modifier.size(34.dp),
                ) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = null)
                }
            }
        }
    }
}
