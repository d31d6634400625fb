/*
 * Shows the settings screen, hands it the settings repository from the activity's container, and
 * pops one back-stack entry on back.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvovio.hokm.menu.SettingsScreen

internal class SettingsRouteContent(
    private val activity: MainActivity,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val settingsRepository = activity.container.settingsRepository
        // Remembered per navController, so the callback is not recreated on each recomposition.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        SettingsScreen(settingsRepository = settingsRepository, onBack = onBack)
    }
}
