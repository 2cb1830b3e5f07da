package com.valtatia.drivetutor

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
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
