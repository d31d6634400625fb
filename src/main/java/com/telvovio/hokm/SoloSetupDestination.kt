/*
 * Renders the setup route and turns the config chosen on screen into a new game. The start
 * callback deals a fresh state and wraps it in a local session backed by the activity's save
 * repository. It then publishes the config and view model to the shared holders and moves to the
 * game route.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.telvovio.hokm.engine.DeckDealer
import com.telvovio.hokm.game.GameViewModel
import com.telvovio.hokm.game.LocalGameSession
import com.telvovio.hokm.menu.SoloSetupScreen
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.persistence.AppSettings

import java.util.UUID

/**
 * Setup route. It starts a game from the config chosen on screen, while home's Resume continues
 * the saved game (LoadSavedGameAction).
 */
@Suppress("FunctionName")
internal class SoloSetupDestination(
    private val navController: NavHostController,
    private val settingsState: State<AppSettings>,
    private val activity: MainActivity,
    private val activeSoloConfig: MutableState<GameConfig?>,
    private val activeGameViewModel: MutableState<GameViewModel?>,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val displayName = settingsState.value.displayName
        // popBackStack returns a Boolean, so the trailing Unit makes the callback a () -> Unit.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onStartGame =
            remember(settingsState, activity, navController) {
                { config: GameConfig ->
                    val newState = DeckDealer.createNewGame("solo_${UUID.randomUUID().toString().take(8)}", config)
                    // The bot delay is 400 ms with fastBots on and 850 ms otherwise.
                    val delayMs = if (settingsState.value.fastBots) 400L else 850L
                    val session =
                        LocalGameSession(
                            newState,
                            activity.container.gameSaveRepository,
                            delayMs,
                        )
                    activeSoloConfig.value = config
                    activeGameViewModel.value = GameViewModel(session)
                    // popUpTo("home") removes the entries above home, this setup route included,
                    // so going back from the game returns to home rather than to setup.
                    navController.navigate("game") { popUpTo("home") }
                    Unit
                }
            }
        SoloSetupScreen(
            displayName = displayName,
            onBack = onBack,
            onStartGame = onStartGame,
        )
    }
}
