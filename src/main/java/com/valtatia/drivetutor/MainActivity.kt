/*
 * Hosts the whole app as one Compose navigation graph that starts at the splash route. Each route
 * pattern maps to a destination. Most destinations are built by a factory that takes the
 * NavController, and the value it returns is then called with the composable scope and the
 * back-stack entry. Path arguments named through the ints helper are parsed as Int, and every
 * other path argument stays a String. Other screens build matching strings such as
 * "question/$type/$subjectType" to navigate. The question screen sits inside a nested graph, so it
 * can be popped by that graph's route.
 */
package com.valtatia.drivetutor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.valtatia.drivetutor.ui.navigation.AgreementRoute
import com.valtatia.drivetutor.ui.navigation.ChapterQuestionsRoute
import com.valtatia.drivetutor.ui.navigation.Choice500Route
import com.valtatia.drivetutor.ui.navigation.ExamResultDestination
import com.valtatia.drivetutor.ui.navigation.FeedbackRoute
import com.valtatia.drivetutor.ui.navigation.HomeDestination
import com.valtatia.drivetutor.ui.navigation.MineDestination
import com.valtatia.drivetutor.ui.navigation.PracticeDestination
import com.valtatia.drivetutor.ui.navigation.PracticeResultDestination
import com.valtatia.drivetutor.ui.navigation.QuestionDestination
import com.valtatia.drivetutor.ui.navigation.QuestionProgressDestination
import com.valtatia.drivetutor.ui.navigation.SecrecyRoute
import com.valtatia.drivetutor.ui.navigation.SettingsRoute
import com.valtatia.drivetutor.ui.navigation.ShorthandMnemonicRoute
import com.valtatia.drivetutor.ui.navigation.SimulationExamDestination
import com.valtatia.drivetutor.ui.navigation.SplashRoute
import com.valtatia.drivetutor.ui.navigation.StudyRecordsDestination
import com.valtatia.drivetutor.ui.navigation.TrafficLogoCategoryRoute
import com.valtatia.drivetutor.ui.navigation.TrafficLogoDetailRoute
import com.valtatia.drivetutor.ui.navigation.TrafficLogoListRoute
import com.valtatia.drivetutor.ui.navigation.WebViewRoute
import com.valtatia.drivetutor.ui.navigation.WrongQuestionsDestination
import com.valtatia.drivetutor.ui.navigation.WrongQuestionsDestinationAlt
import com.valtatia.drivetutor.ui.screens.OnboardingScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The controller is remembered across recompositions of this content and handed to
            // every destination, so all screens share one back stack.
            val nav = rememberNavController()
            // Int 参数用 IntType，其余为字符串；url/title 为可空的查询参数
            fun ints(vararg names: String) = names.map { navArgument(it) { type = NavType.IntType } }
            fun nullable(vararg names: String) = names.map {
                // A null default makes each query parameter optional, so a navigated string can
                // leave url or title out and still match.
                navArgument(it) { type = NavType.StringType; nullable = true; defaultValue = null }
            }
            // Destinations are matched by route pattern string, and "splash" is the one shown when
            // the graph is first created.
            NavHost(nav, startDestination = "splash") {
                composable("splash") { SplashRoute(nav)(this, it) }
                composable("onboarding") { OnboardingScreen(nav) }
                composable("home") { HomeDestination(nav)(this, it) }
                composable("mine") { MineDestination(nav)(this, it) }
                // Only the subject is passed here; for example "practice/4" gives subjectType = 4
                // as an Int.
                composable("practice/{subjectType}", ints("subjectType")) { PracticeDestination(nav)(this, it) }
                // 嵌套图的路由为 question，答题页里 popUpTo("question") 才能把本页弹出
                navigation(startDestination = "question/{practiceType}/{subjectType}", route = "question") {
                    // practiceType is not listed in ints, so it arrives as a String such as
                    // "order" or "collect", while subjectType is parsed as Int. MineScreen's
                    // "question/collect/<subject>" also lands here.
                    composable("question/{practiceType}/{subjectType}", ints("subjectType")) { QuestionDestination(nav)(this, it) }
                }
                // currentIndex is a position in the current question list, passed as an Int so the
                // progress grid can outline that cell.
                composable("question_progress/{practiceType}/{subjectType}/{currentIndex}", ints("subjectType", "currentIndex")) {
                    QuestionProgressDestination(nav)(this, it)
                }
                // All five numeric segments are Ints. PracticeResultScreen passes this exact
                // pattern string to popUpTo, so any change to a segment name must be made there
                // too.
                composable(
                    "practice_result/{practiceType}/{subjectType}/{total}/{correct}/{wrong}/{time}",
                    ints("subjectType", "total", "correct", "wrong", "time")
                ) { PracticeResultDestination(nav)(this, it) }
                composable("simulation_exam/{subjectType}", ints("subjectType")) { SimulationExamDestination(nav)(this, it) }
                // ExamResultScreen uses this exact pattern in popUpTo when retaking, so the two
                // strings must stay identical.
                composable(
                    "exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}",
                    ints("subjectType", "score", "total", "correct", "wrong", "minutes")
                ) { ExamResultDestination(nav)(this, it) }
                composable("choice500/{subjectType}", ints("subjectType")) { Choice500Route(nav)(this, it) }
                composable("secrecy/{subjectType}", ints("subjectType")) { SecrecyRoute(nav)(this, it) }
                // chapter is left as a String; PracticeScreen URL-encodes chapter names before
                // building this route.
                composable("chapter_questions/{subjectType}/{chapter}", ints("subjectType")) { ChapterQuestionsRoute(nav)(this, it) }
                composable("wrong_questions") { WrongQuestionsDestination(nav)(this, it) }
                composable("my_wrong_questions") { WrongQuestionsDestinationAlt(nav)(this, it) }
                composable("study_records") { StudyRecordsDestination(nav)(this, it) }
                composable("settings") { SettingsRoute(nav)(this, it) }
                composable("feedback") { FeedbackRoute(nav)(this, it) }
                composable("shorthand_mnemonic") { ShorthandMnemonicRoute(nav)(this, it) }
                composable("traffic_logo_category") { TrafficLogoCategoryRoute(nav)(this, it) }
                // group is a plain String path segment.
                composable("traffic_logo_list/{group}") { TrafficLogoListRoute(nav)(this, it) }
                // Both group and name are plain String path segments.
                composable("traffic_logo_detail/{group}/{name}") { TrafficLogoDetailRoute(nav)(this, it) }
                // The webview and agreement routes share the same optional url and title query
                // arguments, which openPage fills in using Uri.encode.
                composable("webview?url={url}&title={title}", nullable("url", "title")) { WebViewRoute(nav)(this, it) }
                composable("agreement?url={url}&title={title}", nullable("url", "title")) { AgreementRoute(nav)(this, it) }
            }
        }
    }
}
