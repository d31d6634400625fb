/*
 * Renders the gameplay part of the settings screen: a bold bot-speed label, two pills that share
 * one Boolean state, and a one-line field that edits the server URL string. The caller owns both
 * MutableStates. The UI reads them during composition and writes them only from its click and edit
 * callbacks, so each change shows up on recomposition. GameplaySettings builds a new wrapper
 * object on every composition and calls it with its ColumnScope receiver, which invoke never uses.
 */
package com.telvovio.hokm.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.telvovio.hokm.ui.components.TabletopFilterPill
import com.telvovio.hokm.ui.components.tabletopTextFieldColors
import com.telvovio.hokm.ui.theme.HokmColors

/** Bot-speed pill row plus the online-server URL text field. */
private class SettingsScreenSpeedAndServer(
    private val serverUrl: MutableState<String>,
    private val fastBots: MutableState<Boolean>,
) {
    /**
     * The scope argument is unused, so the three children go straight into the caller's column and
     * stack in order: label, pill row, then text field.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") columnScope: ColumnScope,
    ) {
        Text(
            stringResource(R.string.bot_speed),
            color = HokmColors.WalnutDark,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Normal is selected exactly when fastBots is false, so one pill is always shown as
            // selected. Giving both pills weight(1f) splits the row's width evenly between them.
            TabletopFilterPill(
                label = stringResource(R.string.bot_speed_normal),
                selected = !fastBots.value,
                onClick = { fastBots.value = false },
                modifier = Modifier.weight(1f),
            )
            TabletopFilterPill(
                label = stringResource(R.string.bot_speed_fast),
                selected = fastBots.value,
                onClick = { fastBots.value = true },
                modifier = Modifier.weight(1f),
            )
        }
        // Every edit is written straight into serverUrl with no trimming or checks, and the field
        // always shows whatever that state currently holds.
        OutlinedTextField(
            value = serverUrl.value,
            onValueChange = { serverUrl.value = it },
            label = { Text(stringResource(R.string.server_url_label)) },
            placeholder = { Text("http://203.0.113.10:8080") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = tabletopTextFieldColors(),
        )
    }
}

/** The gameplay section of the settings screen. */
@Composable
internal fun ColumnScope.GameplaySettings(
    serverUrl: MutableState<String>,
    fastBots: MutableState<Boolean>,
) = SettingsScreenSpeedAndServer(serverUrl, fastBots)(this)
