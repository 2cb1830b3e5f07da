/*
 * Shows the practice screen for one route. It reads the subject type from the back-stack entry's
 * arguments and passes it, with the held controller, to the screen.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.PracticeScreen

/**
 * 练习目的地
 */
internal class PracticeDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 is used only when the
        // entry has no arguments bundle at all; a missing key yields 0.
        val subjectType = entry.arguments?.getInt("subjectType") ?: 1
        PracticeScreen(navController = navController, subjectType = subjectType)
    }
}
