/*
 * Checks that each home entry and each 我的 entry opens the screen it names. Each is tapped, a text
 * only that screen shows is looked for, and the test goes back. A third test lists every practice
 * type with its question count and scrolls to each chapter with its count.
 */
package com.valtatia.drivetutor

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HubsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeEntriesOpenTheirScreensForTheChosenSubject() {
        rule.openHome()
        // Switching to 科四 first makes every entry below open for subject 4, as the 30:00 exam time
        // and the 科四练习 title show.
        rule.tap("科四")
        listOf(
            "练习" to "科四练习", "模拟考试" to "剩余时间 30:00", "精选500题" to "共12题",
            "考前密卷" to "已答 0 题", "错题集" to "暂无错题", "交通标志" to "警告标志",
            "速记口诀" to "记分口诀", "我的" to "学习记录"
        ).forEach { (entry, shown) ->
            rule.pick(entry)
            rule.sees(shown)
            rule.pressBack()
        }
    }

    @Test
    fun mineEntriesOpenTheirScreens() {
        rule.openHome()
        rule.pick("练习")
        rule.pick("顺序练习")
        // Collects the first order-practice question, so 我的收藏 holds exactly one entry, shown as
        // "/1".
        rule.tap("收藏")
        rule.pressBack()
        rule.pressBack()
        rule.pick("我的")
        rule.tap("我的收藏")
        rule.onNodeWithText("/1").assertExists()
        rule.sees("机动车驾驶人初次申领驾驶证后的实习期")
        rule.pressBack()
        listOf(
            "学习记录" to "暂无学习记录", "我的错题" to "暂无错题",
            "设置" to "清除练习记录", "意见反馈" to "反馈内容", "用户协议" to "file:///android_asset/agreement.html",
            "隐私政策" to "file:///android_asset/privacy.html"
        ).forEach { (entry, shown) ->
            rule.tap(entry)
            rule.onNodeWithText("我的收藏").assertDoesNotExist()
            // The agreement and privacy entries show a WebView, so their check compares the loaded
            // asset address and the title instead of page text.
            if (shown.startsWith("file:")) {
                assertEquals(shown, rule.webUrl())
                rule.sees(entry)
            } else rule.sees(shown)
            rule.pressBack()
        }
    }

    @Test
    fun practiceListsEveryTypeAndTheSubjectChapters() {
        rule.openHome()
        rule.pick("练习")
        listOf(
            "顺序练习" to "/20", "随机练习" to "/20", "未做题" to "/20", "今日十题" to "/10", "随机二十题" to "/20",
            "案例二十题" to "/20", "单选题" to "/10", "多选题" to "/4", "判断题" to "/6", "图题" to "/3",
            "模拟考试" to "/20", "错题练习" to "暂无题目", "收藏练习" to "暂无题目"
        ).forEach { (entry, shown) ->
            rule.pick(entry)
            rule.sees(shown)
            rule.pressBack()
        }
        // Each chapter row must hold both the title and its count; performScrollToNode fails if no
        // such row exists.
        listOf("道路交通安全法律法规" to "7题", "道路交通信号" to "7题", "驾驶证申领与使用" to "6题").forEach { (chapter, count) ->
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(chapter) and hasText(count, substring = true))
        }
    }
}
