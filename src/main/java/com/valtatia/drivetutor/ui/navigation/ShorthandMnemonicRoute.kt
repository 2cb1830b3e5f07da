/*
 * Shows the shorthand mnemonic screen as a navigation destination and passes only the controller;
 * the animation scope and back stack entry parameters are accepted but not read.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.ShorthandMnemonicScreen

/**
 * 速记口诀路由
 */
class ShorthandMnemonicRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        ShorthandMnemonicScreen(navController = navController)
    }
}
