package com.telvovio.hokm

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.telvovio.hokm.game.GameViewModel
import com.telvovio.hokm.lobby.LobbyViewModel
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.persistence.AppSettings
import com.telvovio.hokm.tutorial.TutorialGameSession

import kotlinx.coroutines.launch

/**
 * Root content of the activity as a composable lambda. All state shared across screens lives in
 * this composition, not in the back stack.
 */
internal class MainActivityContent(
    private val activity: MainActivity,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                val navController = rememberNavController()
                val scope = rememberCoroutineScope()
                // Default AppSettings() stands in until the repository's first value arrives, so
                // early reads see defaults.
                val settings by activity.container.settingsRepository.settingsFlow.collectAsStateWithLifecycle(AppSettings())
                val hasSavedGame by activity.container.gameSaveRepository.observeHasSavedGame()
                    .collectAsStateWithLifecycle(initialValue = false)
                // Keyed on musicEnabled only, so other settings changes don't reapply music. The
                // first run may see the default settings.
                LaunchedEffect(settings.musicEnabled) {
                    applyMusicSetting(activity, settings)
                }
                // Launched in the composition scope, so a pending toggle is cancelled if this
                // content leaves composition.
                val toggleMusic: () -> Unit = {
                    scope.launch {
                        toggleMusicSetting(activity, settings)
                    }
                }
                // One instance shared by table_browser, create_table and waiting_room, so lobby
                // state carries across those screens.
                val lobbyViewModel = remember {
                    LobbyViewModel(activity.container.apiClient, activity.container.settingsRepository)
                }
                // Held above the NavHost so game and tutorial routes read the same session after
                // navigating. Only the route callbacks below replace or reset these.
                var activeGameViewModel by remember { mutableStateOf<GameViewModel?>(null) }
                var activeSoloConfig by remember { mutableStateOf<GameConfig?>(null) }
                var activeTutorialSession by remember { mutableStateOf<TutorialGameSession?>(null) }
                // The studio splash is only shown once per process.
                val startDestination = remember { if (hasShownStudioSplash) "home" else "splash" }

                // Forward moves slide the new screen in from the right by a twelfth of the width
                // and push the old one left by a sixteenth. Pops mirror this. At 1080 px that is
                // 90 px in and 67 px out.
                NavHost(
                    navController = navController,
                    startDestination = startDestination,
                    enterTransition = {
                        fadeIn(animationSpec = tween(240)) + slideInHorizontally(animationSpec = tween(260)) { it / 12 }
                    },
                    exitTransition = {
                        fadeOut(animationSpec = tween(180)) + slideOutHorizontally(animationSpec = tween(240)) { -it / 16 }
                    },
                    popEnterTransition = {
                        fadeIn(animationSpec = tween(240)) + slideInHorizontally(animationSpec = tween(260)) { -it / 12 }
                    },
                    popExitTransition = {
                        fadeOut(animationSpec = tween(180)) + slideOutHorizontally(animationSpec = tween(240)) { it / 16 }
                    }
                ) {
                    composable(
                        route = "splash",
                        enterTransition = { fadeIn(animationSpec = tween(150)) },
                        exitTransition = { fadeOut(animationSpec = tween(420)) }
                    ) {
                        // The flag is set before navigating, so a recreated activity starts at
                        // home.
                        SplashScreen(
                            onFinished = {
                                hasShownStudioSplash = true
                                navController.navigate("home") {
                                    // Removing the splash stops Back on home from returning to it.
                                    // launchSingleTop avoids a second home entry if onFinished
                                    // fires twice.
                                    popUpTo("splash") { inclusive = true }
                                    launchSingleTop = true
                                }
                            }
                        )
                    }
                    composable(
                        route = "home",
                        enterTransition = {
                            if (initialState.destination.route == "splash") {
                                fadeIn(animationSpec = tween(480))
                            } else {
                                fadeIn(animationSpec = tween(240)) + slideInHorizontally(animationSpec = tween(260)) { it / 12 }
                            }
                        }
                    ) {
                        // Starting the tutorial drops any active solo or online session.
                        // hasResumableGame also counts a game that exists only as a save.
                        HomeScreen(
                            onSolo = { navController.navigate("solo_setup") },
                            onClub = { navController.navigate("table_browser") },
                            onTutorial = {
                                activity.container.tutorialTelemetry.record("tutorial_started")
                                TutorialSound.playTutorialStarted()
                                activeTutorialSession = null
                                activeGameViewModel = null
                                activeSoloConfig = null
                                navController.navigate("tutorial")
                            },
                            onResumeGame = {
                                if (activeGameViewModel != null || activeSoloConfig != null) {
                                    navController.navigate("game")
                                } else {
                                    navController.navigate("solo_setup")
                                }
                            },
                            musicEnabled = settings.musicEnabled,
                            onToggleMusic = {
                                scope.launch {
                                    toggleMusicSetting(activity, settings)
                                }
                            },
                            hasResumableGame = hasSavedGame || activeGameViewModel != null || activeSoloConfig != null
                        )
                    }
                    composable(route = "solo_setup") {
                        SoloSetupScreen(
                            onBack = { navController.popBackStack() },
                            trumpByRandom = settings.trumpByRandom,
                            onStart = { config ->
                                activeGameViewModel?.onCleared()
                                activeSoloConfig = config
                                if (config.isContinueIntent) {
                                    // Continuing builds a view model from the saved game and drops
                                    // solo_setup, so Back from the game returns home. The previous
                                    // view model was cleared just above.
                                    activeGameViewModel = activity.container.gameViewModel(resumeSavedGame = true)
                                    navController.navigate("game") {
                                        popUpTo("solo_setup") { inclusive = true }
                                    }
                                } else {
                                    // A new game passes only the config. Setup stays on the back
                                    // stack, so Back returns to it.
                                    activeGameViewModel = null
                                    navController.navigate("game")
                                }
                            }
                        )
                    }
                    composable(route = "table_browser") {
                        TableBrowserScreen(
                            viewModel = lobbyViewModel,
                            onBack = { navController.popBackStack() }
                        )
                    }
                    composable(route = "create_table") {
                        CreateTableScreen(
                            viewModel = lobbyViewModel,
                            onBack = { navController.popBackStack() },
                            trumpByRandom = settings.trumpByRandom
                        )
                    }
                    composable(route = "waiting_room") {
                        // onMatchStarted builds a fresh, non-resumed view model, while
                        // onGameLoaded adopts the one the waiting room supplies. Both remove the
                        // waiting room from the back stack. onMatchEnded clears the session
                        // without navigating.
                        WaitingRoomScreen(
                            viewModel = lobbyViewModel,
                            onBack = { navController.popBackStack() },
                            onMatchEnded = {
                                activeSoloConfig = null
                                activeGameViewModel = null
                            },
                            onMatchStarted = {
                                activeSoloConfig = null
                                activeGameViewModel = activity.container.gameViewModel(resumeSavedGame = false)
                                navController.navigate("game") {
                                    popUpTo("waiting_room") { inclusive = true }
                                }
                            },
                            onGameLoaded = { gameViewModel ->
                                activeGameViewModel = gameViewModel
                                navController.navigate("game") {
                                    popUpTo("waiting_room") { inclusive = true }
                                }
                            }
                        )
                    }
                    composable(route = "game") {
                        // Either viewModel or config may be null, depending on which route opened
                        // the game.
                        GameScreen(
                            container = activity.container,
                            onBack = { navController.popBackStack() },
                            musicEnabled = settings.musicEnabled,
                            onToggleMusic = toggleMusic,
                            onRules = { navController.navigate("rules") },
                            viewModel = activeGameViewModel,
                            config = activeSoloConfig
                        )
                    }
                    composable(route = "tutorial") {
                        // Settings and telemetry writes run in a launched coroutine, so navigation
                        // never waits for them. Graduating swaps in a tutorial-backed view model
                        // and removes the tutorial route. Skipping clears the session and pops
                        // back.
                        TutorialScreen(
                            onBack = {
                                activity.container.tutorialTelemetry.record("tutorial_closed")
                                TutorialSound.playTutorialEvent()
                                navController.popBackStack()
                            },
                            musicEnabled = settings.musicEnabled,
                            onToggleMusic = toggleMusic,
                            onRules = { navController.navigate("rules") },
                            viewModel = activeGameViewModel,
                            tutorialSession = activeTutorialSession,
                            onStartInGame = { session ->
                                scope.launch {
                                    // Same flag as on skip, so either exit marks the tutorial
                                    // completed.
                                    activity.container.settingsRepository.setTutorialCompleted(true)
                                    activity.container.tutorialTelemetry.record("tutorial_graduated")
                                    TutorialSound.playTutorialEvent()
                                }
                                activeGameViewModel?.onCleared()
                                activeTutorialSession = session
                                activeGameViewModel = activity.container.gameViewModel(tutorialSession = session)
                                navController.navigate("game") {
                                    popUpTo("tutorial") { inclusive = true }
                                }
                            },
                            onSkip = {
                                scope.launch {
                                    activity.container.settingsRepository.setTutorialCompleted(true)
                                    activity.container.tutorialTelemetry.record("tutorial_skipped")
                                }
                                activeGameViewModel?.onCleared()
                                activeTutorialSession = null
                                activeGameViewModel = null
                                navController.popBackStack()
                            }
                        )
                    }
                    // Reached from game and tutorial. Back returns to whichever one opened it.
                    composable(route = "rules") {
                        RulesScreen(onBack = { navController.popBackStack() })
                    }
                    composable(route = "settings") {
                        SettingsScreen(
                            container = activity.container,
                            onBack = { navController.popBackStack() }
                        )
                    }
                }
    }
}
