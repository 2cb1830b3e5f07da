/*
 * Checks the traffic-sign screens and the mnemonics list. A category shows only its own signs, a
 * tapped sign opens its detail, and every mnemonic title is listed with its text.
 */
package com.valtatia.drivetutor

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrafficSignsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun categoryListAndDetailShowTheTappedSign() {
        rule.openHome()
        rule.pick("交通标志")
        rule.sees("警告标志", "指示标志")
        rule.tap("禁令标志")
        rule.sees("禁止通行", "限制速度")
        // A sign of another category is absent from the chosen category's list.
        rule.onNodeWithText("注意行人").assertDoesNotExist()
        rule.tap("禁止鸣喇叭")
        rule.sees("禁令标志", "表示在该路段内禁止机动车鸣喇叭。")
        rule.pressBack()
        rule.tap("限制速度")
        rule.sees("表示该路段的最高行驶速度不得超过标志上的数值。")
    }

    @Test
    fun mnemonicsListShowsEveryEntry() {
        rule.openHome()
        rule.pick("速记口诀")
        listOf(
            "记分口诀" to "酒驾十二不商量", "灯光口诀" to "会车百五换近光", "让行口诀" to "转弯让直行",
            "年龄口诀" to "小车十八可申领", "事故口诀" to "停车开灯设警告"
        ).forEach { (title, text) ->
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(title))
            rule.sees(text)
        }
    }
}
