/*
 * Renders the home menu route. It reads whether a saved game exists and whether the tutorial is
 * done, builds one remembered callback per menu action, and passes all of them to HomeScreen. Most
 * callbacks only push a route; the tutorial callback first fills the shared session and view-model
 * holders, and the resume callback hands loading to LoadSavedGameAction in a coroutine. The
 * holders are mutable state shared with other destinations, so what is written here is what later
 * routes read.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.telvovio.hokm.game.GameViewModel
import com.telvovio.hokm.menu.HomeScreen
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.persistence.AppSettings
import com.telvovio.hokm.tutorial.TutorialGameSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal class HomeDestination(
    private val navController: NavHostController,
    private val settingsState: State<AppSettings>,
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val hasSavedGameState: State<Boolean>,
    private val activeTutorialSession: MutableState<TutorialGameSession?>,
    private val activeGameViewModel: MutableState<GameViewModel?>,
    private val activeSoloConfig: MutableState<GameConfig?>,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Reading .value during composition subscribes this route, so HomeScreen recomposes
        // whenever either flag changes.
        val hasSavedGame = hasSavedGameState.value
        val hasCompletedTutorial = settingsState.value.hasCompletedTutorial
        // Each callback is remembered against the objects it calls, so HomeScreen gets the same
        // lambda instance across recompositions until one of those keys changes.
        val onNavigateToSoloSetup = remember(navController) {
            {
                navController.navigate("solo_setup")
            }
        }
        val onNavigateToTableBrowser = remember(navController) {
            {
                navController.navigate("table_browser")
            }
        }
        // Settings are read when the callback runs, not when it is remembered, so a changed
        // display name or bot speed reaches the next tutorial without rebuilding the lambda.
        val onNavigateToTutorial = remember(settingsState, navController) {
            {
                startTutorial(
                    navController = navController,
                    settingsState = settingsState,
                    activeTutorialSession = activeTutorialSession,
                    activeGameViewModel = activeGameViewModel,
                )
            }
        }
        // The saved game is loaded off the composition, in the activity's coroutine scope, and
        // continued as it was saved: no new deal replaces it.
        val onResumeSaved = remember(scope, activity, settingsState, navController) {
            {
                scope.launch {
                    LoadSavedGameAction(
                        activity = activity,
                        navController = navController,
                        settings = settingsState,
                        activeSoloConfig = activeSoloConfig,
                        activeGameViewModel = activeGameViewModel,
                    ).loadSavedGame()
                }
                // scope.launch returns a Job, and ending with Unit keeps the lambda typed as () ->
                // Unit rather than () -> Job.
                Unit
            }
        }
        val onNavigateToRules = remember(navController) {
            {
                navController.navigate("rules")
            }
        }
        val onNavigateToSettings = remember(navController) {
            {
                navController.navigate("settings")
            }
        }
        HomeScreen(
            hasSavedGame,
            hasCompletedTutorial,
            onNavigateToSoloSetup,
            onNavigateToTableBrowser,
            onNavigateToTutorial,
            onResumeSaved,
            onNavigateToRules,
            onNavigateToSettings,
        )
    }

    private fun startTutorial(
        navController: NavHostController,
        settingsState: State<AppSettings>,
        activeTutorialSession: MutableState<TutorialGameSession?>,
        activeGameViewModel: MutableState<GameViewModel?>,
    ) {
        // With fastBots on, the session delay is halved: 300 ms instead of 600 ms.
        val delayMs = if (settingsState.value.fastBots) 300L else 600L
        val tutorialSession =
            TutorialGameSession(
                settingsState.value.displayName,
                delayMs,
            )
        // Both holders are set before navigate is called, and the view model wraps this same
        // session, so when the tutorial route opens, both already refer to one shared session.
        activeTutorialSession.value = tutorialSession
        activeGameViewModel.value = GameViewModel(tutorialSession)
        navController.navigate("tutorial")
    }
}
