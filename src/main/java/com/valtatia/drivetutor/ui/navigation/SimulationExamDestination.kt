/*
 * Shows the simulated-exam screen for one route. Only the subject type is read from the back-stack
 * entry's arguments, and it is passed with the held controller.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.SimulationExamScreen

/**
 * 模拟考试目的地
 */
internal class SimulationExamDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // The 1 is used only when the arguments bundle is null; if the bundle exists but lacks the
        // key, getInt returns 0.
        val subjectType = entry.arguments?.getInt("subjectType") ?: 1
        SimulationExamScreen(
            navController = navController,
            subjectType = subjectType
        )
    }
}
