/*
 * Makes the traffic sign category screen a navigation destination and hands it the controller this
 * route was built with, so the screen can navigate onward.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.TrafficLogoCategoryScreen

/**
 * 交通标志分类路由
 */
class TrafficLogoCategoryRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // The animation scope and back stack entry are not read here.
        TrafficLogoCategoryScreen(navController = navController)
    }
}
