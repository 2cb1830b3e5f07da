/*
 * Starts the app under Robolectric as a launcher would (MAIN/LAUNCHER intent on MainActivity), waits
 * past the splash and prints the texts on screen. Not part of the test suite; run it with
 * mvn -B -ntp test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.valtatia.drivetutor

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

fun ComposeTestRule.screenTexts(): List<String> {
    waitForIdle()
    return onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
}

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
            println("first screen: " + rule.screenTexts())
        }
    }
}
