/*
 * Flips the stored music flag by writing the inverse of the current settings value.
 */
package com.telvovio.hokm

import androidx.compose.runtime.State
import com.telvovio.hokm.persistence.AppSettings

internal suspend fun toggleMusic(activity: MainActivity, settings: State<AppSettings>) {
    activity.container.settingsRepository.setMusicEnabled(!settings.value.musicEnabled)
}
