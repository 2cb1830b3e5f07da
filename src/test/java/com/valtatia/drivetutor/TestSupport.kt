package com.valtatia.drivetutor

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.valtatia.drivetutor.util.Prefs

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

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

fun AppRule.pressBack() {
    activityRule.scenario.onActivity { (it as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

// Texts on screen in layout order
fun AppRule.texts(): List<String> {
    waitForIdle()
    return onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
}

// Scrolls the screen's list to the entry, then taps it
fun AppRule.scrollTap(text: String) {
    onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))
    tap(text)
}

// Home → 练习 → the practice entry, on the question screen of subject 1
fun AppRule.startPractice(title: String) {
    openHome()
    tap("练习")
    scrollTap(title)
}

// The answer counters of the question screen's bottom bar: correct, then wrong
fun AppRule.counts(): Pair<String, String> = texts().let { t -> t.indexOf("上一题").let { t[it + 1] to t[it + 2] } }
