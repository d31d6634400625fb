/*
 * Renders the match-rules section of the create-table form as a column extension: a target-score
 * pill row, two toggle rows and a turn-timer pill row. It holds no state of its own. Every control
 * reads and writes the MutableIntState or MutableState holders passed in by the caller, so the
 * caller owns the chosen values. The locale is used only to format the numbers shown on pill
 * labels.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.NumberFormatter
import com.telvovio.hokm.ui.components.TabletopFilterPill
import com.telvovio.hokm.ui.components.TabletopToggleRow
import com.telvovio.hokm.ui.theme.HokmColors
import java.util.Locale

/** Match options: target score, Kot scoring, below-ten redeal and turn timer. */
@Composable
internal fun ColumnScope.CreateTableRulesContent(
    locale: Locale,
    targetScore: MutableIntState,
    kotEnabled: MutableState<Boolean>,
    redealEnabled: MutableState<Boolean>,
    timerSec: MutableIntState,
) {
    Text(
        stringResource(R.string.target_score_label),
        style = MaterialTheme.typography.labelLarge,
        color = HokmColors.WalnutDark,
        fontWeight = FontWeight.Bold,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Pills act as a single choice. A pill shows as selected only when the state equals its
        // option exactly, so a targetScore outside 3, 5 and 7 (for example 4) leaves no pill
        // highlighted. Each pill gets weight(1f), which splits the row width into equal thirds
        // here.
        listOf(3, 5, 7).forEach { option ->
            TabletopFilterPill(
                selected = targetScore.intValue == option,
                onClick = { targetScore.intValue = option },
                label = stringResource(R.string.target_points_option, NumberFormatter.formatInt(option, locale)),
                modifier = Modifier.weight(1f),
            )
        }
    }

    // The toggle writes the new checked value straight into the shared boolean state, and that
    // same state drives the checked display on the next recomposition.
    TabletopToggleRow(
        checked = kotEnabled.value,
        onCheckedChange = { kotEnabled.value = it },
        icon = Icons.Default.WorkspacePremium,
        title = stringResource(R.string.kot_scoring_label),
        supporting = stringResource(R.string.kot_scoring_desc),
    )

    TabletopToggleRow(
        checked = redealEnabled.value,
        onCheckedChange = { redealEnabled.value = it },
        icon = Icons.Default.Refresh,
        title = stringResource(R.string.below_ten_redeal_label),
        supporting = stringResource(R.string.below_ten_redeal_desc),
    )

    Text(
        stringResource(R.string.turn_timer),
        style = MaterialTheme.typography.labelLarge,
        color = HokmColors.WalnutDark,
        fontWeight = FontWeight.Bold,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Zero means the timer is off and gets its own label instead of a formatted "0". Every
        // other option is a number of seconds: 45, for example, is formatted with the locale and
        // placed into the timer_seconds string. With four weighted pills, each takes a quarter of
        // the row.
        listOf(0, 30, 45, 60).forEach { option ->
            TabletopFilterPill(
                selected = timerSec.intValue == option,
                onClick = { timerSec.intValue = option },
                label = if (option == 0) stringResource(R.string.timer_off) else stringResource(R.string.timer_seconds, NumberFormatter.formatInt(option, locale)),
                modifier = Modifier.weight(1f),
            )
        }
    }
}
