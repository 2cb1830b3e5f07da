/*
 * Shows the traffic sign list for one group. The group comes from the back stack entry's string
 * arguments and is passed, along with the controller, to the list screen.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.TrafficLogoListScreen

/**
 * 交通标志列表路由
 */
class TrafficLogoListRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // If the argument bundle or the group key is absent, the value becomes an empty string, so
        // the screen never gets a null group.
        val group = entry.arguments?.getString("group") ?: ""
        TrafficLogoListScreen(
            navController = navController,
            group = group
        )
    }
}
