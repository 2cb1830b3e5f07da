/*
 * Opens the question list for one chapter. It decodes the URL-encoded chapter name, reads the
 * subject type from the back stack entry, and then passes both to the screen.
 */
package com.valtatia.drivetutor.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.valtatia.drivetutor.ui.screens.ChapterQuestionsScreen
import java.net.URLDecoder

/**
 * 章节题目路由
 */
class ChapterQuestionsRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        val encodedChapterName = entry.arguments?.getString("chapter") ?: ""
        // UTF-8 form decoding turns "Traffic%20Rules" or "Traffic+Rules" into "Traffic Rules", so
        // a literal plus sign must arrive encoded as %2B.
        val chapterName = URLDecoder.decode(encodedChapterName, "UTF-8")
        // As in the other routes, 1 is used only when there is no argument bundle at all.
        val subjectType = entry.arguments?.getInt("subjectType") ?: 1
        ChapterQuestionsScreen(
            navController = navController,
            subjectType = subjectType,
            chapterName = chapterName
        )
    }
}
