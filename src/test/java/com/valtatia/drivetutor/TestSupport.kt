package com.valtatia.drivetutor

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.core.view.children
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.valtatia.drivetutor.util.Prefs
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

const val STEM_1 = "机动车驾驶人初次申领驾驶证后的实习期为多长时间？"
const val STEM_3 = "饮酒后驾驶机动车的，一次记多少分？"

// Texts on screen in layout order
fun ComposeTestRule.screenTexts(): List<String> {
    waitForIdle()
    return onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
}

// Later start: the splash passes straight to home
fun AppRule.openHome() {
    Prefs.putBoolean("first_launch", false)
    mainClock.advanceTimeBy(2_000)
    waitForIdle()
}

fun AppRule.tap(text: String, substring: Boolean = false) {
    onNodeWithText(text, substring).performClick()
    waitForIdle()
}

// For nodes below the fold of a scrolling screen (e.g. 我的 on home)
fun AppRule.tapScrolled(text: String, substring: Boolean = false) {
    onNodeWithText(text, substring).performScrollTo().performClick()
    waitForIdle()
}

// Scrolls the screen's lazy list to the entry holding text, then taps it
fun AppRule.pick(text: String) {
    onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))
    tap(text, substring = true)
}

fun AppRule.sees(vararg texts: String) = texts.forEach { onNodeWithText(it, substring = true).assertExists() }

fun AppRule.pressBack() {
    activityRule.scenario.onActivity { (it as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

// Home → 练习 → the practice entry, on the question screen of subject 1
fun AppRule.startPractice(title: String) {
    openHome()
    tap("练习")
    pick(title)
}

// Subject 1 order practice as a user answers it: each pick is an option tapped, submitted, then 下一题
fun AppRule.answerOrderPractice(vararg picks: String) {
    tap("练习")
    tap("顺序练习")
    picks.forEach { tap(it); tapScrolled("确认提交"); tap("下一题") }
    pressBack()
    pressBack()
}

// The answer counters of the question screen's bottom bar: correct, then wrong
fun AppRule.counts(): Pair<String, String> = screenTexts().let { t -> t.indexOf("上一题").let { t[it + 1] to t[it + 2] } }

// The address the page screen's WebView loaded
fun AppRule.webUrl(): String? {
    fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
    return shadowOf(find(activity.window.decorView)).lastLoadedUrl
}
