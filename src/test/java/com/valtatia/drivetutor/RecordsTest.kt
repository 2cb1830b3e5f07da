package com.valtatia.drivetutor

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Subject 1 order practice as a user answers it: each pick is an option tapped, submitted, then 下一题
fun AppRule.answerOrderPractice(vararg picks: String) {
    tap("练习")
    tap("顺序练习")
    picks.forEach { tap(it); tapScrolled("确认提交"); tap("下一题") }
    pressBack()
    pressBack()
}

// For nodes below the fold of a scrolling screen (e.g. 我的 on home)
fun AppRule.tapScrolled(text: String, substring: Boolean = false) {
    onNodeWithText(text, substring).performScrollTo().performClick()
    waitForIdle()
}

const val STEM_1 = "机动车驾驶人初次申领驾驶证后的实习期为多长时间？"
const val STEM_3 = "饮酒后驾驶机动车的，一次记多少分？"

@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun assertListsWrongOnes() {
        rule.onNodeWithText("练习错题（2题）").assertExists()
        listOf(STEM_1, "正确答案：B", "解析：初次取得驾驶证后的12个月为实习期。", STEM_3, "正确答案：D").forEach {
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(it))
        }
    }

    @Test
    fun wrongAnswersShowUnderBothRoutesAndCanBePractised() {
        // question 1 (B) wrong, 2 (对) right, 3 (D) wrong
        rule.openHome()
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
        rule.onNodeWithText("已做 3/20 题 · 答对 1 · 答错 2 · 正确率 33%").assertExists()
    }
}
