/*
 * Shows the detail screen for one traffic sign, picked by the group and name arguments that are
 * read from the back stack entry and passed with the controller.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.TrafficLogoDetailScreen

/**
 * 交通标志详情路由
 */
class TrafficLogoDetailRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // Each argument falls back to an empty string by itself, so one can be empty while the
        // other holds a value.
        val group = entry.arguments?.getString("group") ?: ""
        val name = entry.arguments?.getString("name") ?: ""
        TrafficLogoDetailScreen(
            navController = navController,
            group = group,
            name = name
        )
    }
}
