/*
 * Composable route that shows the create-table screen with the host name prefilled from the
 * current settings display name, and maps its back and created callbacks onto navigation.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvovio.hokm.lobby.CreateTableScreen
import com.telvovio.hokm.lobby.LobbyViewModel
import com.telvovio.hokm.persistence.AppSettings

@Composable
internal fun CreateTableRoute(
    lobbyViewModel: LobbyViewModel,
    navController: NavHostController,
    settings: State<AppSettings>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    CreateTableScreen(
        viewModel = lobbyViewModel,
        defaultHostName = settings.value.displayName,
        onBack = remember(navController) { { navController.popBackStack() } },
        onCreated = remember(navController) {
            {
                navController.navigate("waiting_room") {
                    // Entries above table_browser, including this screen, are removed before
                    // waiting_room is pushed, so going back from the waiting room lands on the
                    // table browser.
                    popUpTo("table_browser")
                }
            }
        },
    )
}
