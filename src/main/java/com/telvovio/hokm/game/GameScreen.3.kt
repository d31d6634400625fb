package com.telvovio.hokm.game

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.NumberFormatter
import com.telvovio.hokm.model.TeamId
import com.telvovio.hokm.ui.theme.HokmColors
import java.util.Locale

/**
 * Team score chip. Shows:
 * - the team's match score against the target,
 * - the trick count for the current hand.
 */
@Composable
private fun ScoreChip(
    team: TeamId,
    label: String,
    matchScore: Int,
    target: Int,
    tricks: Int,
    locale: Locale,
) {
    // The border takes the team highlight at 60% alpha, so it tints the chip without outweighing
    // the text.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = HokmColors.walnutMid,
        border = BorderStroke(1.dp, HokmColors.teamHighlight(team).copy(alpha = 0.6f)),
    ) {
        // Tight vertical padding keeps the two text lines compact inside the chip.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A 7dp dot in the team's solid colour marks which team the chip belongs to.
                Box(
                    Modifier
                        .size(7.dp)
                        .background(HokmColors.teamColor(team), CircleShape),
                )
                // Reads as label, score, slash, target, e.g. label "Us", score 3, target 7 gives
                // "Us 3/7". Both numbers go through NumberFormatter with the same locale as the
                // tricks line below, so every number in the chip is formatted for one locale.
                Text(
                    text = "$label ${NumberFormatter.formatInt(matchScore, locale)}/${NumberFormatter.formatInt(target, locale)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = HokmColors.parchmentCream,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Trick count for the current hand, shown with a localized label.
            Text(
                text = stringResource(R.string.tricks_chip_label, NumberFormatter.formatInt(tricks, locale)),
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                color = HokmColors.brassLight,
            )
        }
    }
}
