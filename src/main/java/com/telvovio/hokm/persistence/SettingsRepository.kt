package com.telvovio.hokm.persistence

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * App settings kept in SharedPreferences, so they survive a restart; settingsFlow emits every change.
 */
class SettingsRepository(context: Context) {
    private val prefs = context.getSharedPreferences("hokm_settings", Context.MODE_PRIVATE)
    private val state = MutableStateFlow(read())

    val settingsFlow: Flow<AppSettings> = state.asStateFlow()

    suspend fun current(): AppSettings = state.value

    suspend fun saveGuestAuth(playerId: String, displayName: String, token: String) =
        update { it.copy(guestPlayerId = playerId, displayName = displayName, guestToken = token) }

    suspend fun setMusicEnabled(enabled: Boolean) = update { it.copy(musicEnabled = enabled) }

    suspend fun setTutorialCompleted(completed: Boolean) = update { it.copy(hasCompletedTutorial = completed) }

    suspend fun saveSettings(
        displayName: String,
        serverUrl: String,
        soundEnabled: Boolean,
        musicEnabled: Boolean,
        hapticsEnabled: Boolean,
        fastBots: Boolean,
    ) = update {
        it.copy(
            displayName = displayName,
            serverUrl = serverUrl,
            soundEnabled = soundEnabled,
            musicEnabled = musicEnabled,
            hapticsEnabled = hapticsEnabled,
            fastBots = fastBots,
        )
    }

    private fun read(): AppSettings {
        val defaults = AppSettings()
        return AppSettings(
            displayName = prefs.getString("displayName", null) ?: defaults.displayName,
            serverUrl = prefs.getString("serverUrl", null) ?: defaults.serverUrl,
            soundEnabled = prefs.getBoolean("soundEnabled", defaults.soundEnabled),
            musicEnabled = prefs.getBoolean("musicEnabled", defaults.musicEnabled),
            hapticsEnabled = prefs.getBoolean("hapticsEnabled", defaults.hapticsEnabled),
            fastBots = prefs.getBoolean("fastBots", defaults.fastBots),
            guestToken = prefs.getString("guestToken", null),
            guestPlayerId = prefs.getString("guestPlayerId", null),
            hasCompletedTutorial = prefs.getBoolean("hasCompletedTutorial", defaults.hasCompletedTutorial),
        )
    }

    private suspend fun update(change: (AppSettings) -> AppSettings) = withContext(Dispatchers.IO) {
        synchronized(this@SettingsRepository) {
            val next = change(state.value)
            prefs.edit()
                .putString("displayName", next.displayName)
                .putString("serverUrl", next.serverUrl)
                .putBoolean("soundEnabled", next.soundEnabled)
                .putBoolean("musicEnabled", next.musicEnabled)
                .putBoolean("hapticsEnabled", next.hapticsEnabled)
                .putBoolean("fastBots", next.fastBots)
                .putString("guestToken", next.guestToken)
                .putString("guestPlayerId", next.guestPlayerId)
                .putBoolean("hasCompletedTutorial", next.hasCompletedTutorial)
                .commit()
            state.value = next
        }
    }
}
