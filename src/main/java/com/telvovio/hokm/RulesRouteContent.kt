/*
 * Shows the rules screen; its back action pops one entry off the back stack.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvovio.hokm.menu.RulesScreen

internal class RulesRouteContent(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Remembered per navController, so recompositions reuse the same callback.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        RulesScreen(onBack = onBack)
    }
}
