/*
 * Checks the launch path: a splash, then a three-page onboarding that can be skipped or swiped to
 * its end, and a later launch that goes straight home. It uses an empty compose rule and launches
 * MainActivity itself. That lets one test start the activity twice and see state kept between
 * launches.
 */
package com.valtatia.drivetutor

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Waits after the click, so the next assertion sees the new screen.
     */
    private fun ComposeTestRule.click(text: String) {
        onNodeWithText(text).performClick()
        waitForIdle()
    }

    @Test
    fun firstStartSkipsOnboardingToHome() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("驾考助手").assertExists()
            // Two seconds of virtual time get past the splash.
            rule.mainClock.advanceTimeBy(2_000)
            rule.onNodeWithText("1 / 3").assertExists()
            rule.click("跳过")
            rule.onNodeWithText("模拟考试").assertExists()
        }
    }

    @Test
    fun onboardingEndsOnThirdPageAndLaterStartsGoHome() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.mainClock.advanceTimeBy(2_000)
            rule.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
            rule.waitForIdle()
            rule.onNodeWithText("2 / 3").assertExists()
            rule.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
            rule.waitForIdle()
            rule.onNodeWithText("3 / 3").assertExists()
            // On the last page the skip button is gone, and only 进入首页 leaves.
            rule.onNodeWithText("跳过").assertDoesNotExist()
            rule.click("进入首页")
            rule.onNodeWithText("模拟考试").assertExists()
        }
        // A second launch in the same test; with onboarding finished, the page counter must not
        // appear.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.mainClock.advanceTimeBy(2_000)
            rule.waitForIdle()
            rule.onNodeWithText("模拟考试").assertExists()
            rule.onNodeWithText("1 / 3").assertDoesNotExist()
        }
    }
}
