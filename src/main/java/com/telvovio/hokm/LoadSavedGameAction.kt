/*
 * Restores a saved solo game: it loads the save, wraps it in a session with a delay chosen from
 * settings, publishes the config and a new view model to shared state, then opens the game route.
 */
package com.telvovio.hokm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.telvovio.hokm.game.GameViewModel
import com.telvovio.hokm.game.LocalGameSession
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.persistence.AppSettings

internal class LoadSavedGameAction(
    private val activity: MainActivity,
    private val navController: NavHostController,
    private val settings: State<AppSettings>,
    private val activeSoloConfig: MutableState<GameConfig?>,
    private val activeGameViewModel: MutableState<GameViewModel?>
) {
    suspend fun loadSavedGame() {
        // With no save, it returns early and does not navigate.
        val saved = activity.container.gameSaveRepository.loadGame() ?: return
        // 400 when fastBots is on, otherwise 850.
        val delay = if (settings.value.fastBots) 400L else 850L
        val session = LocalGameSession(saved, activity.container.gameSaveRepository, delay)
        // Both states are set before navigating, so the destination can read them when it
        // composes.
        activeSoloConfig.value = saved.config
        activeGameViewModel.value = GameViewModel(session)
        navController.navigate("game")
    }
}
