/*
 * Draws the game destination that runs alongside a tutorial session. It reads the view model and
 * tutorial session that other code has placed in shared mutable state, renders GameScreen with a
 * tutorial banner as its overlay, and reports each step change to the activity. Both ways out
 * clear those two shared states and pop back to the home route. Finishing the tutorial also
 * records completion through the outer coroutine scope.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvovio.hokm.game.GameScreen
import com.telvovio.hokm.game.GameViewModel
import com.telvovio.hokm.persistence.AppSettings
import com.telvovio.hokm.tutorial.TutorialGameSession
import com.telvovio.hokm.tutorial.TutorialGuideBanner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GameRouteContent(
    private val activity: MainActivity,
    private val onToggleMusic: () -> Unit,
    private val navController: NavHostController,
    private val activeGameViewModel: MutableState<GameViewModel?>,
    private val activeTutorialSession: MutableState<TutorialGameSession?>,
    private val settings: State<AppSettings>,
    private val scope: CoroutineScope
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Draws nothing unless both the view model and the tutorial session are set, so callers
        // must fill both before navigating here.
        val vm = activeGameViewModel.value ?: return
        val tutorialSession = activeTutorialSession.value ?: return
        val tutorialState by tutorialSession.tutorialState.collectAsStateWithLifecycle()
        val tutorialStep = tutorialState.currentStep
        // Restarts whenever the tutorial advances to another step
        LaunchedEffect(tutorialStep) {
            // Hands the activity the full tutorial state as it stands when the new step arrives.
            activity.onTutorialStepChanged(tutorialState)
        }
        // Keyed only on navController; the lambda reads the shared states when it is called, so it
        // never holds stale values.
        val onExitToHome: () -> Unit = remember(navController) {
            {
                // Clearing the shared states before popping lets the view model and session be
                // dropped, and a later visit draws nothing until new ones are set.
                activeGameViewModel.value = null
                activeTutorialSession.value = null
                // Home itself stays on the stack because inclusive is false.
                navController.popBackStack("home", inclusive = false)
            }
        }
        // The settings values are read during composition, so a change to the sound, haptics or
        // music flags recomposes the screen with the new values.
        GameScreen(
            viewModel = vm,
            soundEffects = activity.container.soundEffects,
            soundEnabled = settings.value.soundEnabled,
            hapticsEnabled = settings.value.hapticsEnabled,
            musicEnabled = settings.value.musicEnabled,
            onToggleMusic = onToggleMusic,
            onExitGame = onExitToHome,
            tutorialOverlay = {
                TutorialGuideBanner(
                    guide = tutorialState,
                    // Only WELCOME waits for this tap; later steps advance with the play.
                    onAdvanceWelcome = { tutorialSession.advanceWelcome() },
                    onFinishTutorial = {
                        scope.launch {
                            // Launched in the scope remembered at the root of the content, which
                            // outlives the tutorial destination, so the write is not cancelled
                            // when this route is popped right after.
                            activity.container.settingsRepository.setTutorialCompleted(true)
                        }
                        activeGameViewModel.value = null
                        activeTutorialSession.value = null
                        navController.popBackStack("home", inclusive = false, saveState = false)
                    }
                )
            }
        )
    }
}
