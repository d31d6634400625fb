package com.telvovio.hokm

import android.app.Application
import android.content.Context
import com.telvovio.hokm.audio.BackgroundMusicManager
import com.telvovio.hokm.audio.SoundEffects
import com.telvovio.hokm.network.HokmApiClient
import com.telvovio.hokm.persistence.GameSaveRepository
import com.telvovio.hokm.persistence.SettingsRepository

/**
 * Holds the one [AppContainer] of the process, so every activity instance shares the same
 * repositories, API client and audio.
 */
class HokmApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}

/** The app-wide objects, each built once from the application context. */
class AppContainer(context: Context) {
    val settingsRepository = SettingsRepository(context)
    val gameSaveRepository = GameSaveRepository(context)
    val apiClient = HokmApiClient(settingsRepository)
    val backgroundMusic = BackgroundMusicManager(context)
    val soundEffects = SoundEffects(context)
}
