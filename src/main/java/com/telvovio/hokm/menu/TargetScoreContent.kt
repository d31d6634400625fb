/*
 * Renders the match-setup controls for the target score and two rule toggles, writing each choice
 * straight into state objects handed in by the caller. Content places a bold label, then a row of
 * three equal-width pills for the target, then two toggle rows. Each control reads its state
 * during composition, so a click changes the value and the next recomposition shows it as selected
 * or checked. The locale is used only to format the numbers on the pills.
 */
package com.telvovio.hokm.menu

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
import androidx.compose.runtime.remember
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

class TargetScoreContent(
    private val locale: Locale,
    private val targetScore: MutableIntState,
    private val kotScoringEnabled: MutableState<Boolean>,
    private val allowBelowTenRedeal: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            stringResource(R.string.target_score_label),
            style = MaterialTheme.typography.labelLarge,
            color = HokmColors.WalnutDark,
            fontWeight = FontWeight.Bold
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Selectable target scores, one equally weighted pill each
            listOf(3, 5, 7).forEach { target ->
                TabletopFilterPill(
                    label = stringResource(
                        R.string.target_points_option,
                        NumberFormatter.formatInt(target, locale)
                    ),
                    selected = targetScore.intValue == target,
                    onClick = remember(target) { { targetScore.intValue = target } },
                    modifier = Modifier.weight(1f)
                )
            }
        }
        // Each toggle callback assigns the new checked value directly to its own state and changes
        // no other setting.
        TabletopToggleRow(
            title = stringResource(R.string.kot_scoring_label),
            icon = Icons.Default.WorkspacePremium,
            checked = kotScoringEnabled.value,
            onCheckedChange = remember { { checked: Boolean -> kotScoringEnabled.value = checked } },
            supporting = stringResource(R.string.kot_scoring_desc)
        )
        TabletopToggleRow(
            title = stringResource(R.string.below_ten_redeal_label),
            icon = Icons.Default.Refresh,
            checked = allowBelowTenRedeal.value,
            onCheckedChange = remember { { checked: Boolean -> allowBelowTenRedeal.value = checked } },
            supporting = stringResource(R.string.below_ten_redeal_desc)
        )
    }
}
