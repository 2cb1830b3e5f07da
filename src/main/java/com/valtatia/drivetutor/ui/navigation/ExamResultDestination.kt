/*
 * Shows the exam-result screen for one route. It unpacks subject type, score, total, correct,
 * wrong and minutes from the entry's arguments. It passes them unchanged, with the held
 * controller, to the screen. No values are checked against one another here.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.ExamResultScreen

/**
 * 考试结果目的地
 */
internal class ExamResultDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // Defaults to 1 only without a bundle; a missing key still reads as 0.
        val subjectType = entry.arguments?.getInt("subjectType") ?: 1
        // Each count's 0 fallback matches getInt's own result for a missing key, so the screen
        // sees 0 whether a value was absent or truly zero.
        val score = entry.arguments?.getInt("score") ?: 0
        val total = entry.arguments?.getInt("total") ?: 0
        val correct = entry.arguments?.getInt("correct") ?: 0
        val wrong = entry.arguments?.getInt("wrong") ?: 0
        val minutes = entry.arguments?.getInt("minutes") ?: 0
        ExamResultScreen(
            navController = navController,
            subjectType = subjectType,
            score = score,
            total = total,
            correct = correct,
            wrong = wrong,
            minutes = minutes
        )
    }
}
