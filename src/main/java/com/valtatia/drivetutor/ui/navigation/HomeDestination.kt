/*
 * Shows the home screen for one navigation route. The host calls an instance like a function,
 * passing the transition scope and back-stack entry. It reads no route arguments and hands the
 * screen only the controller it was built with.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.HomeScreen

/**
 * 首页目的地
 */
internal class HomeDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        HomeScreen(navController = navController)
    }
}
