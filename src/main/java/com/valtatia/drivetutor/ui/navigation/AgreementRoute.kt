/*
 * Opens the agreement screen, with the page address and title read as string arguments from the
 * back stack entry.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.AgreementScreen

/**
 * 协议页面路由
 */
class AgreementRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // These lookups have no fallback, so url and title stay null when absent, and the screen
        // gets them as nullable values.
        val url = entry.arguments?.getString("url")
        val title = entry.arguments?.getString("title")
        AgreementScreen(
            navController = navController,
            url = url,
            title = title
        )
    }
}
