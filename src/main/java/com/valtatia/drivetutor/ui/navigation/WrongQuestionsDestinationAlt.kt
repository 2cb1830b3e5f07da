/*
 * Shows the same wrong-questions screen as WrongQuestionsDestination, under a second route. Its
 * output is identical to the first; no arguments are read, so the two routes cannot tell the
 * screen which one opened it.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.WrongQuestionsScreen

/**
 * 错题集目的地（第二个路由）
 */
internal class WrongQuestionsDestinationAlt(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        WrongQuestionsScreen(navController = navController)
    }
}
