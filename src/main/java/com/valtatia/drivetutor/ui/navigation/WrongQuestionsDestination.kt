/*
 * Shows the wrong-questions screen for one route. The host calls an instance like a function. It
 * reads no route arguments and passes the screen only the controller it was constructed with.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.WrongQuestionsScreen

/**
 * 错题集目的地
 */
internal class WrongQuestionsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        WrongQuestionsScreen(navController = navController)
    }
}
