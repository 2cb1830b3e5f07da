/*
 * Shows the settings screen as a navigation destination and passes only the controller; the
 * animation scope and back stack entry are accepted but not read.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.SettingsScreen

/**
 * 设置路由
 */
class SettingsRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        SettingsScreen(navController = navController)
    }
}
