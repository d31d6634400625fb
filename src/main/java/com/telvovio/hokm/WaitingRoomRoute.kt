/*
 * Composable route for the waiting room. When the game starts, it takes the lobby's handoff and
 * builds a remote game session from it. It then puts a new game view model into the shared state
 * and navigates to the game screen.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvovio.hokm.game.GameViewModel
import com.telvovio.hokm.game.RemoteGameSession
import com.telvovio.hokm.lobby.LobbyViewModel
import com.telvovio.hokm.lobby.WaitingRoomScreen
import com.telvovio.hokm.model.GameConfig

@Composable
internal fun WaitingRoomRoute(
    lobbyViewModel: LobbyViewModel,
    navController: NavHostController,
    activity: MainActivity,
    activeSoloConfig: MutableState<GameConfig?>,
    activeGameViewModel: MutableState<GameViewModel?>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    WaitingRoomScreen(
        viewModel = lobbyViewModel,
        onBackToBrowser = remember(navController) { { navController.popBackStack() } },
        onGameStarted = remember(lobbyViewModel, activity, navController) {
            {
                val handoff = lobbyViewModel.handoffToRemoteGameSession()
                // A null handoff leaves the shared state and navigation unchanged.
                if (handoff != null) {
                    val (tableId, _, initialView) = handoff
                    // Third argument is passed explicitly as null; only the fifth uses its default.
                    val session = RemoteGameSession(
                        activity.container.apiClient,
                        tableId,
                        null,
                        initialView,
                    )
                    // Clears any previous solo config before the remote game's view model is
                    // installed.
                    activeSoloConfig.value = null
                    activeGameViewModel.value = GameViewModel(session)
                    navController.navigate("game") {
                        // Pops every entry above home, so going back from the game returns to home
                        // instead of the lobby screens.
                        popUpTo("home")
                    }
                }
            }
        },
    )
}
