/*
 * Renders the audio part of the settings screen: three switch rows, each tied to one caller-owned
 * Boolean state, followed by a muted credit line. Each row reads its state during composition and
 * writes the new checked value from its callback, so the switch and the state stay in step.
 * AudioSettings wraps the three states in a new object on every composition and calls it with its
 * receiver scope, which invoke does not use.
 */
package com.telvovio.hokm.menu

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.telvovio.hokm.R
import com.telvovio.hokm.ui.components.TabletopToggleRow
import com.telvovio.hokm.ui.theme.HokmColors

/** Three [TabletopToggleRow]s for music / sound / haptics plus the music credit line. */
private class SettingsScreenToggles(
    private val musicEnabled: MutableState<Boolean>,
    private val soundEnabled: MutableState<Boolean>,
    private val hapticsEnabled: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") columnScope: ColumnScope,
    ) {
        // The rows are emitted in the order music, sound, haptics, so the enclosing column shows
        // them from top to bottom in that order.
        TabletopToggleRow(
            title = stringResource(R.string.background_music),
            icon = Icons.Default.MusicNote,
            checked = musicEnabled.value,
            onCheckedChange = { musicEnabled.value = it },
        )
        TabletopToggleRow(
            title = stringResource(R.string.sound_effects),
            icon = Icons.Default.GraphicEq,
            checked = soundEnabled.value,
            onCheckedChange = { soundEnabled.value = it },
        )
        TabletopToggleRow(
            title = stringResource(R.string.haptic_feedback),
            icon = Icons.Default.Vibration,
            checked = hapticsEnabled.value,
            onCheckedChange = { hapticsEnabled.value = it },
        )
        // The credit line always comes after the toggles and holds no state of its own.
        Text(
            stringResource(R.string.music_credit),
            color = HokmColors.InkMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** The audio section of the settings screen. */
@Composable
internal fun ColumnScope.AudioSettings(
    musicEnabled: MutableState<Boolean>,
    soundEnabled: MutableState<Boolean>,
    hapticsEnabled: MutableState<Boolean>,
) = SettingsScreenToggles(musicEnabled, soundEnabled, hapticsEnabled)(this)
