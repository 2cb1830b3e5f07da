/*
 * Checks the 精选500题 and 考前密卷 list screens and the chapter browse list. List entries are found by
 * title plus question count, and each opened list must show that count as "/n" and its first stem.
 * The secrecy test also answers two questions and checks the page totals on return.
 */
package com.valtatia.drivetutor

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Each entry (title, question count, first stem) opens the question screen with that list
    private fun opensLists(vararg entries: Triple<String, Int, String>) = entries.forEach { (title, count, stem) ->
        rule.onNode(hasText(title) and hasText("共${count}题", substring = true)).performClick()
        rule.waitForIdle()
        rule.sees("/$count", stem)
        rule.pressBack()
    }

    @Test
    fun choice500EntriesOpenTheirLists() {
        rule.openHome()
        rule.tap("精选500题")
        opensLists(
            Triple("精选500题", 11, "机动车驾驶人初次申领驾驶证后的实习期"), Triple("冲刺练习", 8, "机动车驾驶人初次申领驾驶证后的实习期"),
            Triple("易错练习", 9, "饮酒后驾驶机动车的，一次记多少分？"), Triple("高频易错", 9, "驾驶人应当随车携带驾驶证。")
        )
    }

    @Test
    fun secrecyPapersOpenTheirListsAndTotalsGrowWithSecrecyAnswers() {
        rule.openHome()
        rule.tap("科四")
        rule.tap("考前密卷")
        rule.sees("已答 0 题 · 答对 0 题")
        opensLists(
            Triple("考前密卷", 14, "夜间会车时应当使用什么灯光？"), Triple("套卷甲", 4, "夜间会车时应当使用什么灯光？"),
            Triple("套卷乙", 4, "遇到行人正在通过人行横道时应当怎样？"), Triple("套卷丙", 6, "冰雪路面行车应当注意哪些？")
        )
        // Reopens the 14-question paper and answers the first two questions with 近光灯 and 错误. The
        // expected totals then read 2 answered and 1 right.
        rule.tap("共14题", substring = true)
        rule.pick("近光灯")
        rule.pick("确认提交")
        rule.tap("下一题")
        rule.pick("错误")
        rule.pick("确认提交")
        rule.pressBack()
        rule.sees("已答 2 题 · 答对 1 题")
    }

    @Test
    fun chapterQuestionsShowExactlyTheChapterInBrowseMode() {
        rule.openHome()
        rule.pick("练习")
        rule.pick("驾驶证申领与使用")
        val list = rule.onNode(hasScrollAction())
        listOf(
            "申请小型汽车驾驶证的年龄条件是多少？", "驾驶证有效期满前应当申请换证。", "申领驾驶证时需要提交哪些材料？",
            "驾驶证遗失后应当怎样？", "实习期内驾驶机动车可以不粘贴实习标志。", "持有的驾驶证被吊销后多长时间内不得重新申领？"
        ).forEach { list.performScrollToNode(hasText(it)) }
        // Reaching the explanation and the answer line shows that browse mode displays answers,
        // while the absent submit button shows nothing can be answered.
        list.performScrollToNode(hasText("解析：房产证明不是申领驾驶证的材料。"))
        rule.sees("正确答案：A,B,D")
        rule.onNodeWithText("确认提交").assertDoesNotExist()
        // the neighbouring chapter's questions are not listed
        assertThrows(AssertionError::class.java) { list.performScrollToNode(hasText("道路中心的黄色实线表示什么？")) }
    }
}
