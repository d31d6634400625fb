/*
 * Shows the studio splash; when it finishes, marks it as shown and goes home with the splash
 * removed from the back stack.
 */
package com.telvovio.hokm

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvovio.hokm.menu.StudioSplashScreen

internal class StudioSplashRouteContent(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val onSplashFinished = remember(navController) { {
            // The flag is set before navigating.
            hasShownStudioSplash = true
            navController.navigate("home") {
                // Inclusive removal means back from home cannot return to the splash, and
                // launchSingleTop avoids stacking a second home on top of an existing one.
                popUpTo("splash") { inclusive = true }
                launchSingleTop = true
            }
        } }
        StudioSplashScreen(onFinished = onSplashFinished)
    }
}
