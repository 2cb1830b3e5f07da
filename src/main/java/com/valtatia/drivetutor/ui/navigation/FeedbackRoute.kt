/*
 * Shows the feedback screen as a navigation destination and passes only the controller; the
 * animation scope and back stack entry are accepted but not read.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.FeedbackScreen

/**
 * 反馈路由
 */
class FeedbackRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        FeedbackScreen(navController = navController)
    }
}
