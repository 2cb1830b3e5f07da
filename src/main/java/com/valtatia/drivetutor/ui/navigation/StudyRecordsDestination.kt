/*
 * Shows the study-records screen for one navigation route. The host calls an instance like a
 * function. No route arguments are read; the screen receives only the controller held since
 * construction.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.StudyRecordsScreen

/**
 * 学习记录目的地
 */
internal class StudyRecordsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        StudyRecordsScreen(navController = navController)
    }
}
