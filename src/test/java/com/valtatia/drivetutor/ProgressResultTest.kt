/*
 * Covers the answer-progress grid and the practice result screen of subject 1. The grid test
 * answers one question, jumps to question 5 and restarts, checking that the counters and the
 * stored order answer are reset. The result tests finish the three-question image practice and
 * check its totals, the back route and a fresh retake.
 */
package com.valtatia.drivetutor

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.valtatia.drivetutor.data.model.PracticeMode
import com.valtatia.drivetutor.service.TopicService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressResultTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun progressGridJumpsAndRestarts() {
        rule.startPractice("顺序练习")
        rule.tap("12个月")
        rule.tap("确认提交")
        rule.tap("查看答题进度 >>")
        rule.onNodeWithText("答题进度 · 顺序练习").assertExists()
        // Cell 5 jumps to the fifth order-practice question, whose stem is checked next.
        rule.tap("5")
        rule.onNodeWithText("机动车行驶证可以借给他人使用", substring = true).assertExists()
        rule.tap("查看答题进度 >>")
        rule.tap("重新开始")
        rule.onNodeWithText("初次申领", substring = true).assertExists()
        rule.onNodeWithText("确认提交").assertExists()
        assertEquals("0" to "0", rule.counts())
        // A restart also clears question 1's stored ORDER answer.
        assertEquals("", TopicService.find(1)!!.getAnswer(PracticeMode.ORDER))
    }

    // 图题 of subject 1: q8 (A 注意危险), q9 (B 禁止通行), q13 judge (对), answered right, wrong, right
    private fun finishImagePractice() {
        rule.startPractice("图题")
        listOf("注意危险", "允许通行", "正确").forEach {
            rule.tap(it)
            rule.tap("确认提交")
            rule.tap("下一题")
        }
    }

    @Test
    fun lastQuestionOpensTheResultAndBackSkipsTheQuestionScreen() {
        finishImagePractice()
        // Two right out of three gives 66%, so the rate is truncated from 66.7 rather than
        // rounded.
        listOf("总题数：3", "答对：2", "答错：1", "正确率：66%").forEach { rule.onNodeWithText(it).assertExists() }
        rule.pressBack()
        rule.onNodeWithText("顺序练习").assertExists()
        rule.onNodeWithText("确认提交").assertDoesNotExist()
    }

    @Test
    fun againStartsTheSamePracticeAfresh() {
        finishImagePractice()
        rule.tap("再练一次")
        rule.onNodeWithText("继续").assertDoesNotExist()
        rule.onNodeWithText("/3").assertExists()
        rule.onNodeWithText("确认提交").assertExists()
        assertEquals("0" to "0", rule.counts())
        assertEquals("", TopicService.find(8)!!.getAnswer(PracticeMode.ORDER))
    }
}
