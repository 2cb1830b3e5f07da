/*
 * Starts the app under Robolectric as a launcher would (MAIN/LAUNCHER intent on MainActivity), waits
 * past the splash and prints the texts on screen: on the first start each onboarding page, then home
 * after 进入首页; then starts it a second time. Not part of the test suite; run it with
 * mvn -B -ntp test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.valtatia.drivetutor

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun launch() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ActivityScenario.launch<MainActivity>(intent).use {
            println("splash: " + rule.screenTexts())
            rule.mainClock.advanceTimeBy(2_000)
            for (page in 1..3) {
                println("first start, page $page: " + rule.screenTexts())
                if (page < 3) rule.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
            }
            rule.onNodeWithText("进入首页").performClick()
            println("home: " + rule.screenTexts())
        }
        ActivityScenario.launch<MainActivity>(intent).use {
            rule.mainClock.advanceTimeBy(2_000)
            println("second start: " + rule.screenTexts())
        }
    }
}
