/*
 * Shows the splash screen as a navigation destination and passes only the controller; the
 * animation scope and back stack entry are accepted but not read.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.SplashScreen

/**
 * 启动页路由
 */
class SplashRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        SplashScreen(navController = navController)
    }
}
