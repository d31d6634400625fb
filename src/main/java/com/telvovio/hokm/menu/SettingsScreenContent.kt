/*
 * Lays out the settings screen as one vertically scrolling column of three titled cards (profile,
 * audio and gameplay), each with an icon and a title read from string resources. The caller's
 * MutableState holders pass straight through to the section composables, so this function keeps no
 * state of its own.
 */
package com.telvovio.hokm.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.AppLanguage
import com.telvovio.hokm.ui.components.TabletopSectionCard

@Composable
internal fun SettingsContent(
    padding: PaddingValues,
    displayName: MutableState<String>,
    currentLang: MutableState<AppLanguage>,
    musicEnabled: MutableState<Boolean>,
    soundEnabled: MutableState<Boolean>,
    hapticsEnabled: MutableState<Boolean>,
    serverUrl: MutableState<String>,
    fastBots: MutableState<Boolean>
) {
    // The outer padding comes before verticalScroll, so the scrolling area stays inside the
    // padding the caller supplies. The 16dp padding comes after it, so that space scrolls along
    // with the content rather than staying fixed at the edges.
    Column(
        modifier = Modifier
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Cards stack top to bottom in the order written here, with 14dp between each pair.
        TabletopSectionCard(
            title = stringResource(R.string.settings_profile_section),
            icon = Icons.Default.Person
        ) {
            ProfileSettings(displayName, currentLang)
        }

        TabletopSectionCard(
            title = stringResource(R.string.settings_audio_section),
            icon = Icons.Default.VolumeUp
        ) {
            AudioSettings(musicEnabled, soundEnabled, hapticsEnabled)
        }

        TabletopSectionCard(
            title = stringResource(R.string.settings_gameplay_section),
            icon = Icons.Default.Speed
        ) {
            GameplaySettings(serverUrl, fastBots)
        }
    }
}
