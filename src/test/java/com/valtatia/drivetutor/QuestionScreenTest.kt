/*
 * Exercises the question screen in subject 1's order and random practice. It covers answering each
 * question type, empty submits, recite mode, moving back and forth, collecting, the question list,
 * restoring without the cache, and the continue/restart prompt. Results are read through on-screen
 * verdicts, bottom-bar counters, toasts and TopicService's stored answers.
 */
package com.valtatia.drivetutor

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.valtatia.drivetutor.data.model.PracticeMode
import com.valtatia.drivetutor.service.TopicService
import com.valtatia.drivetutor.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

// Order practice of subject 1: q1 single (B 12个月), q2 judge (对), q3 single (D 12分), q4 multi (A,B,D)
@RunWith(RobolectricTestRunner::class)
class QuestionScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Taps every given option before the single submit, as a multi-choice answer needs.
     */
    private fun answer(vararg options: String) {
        options.forEach { rule.tap(it) }
        rule.tap("确认提交")
    }

    @Test
    fun answersSingleJudgeAndMultiQuestions() {
        rule.startPractice("顺序练习")
        answer("6个月")
        rule.sees("✗ 回答错误")
        // With q1 wrong the counters read 0 and 1. After q2 wrong and q3 right they read 1 and 2,
        // and after the right multi answer, 2 and 2.
        assertEquals("0" to "1", rule.counts())
        rule.tap("下一题")
        answer("错误")
        rule.sees("✗ 回答错误")
        rule.tap("下一题")
        answer("12分")
        rule.sees("✓ 回答正确")
        assertEquals("1" to "2", rule.counts())
        rule.tap("下一题")
        answer("超速行驶", "不按规定系安全带", "驾驶时拨打手持电话")
        rule.sees("✓ 回答正确")
        assertEquals("2" to "2", rule.counts())
        // The multi answer is stored as its letters joined by commas.
        assertEquals("A,B,D", TopicService.find(4)!!.getAnswer(PracticeMode.ORDER))
    }

    @Test
    fun emptySubmitDoesNothingAndNextNeedsAnAnswer() {
        rule.startPractice("顺序练习")
        rule.tap("确认提交")
        // No verdict text appears, so an empty submit is ignored rather than scored as wrong.
        rule.onNodeWithText("回答", substring = true).assertDoesNotExist()
        assertEquals("0" to "0", rule.counts())
        rule.tap("下一题")
        assertEquals("请先答题", ShadowToast.getTextOfLatestToast())
        rule.sees("初次申领")
    }

    @Test
    fun reciteModeShowsTheAnswer() {
        rule.startPractice("顺序练习")
        rule.tap("背题")
        rule.sees("正确答案：B")
        rule.onNodeWithText("确认提交").assertDoesNotExist()
    }

    @Test
    fun previousAndNextRestoreAnswers() {
        rule.startPractice("顺序练习")
        answer("12个月")
        rule.tap("下一题")
        // Question 2 is unanswered, so its submit button remains; going back shows question 1 with
        // its saved verdict.
        rule.onNodeWithText("确认提交").assertExists()
        rule.tap("上一题")
        rule.sees("初次申领")
        rule.sees("✓ 回答正确")
        rule.tap("下一题")
        rule.sees("随车携带驾驶证")
        rule.onNodeWithText("确认提交").assertExists()
    }

    @Test
    fun collectTogglesAndSurvivesRestart() {
        rule.startPractice("顺序练习")
        rule.tap("收藏")
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        // Recreating the activity and reloading TopicService shows that the collect flag is
        // persisted, not only held in memory.
        rule.activityRule.scenario.recreate()
        TopicService.load(rule.activity)
        assertEquals(1, TopicService.find(1)!!.isCollect)
        rule.tap("收藏")
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast())
        TopicService.load(rule.activity)
        assertEquals(0, TopicService.find(1)!!.isCollect)
    }

    @Test
    fun questionListJumpsToTheChosenQuestion() {
        rule.startPractice("顺序练习")
        rule.tap("答题进度")
        rule.tap("第4题  未答")
        rule.onNodeWithText("题目列表").assertDoesNotExist()
        rule.sees("下列哪些行为属于违法行为")
    }

    // Process death: the session cache is gone while the saved index survives
    @Test
    fun randomPracticeKeepsItsOrderWhenRestoredWithoutTheCache() {
        rule.startPractice("随机练习")
        rule.tap("答题进度")
        rule.tap("第3题  未答")
        val ids = SubjectViewModel.currentPracticeQuestions.map { it.id }
        // Emptying the shared question cache before recreating makes the screen rebuild the random
        // list. The same ids must come back in the same order, with question 3 shown again.
        SubjectViewModel.currentPracticeQuestions = emptyList()
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        assertEquals(ids, SubjectViewModel.currentPracticeQuestions.map { it.id })
        rule.sees(TopicService.find(ids[2])!!.decodedTopic())
    }

    @Test
    fun comingBackOffersContinueAndRestart() {
        rule.startPractice("顺序练习")
        answer("12个月")
        rule.tap("下一题")
        answer("错误")
        rule.tap("下一题")
        // Leaves after two answers. Reopening offers to continue at question 3 with counters 1 and
        // 1, while restart brings back question 1 unanswered with zero counters.
        rule.tap("‹")
        rule.tap("顺序练习")
        rule.sees("上次练习到第3题")
        rule.tap("继续")
        rule.sees("饮酒后驾驶")
        assertEquals("1" to "1", rule.counts())
        rule.tap("‹")
        rule.tap("顺序练习")
        rule.tap("重新开始")
        rule.sees("初次申领")
        rule.onNodeWithText("确认提交").assertExists()
        assertEquals("0" to "0", rule.counts())
    }
}
