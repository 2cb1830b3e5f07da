/*
 * Runs the mock exam through the UI under Robolectric. One test answers subject 4's 20 questions
 * using the answers stored in TopicService, and the other lets the virtual clock run out. Both
 * then check the result screen and the way onward.
 */
package com.valtatia.drivetutor

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.valtatia.drivetutor.service.TopicService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExamTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    @Test
    fun handedInExamScoresRightAndWrongAnswers() {
        rule.openHome()
        rule.tap("科四")
        rule.tap("模拟考试")
        shows("剩余时间 30:00", "第1/20题")
        // of 20 questions the first is answered wrong, the second left open, the rest right: 90, just a pass
        repeat(20) { i ->
            val texts = rule.screenTexts()
            // Finds the shown question by its decoded stem, so the exam's question order need not
            // be known.
            val topic = TopicService.topics.first { it.subject == 4 && it.decodedTopic() in texts }
            val answer = topic.decodedStandardAnswer()
            val right = when (answer) { "对" -> listOf("A"); "错" -> listOf("B"); else -> answer.split(",") }
            // Question 0 gets the first letter of ABCD that is not in the right answer, question 1
            // gets none, and the rest get the right letters.
            val picks = when (i) { 0 -> listOf("ABCD".map { it.toString() }.first { it !in right }); 1 -> listOf(); else -> right }
            picks.forEach { rule.tapScrolled("$it  ", substring = true) }
            rule.tap("下一题")
        }
        rule.tap("交卷")
        shows("90分", "考试合格", "答对：18", "答错：1", "未答：1")
        rule.tap("返回首页")
        shows("模拟考试", "错题集")
    }

    @Test
    fun timeRunningOutHandsInAndRetakeStartsAgain() {
        rule.openHome()
        rule.tap("模拟考试")
        shows("剩余时间 45:00")
        // Stops two seconds short of the 45-minute limit; the next three seconds pass zero and
        // hand the exam in.
        rule.mainClock.advanceTimeBy(45 * 60_000L - 2_000)
        shows("剩余时间 00:02")
        rule.mainClock.advanceTimeBy(3_000)
        shows("0分", "考试不合格", "答对：0", "答错：0", "未答：20", "用时：45分钟")
        rule.tap("再考一次")
        shows("剩余时间 45:00", "第1/20题")
        rule.pressBack()
        shows("错题集")
    }
}
