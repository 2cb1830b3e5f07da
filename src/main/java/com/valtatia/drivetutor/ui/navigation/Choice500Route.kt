/*
 * Shows the Choice500 screen for one subject, with subjectType read as an integer argument from
 * the back stack entry.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.Choice500Screen

/**
 * Choice500 页面路由
 */
class Choice500Route(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // The default of 1 applies only when the argument bundle itself is null; Bundle.getInt
        // returns 0 for a missing key in a bundle that exists.
        val subjectType = entry.arguments?.getInt("subjectType") ?: 1
        Choice500Screen(
            navController = navController,
            subjectType = subjectType
        )
    }
}
