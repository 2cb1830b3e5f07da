/*
 * Checks the settings and feedback screens. The agreement and privacy pages load their bundled
 * HTML assets into a WebView. Clearing practice records empties wrong questions, study records and
 * the saved order position. Feedback refuses an empty text and stores a filled one in Prefs.
 */
package com.valtatia.drivetutor

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.valtatia.drivetutor.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    private fun openSettings() {
        rule.tapScrolled("我的")
        rule.tap("设置")
    }

    @Test
    fun agreementAndPrivacyPagesLoadTheirAssets() {
        rule.openHome()
        openSettings()
        listOf("用户协议" to "agreement.html", "隐私政策" to "privacy.html").forEach { (title, page) ->
            rule.tap(title)
            shows(title)
            // The settings item must be gone, showing that a separate page opened over settings.
            rule.onNodeWithText("清除练习记录").assertDoesNotExist()
            assertEquals("file:///android_asset/$page", rule.webUrl())
            rule.pressBack()
        }
    }

    @Test
    fun clearingRecordsEmptiesWrongQuestionsRecordsAndSavedState() {
        rule.openHome()
        // Answers q1 wrong and q2 right, leaving a wrong question, a record and a saved position
        // to clear.
        rule.answerOrderPractice("A", "正确")
        openSettings()
        rule.tap("清除练习记录")
        assertEquals("练习记录已清除", ShadowToast.getTextOfLatestToast())
        rule.pressBack()
        rule.tap("我的错题")
        shows("暂无错题")
        rule.pressBack()
        rule.tap("学习记录")
        shows("暂无学习记录")
        rule.pressBack()
        rule.pressBack()
        rule.tap("练习")
        rule.tap("顺序练习")
        // No continue prompt appears and question 1 is unanswered, so the saved position is
        // cleared too.
        rule.onNodeWithText("继续").assertDoesNotExist()
        shows(STEM_1, "确认提交")
    }

    @Test
    fun feedbackRefusesEmptyTextAndKeepsFilledOne() {
        rule.openHome()
        rule.tapScrolled("我的")
        rule.tap("意见反馈")
        rule.tap("提交")
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast())
        rule.onNode(hasSetTextAction() and hasText("反馈内容")).performTextInput("题目太少")
        rule.tap("提交")
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        // The text is saved under the "feedback" key, and the screen closes back to 我的.
        assertEquals("题目太少", Prefs.getString("feedback"))
        rule.onNodeWithText("反馈内容").assertDoesNotExist()
        shows("学习记录")
    }
}
