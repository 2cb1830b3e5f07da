/*
 * Checks that wrong order-practice answers show up in both 错题集 and 我的错题 and can be practised, and
 * that study records report the counts.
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
class RecordsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun assertListsWrongOnes() {
        rule.onNodeWithText("练习错题（2题）").assertExists()
        // Each stem, answer and explanation is scrolled to, so it passes wherever it sits in the
        // list, and fails if it is missing.
        listOf(STEM_1, "正确答案：B", "解析：初次取得驾驶证后的12个月为实习期。", STEM_3, "正确答案：D").forEach {
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(it))
        }
    }

    @Test
    fun wrongAnswersShowUnderBothRoutesAndCanBePractised() {
        // question 1 (B) wrong, 2 (对) right, 3 (D) wrong
        rule.openHome()
        // Picks A, 正确, A answer q1 wrong, q2 right and q3 wrong, giving the two wrong questions
        // listed.
        rule.answerOrderPractice("A", "正确", "A")
        rule.tap("错题集")
        assertListsWrongOnes()
        rule.tap("练习错题（2题）")
        rule.onNodeWithText(STEM_1).assertExists()
        rule.onNodeWithText("/2").assertExists()
        rule.tap("下一题")
        rule.onNodeWithText(STEM_3).assertExists()
        rule.pressBack()
        rule.pressBack()
        rule.tapScrolled("我的")
        rule.tap("我的错题")
        assertListsWrongOnes()
    }

    @Test
    fun studyRecordsShowPracticeCounts() {
        rule.openHome()
        rule.answerOrderPractice("A", "正确", "A")
        rule.tapScrolled("我的")
        rule.tap("学习记录")
        rule.onNodeWithText("科一 · 顺序练习").assertExists()
        // One right out of three answered gives 33%, so the rate counts answered questions, not
        // the 20 in the list.
        rule.onNodeWithText("已做 3/20 题 · 答对 1 · 答错 2 · 正确率 33%").assertExists()
    }
}
