/*
 * Small pieces shared by the list screens: a title bar with a back arrow, a tappable entry row, and
 * read-only (browse mode) question items drawn by QuestionScreenItem.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.data.model.TopicForm
import com.valtatia.drivetutor.ui.theme.textPrimary
import com.valtatia.drivetutor.ui.theme.textSecondary

@Composable
fun TitleBar(navController: NavController, title: String) {
    // The trailing 42dp spacer matches the 42dp back arrow, so the weighted title stays centered
    // across the bar.
    Row(
        Modifier.fillMaxWidth().background(Color.White).statusBarsPadding().padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "‹",
            Modifier.size(42.dp).clickable { navController.popBackStack() },
            color = Color(0xFF1A1A1A),
            fontSize = 32.sp,
            textAlign = TextAlign.Center
        )
        Text(title, Modifier.weight(1f), color = Color(0xFF1A1A1A), fontSize = 18.sp,
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.width(42.dp))
    }
}

// 一行入口：标题、右侧说明，点击执行 onClick
@Composable
fun EntryRow(title: String, note: String = "", onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, Modifier.weight(1f), color = textPrimary, fontSize = 17.sp)
        // The note is placed before the arrow, so an empty note shows only the arrow after two
        // spaces.
        Text("$note  ›", color = textSecondary, fontSize = 14.sp)
    }
}

// 以背题模式（只读，显示答案与解析）列出题目
fun LazyListScope.browseQuestions(topics: List<TopicForm>) = topics.forEach { t ->
    val isJudge = t.topicType == 1
    // Any topicType other than 1 or 3 is labelled as single choice.
    val label = when (t.topicType) { 3 -> "多选"; 1 -> "判断"; else -> "单选" }
    // Each topic becomes one call with freshly created, unremembered state holders and a one-item
    // list holding only that topic, so items share no state. Judge questions use the fixed 正确/错误
    // pair instead of decoded options, practiceType is fixed to "order", and the subject comes
    // from the topic itself.
    questionContent(
        t, if (isJudge) t.judgeOptions() else t.decodedOptions(), mutableIntStateOf(0), mutableIntStateOf(0),
        mutableIntStateOf(0), "order", t.subject, "", mutableIntStateOf(0), label, isJudge,
        t.decodedStandardAnswer(), t.topicType == 3, mutableStateOf(false), mutableStateOf(""),
        mutableStateOf(false), mutableStateOf(false), mutableStateOf(mutableSetOf()), mutableStateOf(listOf(t))
    )
}
