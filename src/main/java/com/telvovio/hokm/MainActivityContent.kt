/*
 * Builds the app's whole Compose UI as one navigation host, with state hoisted above it that every
 * route shares. Settings and whether a saved game exists are collected from repositories in a
 * lifecycle-aware way and passed down as State objects. The active game view model, solo config
 * and tutorial session sit in mutable states that routes write and the game and tutorial routes
 * read, so a game is handed from one screen to another through these states rather than through
 * navigation arguments. Replacing or dropping the game view model clears the old one through a
 * disposable effect.
 */
package com.telvovio.hokm

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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

import com.telvovio.hokm.engine.DeckDealer
import com.telvovio.hokm.game.GameScreen
import com.telvovio.hokm.game.GameViewModel
import com.telvovio.hokm.game.LocalGameSession
import com.telvovio.hokm.lobby.LobbyViewModel
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.persistence.AppSettings
import com.telvovio.hokm.tutorial.TutorialGameSession

import kotlinx.coroutines.launch

import java.util.UUID

/**
 * Implements the composable function type, so MainActivity can build one instance and call it
 * inside setContent. It holds only the activity and reaches every service through the activity's
 * container.
 */
internal class MainActivityContent(
    private val activity: MainActivity,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                val navController = rememberNavController()
                val scope = rememberCoroutineScope()
                // Starts with a default AppSettings until the repository emits. The State itself,
                // not just its value, goes to routes and to toggleMusic, so each reads the latest
                // settings when it runs rather than a captured copy.
                val settingsState = activity.container.settingsRepository.settingsFlow.collectAsStateWithLifecycle(AppSettings())
                val settings by settingsState
                // Defaults to false, so until the repository reports otherwise, the home route
                // treats no saved game as present.
                val hasSavedGameState = activity.container.gameSaveRepository.observeHasSavedGame()
                    .collectAsStateWithLifecycle(initialValue = false)
                // Keyed on the flag, so it runs on first composition and then only when
                // musicEnabled flips, pushing each change to the background music player.
                LaunchedEffect(settings.musicEnabled) {
                    activity.container.backgroundMusic.setEnabled(settings.musicEnabled)
                }
                // Wraps the suspend helper in a plain callback that GameScreen and the tutorial
                // route can take. The launch runs in the composition's scope, so it is cancelled
                // if this content leaves composition.
                val toggleMusic: () -> Unit = {
                    scope.launch {
                        toggleMusic(activity, settingsState)
                    }
                }
                // Remembered so the table browser, create-table and waiting-room routes share one
                // lobby view model across recompositions and route changes.
                val lobbyViewModel = remember {
                    LobbyViewModel(activity.container.apiClient, activity.container.settingsRepository)
                }
                // These states are created above the NavHost so that a route which starts a game
                // can set them and the game route can read the same instance afterwards.
                val gameViewModelState = remember { mutableStateOf<GameViewModel?>(null) }
                val soloConfigState = remember { mutableStateOf<GameConfig?>(null) }
                val tutorialSessionState = remember { mutableStateOf<TutorialGameSession?>(null) }
                var activeGameViewModel by gameViewModelState
                var activeSoloConfig by soloConfigState
                // A view model that a route replaces or drops is cleared here, so its session
                // closes (bots stop, a remote session stops reconnecting).
                val shownGameViewModel = activeGameViewModel
                // Keyed on the current instance. When the state moves from view model A to B or to
                // null, the effect for A is disposed and clears A; leaving composition clears the
                // current one too.
                DisposableEffect(shownGameViewModel) {
                    onDispose { shownGameViewModel?.onCleared() }
                }
                // The studio splash is only shown once per process.
                val startDestination = remember { if (hasShownStudioSplash) "home" else "splash" }

                // By default every move fades and slides slightly: a forward move slides in from a
                // twelfth of the width, e.g. 90 px on a 1080 px screen, and a pop reverses the
                // direction of both slides.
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
                    // The splash only fades, quickly in and slowly out, with no slide.
                    composable(
                        route = "splash",
                        enterTransition = { fadeIn(animationSpec = tween(150)) },
                        exitTransition = { fadeOut(animationSpec = tween(420)) }
                    ) {
                        with(StudioSplashRouteContent(navController)) { Content(it) }
                    }
                    composable(
                        route = "home",
                        enterTransition = {
                            if (initialState.destination.route == "splash") {
                                // Coming straight from the splash, home only fades in over 480 ms,
                                // so the splash's 420 ms fade-out and this fade overlap instead of
                                // sliding.
                                fadeIn(animationSpec = tween(480))
                            } else {
                                fadeIn(animationSpec = tween(240)) + slideInHorizontally(animationSpec = tween(260)) { it / 12 }
                            }
                        }
                    ) {
                        // Home receives the shared game, config and tutorial states, so whatever
                        // it sets is what the game and tutorial routes later read.
                        HomeDestination(
                            navController, settingsState, scope, activity, hasSavedGameState,
                            tutorialSessionState, gameViewModelState, soloConfigState,
                        )(this, it)
                    }
                    composable(route = "solo_setup") {
                        // Solo setup writes the config and game view model states that the game
                        // route reads.
                        SoloSetupDestination(navController, settingsState, activity, soloConfigState, gameViewModelState)(this, it)
                    }
                    composable(route = "table_browser") {
                        TableBrowserDestination(lobbyViewModel, navController)(this, it)
                    }
                    composable(route = "create_table") {
                        CreateTableRoute(lobbyViewModel, navController, settingsState, this, it)
                    }
                    composable(route = "waiting_room") {
                        // Like solo setup, the waiting room gets the config and game states, so it
                        // can set the game that the game route then shows.
                        WaitingRoomRoute(lobbyViewModel, navController, activity, soloConfigState, gameViewModelState, this, it)
                    }
                    composable(
                        route = "game",
                        enterTransition = { fadeIn(animationSpec = tween(180)) },
                        exitTransition = { fadeOut(animationSpec = tween(140)) },
                        popEnterTransition = { fadeIn(animationSpec = tween(160)) },
                        popExitTransition = { fadeOut(animationSpec = tween(120)) },
                    ) {
                        // onExitGame clears the view model before popping, so this route can
                        // recompose with null during its exit fade; rendering nothing then avoids
                        // touching a cleared game.
                        activeGameViewModel?.let { vm ->
                            val soloCfg = activeSoloConfig
                            // The flags are read from current settings on each recomposition.
                            // onPlayAgain is null when no solo config is stored, so a game started
                            // without one gets no replay callback.
                            GameScreen(
                                viewModel = vm,
                                soundEffects = activity.container.soundEffects,
                                soundEnabled = settings.soundEnabled,
                                hapticsEnabled = settings.hapticsEnabled,
                                musicEnabled = settings.musicEnabled,
                                onToggleMusic = toggleMusic,
                                onExitGame = {
                                    activeGameViewModel = null
                                    activeSoloConfig = null
                                    navController.popBackStack("home", inclusive = false)
                                },
                                onPlayAgain = soloCfg?.let { baseConfig ->
                                    {
                                        // Each replay gets a fresh game id, e.g. "solo_" plus
                                        // the first 8 characters of a new UUID, so it does not
                                        // reuse the previous game's id.
                                        val sessionId = UUID.randomUUID().toString()
                                        // The replay reuses the stored config unchanged; only the
                                        // id and deal are new.
                                        val game = DeckDealer.createNewGame(
                                            gameId = "solo_${sessionId.take(8)}",
                                            config = baseConfig,
                                        )
                                        // Fast bots wait 400 ms instead of 850 ms.
                                        val botDelay = if (settings.fastBots) 400L else 850L
                                        // Setting a new view model triggers the disposable effect
                                        // above, which clears the previous game's session, while
                                        // this route stays on screen.
                                        activeGameViewModel = GameViewModel(
                                            LocalGameSession(game, activity.container.gameSaveRepository, botDelayMs = botDelay),
                                        )
                                    }
                                },
                            )
                        }
                    }
                    // The tutorial reuses the game view model state and also holds its own
                    // tutorial session state, along with settings and the music toggle.
                    composable(route = "tutorial") {
                        with(
                            GameRouteContent(
                                activity, toggleMusic, navController, gameViewModelState, tutorialSessionState,
                                settingsState, scope,
                            )
                        ) { Content(it) }
                    }
                    // Reached from home. Back returns to it.
                    composable(route = "rules") {
                        // Rules only need the nav controller, to go back.
                        with(RulesRouteContent(navController)) { Content(it) }
                    }
                    composable(route = "settings") {
                        // Settings get the activity, which gives them access to the container's
                        // services.
                        with(SettingsRouteContent(activity, navController)) { Content(it) }
                    }
                }
    }
}
