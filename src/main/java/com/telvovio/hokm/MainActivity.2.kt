package com.telvovio.hokm

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import com.telvovio.hokm.game.MultiplayerMatchSession
import com.telvovio.hokm.home.HomeScreen
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.persistence.AppSettings
import com.telvovio.hokm.tutorial.TutorialGameSession
import com.telvovio.hokm.tutorial.TutorialGuideBanner
import com.telvovio.hokm.tutorial.TutorialGuideState
import com.telvovio.hokm.tutorial.TutorialStep
import com.telvovio.hokm.ui.theme.HokmTheme
import java.util.UUID
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Deferred with lazy because `application` is not yet attached when the activity is
     * constructed; first use happens in onStart or onCreate.
     */
    private val container by lazy {
        (application as HokmApplication).container
    }

    override fun onStart() {
        super.onStart()
        // Music follows visibility: resumed when the activity starts and paused when it stops.
        container.backgroundMusic.onAppForeground()
    }

    override fun onStop() {
        super.onStop()
        container.backgroundMusic.onAppBackground()
    }

    override fun onDestroy() {
        // Audio is released only when the activity is really going away, not on configuration changes.
        if (isFinishing) {
            container.backgroundMusic.release()
            container.soundEffects.release()
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark styles keep the system bar icons light over the transparent status bar and the dark
        // navigation bar.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.parseColor("#261810"))
        )
        setContent {
            HokmTheme {
                // Defaults from AppSettings() apply until the first stored value arrives, so the
                // first frames may use default music, sound and bot-speed settings.
                val settings by container.settingsRepository.settings.collectAsStateWithLifecycle(
                    initialValue = AppSettings()
                )
                // Reruns only when the music flag changes, including the switch from the default
                // to the stored value.
                LaunchedEffect(settings.musicEnabled) {
                    container.backgroundMusic.setEnabled(settings.musicEnabled)
                }
                val scope = rememberCoroutineScope()
                val navController = rememberNavController()
                // The game routes read these three. Each start path sets all of them before
                // navigating, so a config or tutorial session from an earlier game never carries
                // over.
                var activeGameViewModel by remember { mutableStateOf<GameViewModel?>(null) }
                var activeSoloConfig by remember { mutableStateOf<GameConfig?>(null) }
                var activeTutorialSession by remember { mutableStateOf<TutorialGameSession?>(null) }

                // The lambda reads `settings` when invoked, so it flips the latest stored value,
                // not the one seen when the lambda was built.
                val onToggleMusic: () -> Unit = {
                    scope.launch {
                        container.settingsRepository.setMusicEnabled(!settings.musicEnabled)
                    }
                }

                // Route strings here must match the ones passed to navigate and popBackStack
                // below.
                NavHost(navController = navController, startDestination = "home") {
                    composable("home") {
                        HomeScreen(
                            navController = navController,
                            repository = container.gameRepository,
                            musicEnabled = settings.musicEnabled,
                            onToggleMusic = onToggleMusic,
                            onOpenGame = { game, matchId ->
                                activeSoloConfig = null
                                activeTutorialSession = null
                                activeGameViewModel = GameViewModel(
                                    MultiplayerMatchSession(matchId, container.gameRepository),
                                )
                                navController.navigate("game")
                            },
                            onPlayLocal = { config, localPlayerName ->
                                activeTutorialSession = null
                                val sessionId = UUID.randomUUID().toString()
                                activeSoloConfig = config
                                val game = DeckDealer.createNewGame(
                                    sessionId = "solo_${sessionId.take(8)}",
                                    config = config,
                                )
                                val botDelay = if (settings.fastBots) 400L else 850L
                                val session = LocalGameSession(game, container.gameSaveRepository, botDelay)
                                activeGameViewModel = GameViewModel(session)
                                navController.navigate("game")
                            },
                            onStartTutorial = { mode ->
                                val config = GameConfig.soloTeamGame(mode = mode)
                                val game = DeckDealer.createNewGame(
                                    sessionId = "tutorial_${UUID.randomUUID().toString().take(8)}",
                                    config = config,
                                )
                                val tutorialSession = TutorialGameSession(
                                    delegate = LocalGameSession(
                                        initialGame = game,
                                        repository = container.gameSaveRepository,
                                        botDelayMillis = 450L,
                                    ),
                                    repository = container.settingsRepository,
                                )
                                activeSoloConfig = null
                                activeTutorialSession = tutorialSession
                                activeGameViewModel = GameViewModel(tutorialSession)
                                navController.navigate("tutorial")
                            },
                        )
                    }
                    // Fades in milliseconds: 180 in and 140 out going forward, 160 in and 120 out
                    // on back navigation.
                    composable(
                        route = "game",
                        enterTransition = { fadeIn(animationSpec = tween(180)) },
                        exitTransition = { fadeOut(animationSpec = tween(140)) },
                        popEnterTransition = { fadeIn(animationSpec = tween(160)) },
                        popExitTransition = { fadeOut(animationSpec = tween(120)) },
                    ) {
                        // onExit clears the view model before popping, so this route can recompose
                        // with null during its exit fade; rendering nothing then avoids touching a
                        // cleared game.
                        activeGameViewModel?.let { vm ->
                            val soloCfg = activeSoloConfig
                            GameScreen(
                                viewModel = vm,
                                soundEffects = container.soundEffects,
                                soundEnabled = settings.soundEnabled,
                                hapticsEnabled = settings.hapticsEnabled,
                                musicEnabled = settings.musicEnabled,
                                onToggleMusic = onToggleMusic,
                                onExit = {
                                    activeGameViewModel = null
                                    activeSoloConfig = null
                                    navController.popBackStack("home", inclusive = false)
                                },
                                onPlayAgain = soloCfg?.let { baseConfig ->
                                    {
                                        // Each replay gets a fresh session id, e.g. "solo_" plus
                                        // the first 8 characters of a new UUID, so it does not
                                        // reuse the previous game's id.
                                        val sessionId = UUID.randomUUID().toString()
                                        val game = DeckDealer.createNewGame(
                                            sessionId = "solo_${sessionId.take(8)}",
                                            config = baseConfig,
                                        )
                                        // Read at replay time, so a change to fastBots made since
                                        // the last game applies: 400 ms per bot move when on, 850
                                        // ms when off.
                                        val botDelay = if (settings.fastBots) 400L else 850L
                                        // Replacing the view model recomposes this same
                                        // destination with the new game; no navigation happens on
                                        // replay.
                                        activeGameViewModel = GameViewModel(
                                            LocalGameSession(game, container.gameSaveRepository, botDelayMillis = botDelay),
                                        )
                                    }
                                },
                            )
                        }
                    }
                    composable("tutorial") {
                        val vm = activeGameViewModel
                        val tutorialSession = activeTutorialSession
                        // Both must be present; the tutorial banner needs the session to advance
                        // steps, so neither alone is rendered.
                        if (vm != null && tutorialSession != null) {
                            // Until the repository emits, the guide is treated as Inactive.
                            val tutorialGuide by container.settingsRepository.tutorialGuide.collectAsStateWithLifecycle(
                                initialValue = TutorialGuideState.Inactive,
                            )

                            // Keyed on the step, so this runs once per step change and records
                            // completion as soon as the guide reaches COMPLETE.
                            LaunchedEffect(tutorialGuide.currentStep) {
                                if (tutorialGuide.currentStep == TutorialStep.COMPLETE) {
                                    container.settingsRepository.markTutorialCompleted()
                                }
                            }

                            GameScreen(
                                viewModel = vm,
                                soundEffects = container.soundEffects,
                                soundEnabled = settings.soundEnabled,
                                hapticsEnabled = settings.hapticsEnabled,
                                musicEnabled = settings.musicEnabled,
                                onToggleMusic = onToggleMusic,
                                onExit = {
                                    activeGameViewModel = null
                                    activeTutorialSession = null
                                    navController.popBackStack("home", inclusive = false)
                                },
                                onPlayAgain = null,
                                tutorialBanner = {
                                    TutorialGuideBanner(
                                        guide = tutorialGuide,
                                        onAdvance = { tutorialSession.advanceWelcome() },
                                        onFinish = {
                                            scope.launch {
                                                // Launched in the scope remembered at the root of
                                                // setContent, which outlives the tutorial
                                                // destination, so the write is not cancelled when
                                                // this route is popped right after.
                                                container.settingsRepository.markTutorialCompleted()
                                            }
                                            activeGameViewModel = null
                                            activeTutorialSession = null
                                            navController.popBackStack("home", inclusive = false)
                                        },
                                    )
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
