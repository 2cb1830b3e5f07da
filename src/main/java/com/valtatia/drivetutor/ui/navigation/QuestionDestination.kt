/*
 * Shows the question-answering screen for one route. It reads a practice type and a subject type
 * from the entry's arguments and passes both, with the held controller, to the screen.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.QuestionScreen

/**
 * 答题目的地
 */
internal class QuestionDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // Bundle.getString returns null for an absent key, so "order" is used both when the key is
        // missing and when there is no bundle.
        val practiceType = entry.arguments?.getString("practiceType") ?: "order"
        // The 1 applies only when there is no bundle; a missing key reads as 0.
        val subjectType = entry.arguments?.getInt("subjectType") ?: 1
        QuestionScreen(
            navController = navController,
            practiceType = practiceType,
            subjectType = subjectType
        )
    }
}
