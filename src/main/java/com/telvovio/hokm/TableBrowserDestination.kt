/*
 * Renders the lobby's table browser with a view model supplied from outside, and wires its back,
 * create-table and waiting-room actions to nav-controller calls.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.telvovio.hokm.lobby.LobbyViewModel
import com.telvovio.hokm.lobby.TableBrowserScreen

@Suppress("FunctionName")
internal class TableBrowserDestination(
    private val lobbyViewModel: LobbyViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // popBackStack returns a Boolean, so the trailing Unit keeps onBack a () -> Unit. The two
        // navigate callbacks need no Unit because navigate already returns Unit.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onCreateTable = remember(navController) { { navController.navigate("create_table") } }
        val onWaitingRoom = remember(navController) { { navController.navigate("waiting_room") } }
        TableBrowserScreen(
            viewModel = lobbyViewModel,
            onBack = onBack,
            onCreateTable = onCreateTable,
            onEnteredWaitingRoom = onWaitingRoom,
        )
    }
}
