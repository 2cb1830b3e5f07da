/*
 * Shows the practice-result screen for one route. It unpacks practice type, subject type, total,
 * correct, wrong and time from the entry's arguments. It passes them as read, with the held
 * controller, and makes no check that correct plus wrong equals total.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.PracticeResultScreen

/**
 * 练习结果目的地
 */
internal class PracticeResultDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // getString returns null for a missing key, so "order" covers both a missing key and a
        // missing bundle.
        val practiceType = entry.arguments?.getString("practiceType") ?: "order"
        val subjectType = entry.arguments?.getInt("subjectType") ?: 1
        // These 0 fallbacks equal getInt's result for an absent key, so an absent count and a zero
        // count look the same.
        val total = entry.arguments?.getInt("total") ?: 0
        val correct = entry.arguments?.getInt("correct") ?: 0
        val wrong = entry.arguments?.getInt("wrong") ?: 0
        val time = entry.arguments?.getInt("time") ?: 0
        PracticeResultScreen(
            navController = navController,
            practiceType = practiceType,
            subjectType = subjectType,
            total = total,
            correct = correct,
            wrong = wrong,
            time = time
        )
    }
}
