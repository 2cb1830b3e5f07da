/*
 * Shows the answer-progress screen for one route. It reads practice type, subject type and current
 * index from the back-stack entry's arguments. It forwards them with the held controller.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.QuestionProgressScreen

/**
 * 答题进度目的地
 */
internal class QuestionProgressDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // "order" is used when the key is absent or there is no bundle, since getString yields
        // null in both cases.
        val practiceType = entry.arguments?.getString("practiceType") ?: "order"
        val subjectType = entry.arguments?.getInt("subjectType") ?: 1
        // A missing key also gives 0, so index 0 cannot be told apart from "not supplied".
        val currentIndex = entry.arguments?.getInt("currentIndex") ?: 0
        QuestionProgressScreen(
            navController = navController,
            practiceType = practiceType,
            subjectType = subjectType,
            currentIndex = currentIndex
        )
    }
}
