/*
 * Runs a timed mock exam: index picks the question shown, answers holds the chosen labels by topic
 * id, and elapsed counts seconds. The countdown coroutine and the 交卷 button both call handIn,
 * which grades from answers and puts the score, counts and minutes into the result route as path
 * segments.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.textPrimary
import com.valtatia.drivetutor.viewmodel.SubjectViewModel
import kotlinx.coroutines.delay

/**
 * 模拟考试：逐题作答，倒计时（科一 45 分钟、科四 30 分钟）结束或点「交卷」时评分，按答对比例折算百分制，
 * 然后打开考试结果并把考试页移出返回栈。
 */
@Composable
fun SimulationExamScreen(navController: NavController, subjectType: Int) {
    // Drawn once when the screen enters composition; unlike index and elapsed, topics and answers
    // are not kept by rememberSaveable.
    val topics = remember { SubjectViewModel.getExamTopics(subjectType) }
    // Keyed by topic id; an entry is dropped when its answer becomes empty, so size counts only
    // answered questions.
    val answers = remember { mutableStateMapOf<Int, String>() }
    var index by rememberSaveable { mutableIntStateOf(0) }
    // Subject 4 gets 30 minutes (1800 s), and any other value gets 45 minutes (2700 s).
    val limitSeconds = (if (subjectType == 4) 30 else 45) * 60
    var elapsed by rememberSaveable { mutableIntStateOf(0) }

    fun handIn() {
        // Only answered topics that isCorrectAnswer accepts count; wrong is answered minus
        // correct, so skipped questions count as neither.
        val correct = topics.count { t -> answers[t.id]?.let { t.isCorrectAnswer(it) } == true }
        val wrong = answers.size - correct
        // Integer percentage rounded down, e.g. 33 correct of 50 gives 3300/50 = 66; an empty draw
        // scores 0 instead of dividing by zero.
        val score = if (topics.isEmpty()) 0 else correct * 100 / topics.size
        // Rounds up to whole minutes: 61 s gives (61+59)/60 = 2, 60 s gives 1 and 0 s gives 0.
        val minutes = (elapsed + 59) / 60
        navController.navigate("exam_result/$subjectType/$score/${topics.size}/$correct/$wrong/$minutes") {
            // Removes the exam from the back stack, so Back on the result screen does not reopen a
            // finished exam.
            popUpTo("simulation_exam/{subjectType}") { inclusive = true }
        }
    }

    // Starts once and is cancelled when the screen leaves. Reaching the limit hands in
    // automatically, and it does so at once if a restored elapsed is already at the limit.
    LaunchedEffect(Unit) {
        while (elapsed < limitSeconds) {
            delay(1000L)
            elapsed++
        }
        handIn()
    }

    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "模拟考试")
        // Recomputed on each tick because elapsed is state, e.g. 2700 − 125 = 2575 s shows 42:55.
        val left = limitSeconds - elapsed
        Text("剩余时间 %02d:%02d".format(left / 60, left % 60), Modifier.fillMaxWidth(), color = primary,
            fontSize = 16.sp, textAlign = TextAlign.Center)
        if (topics.isEmpty()) {
            Text("暂无题目", Modifier.padding(20.dp))
            return@Column
        }
        val topic = topics[index]
        val selected = answers[topic.id] ?: ""
        Column(Modifier.weight(1f).padding(20.dp).verticalScroll(rememberScrollState())) {
            Text("第${index + 1}/${topics.size}题", color = Color(0xFF999999), fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            Text(topic.decodedTopic(), fontSize = 19.sp, fontWeight = FontWeight.Medium, color = textPrimary)
            Spacer(Modifier.height(16.dp))
            (if (topic.topicType == 1) topic.judgeOptions() else topic.decodedOptions()).forEach { (label, text) ->
                val isSelected = label in selected.split(",")
                Text(
                    "$label  $text",
                    Modifier.fillMaxWidth().padding(vertical = 5.dp).clip(RoundedCornerShape(12.dp))
                        .background(if (isSelected) Color(0xFFFFE0C8) else Color(0xFFF7F8FA))
                        .clickable {
                            // 多选题可选多项，作答为排好序的逗号列表；其余题型单选
                            answers[topic.id] = if (topic.topicType == 3) {
                                // Toggles the label. Splitting an empty answer yields one empty
                                // item, which is filtered out. With A,C stored, tapping C leaves A
                                // and tapping B gives A,B,C; sorting makes the stored string
                                // independent of tap order.
                                val set = selected.split(",").filter { it.isNotEmpty() }.toMutableSet()
                                if (!set.remove(label)) set.add(label)
                                set.sorted().joinToString(",")
                            } else label
                            // Deselecting the last option of a multi-select leaves an empty
                            // string, and removing the entry keeps answers.size equal to the
                            // number answered.
                            if (answers[topic.id].isNullOrEmpty()) answers.remove(topic.id)
                        }
                        .padding(16.dp),
                    fontSize = 17.sp, color = textPrimary
                )
            }
        }
        Row(Modifier.fillMaxWidth().padding(12.dp)) {
            // Both buttons keep index within 0..size-1 instead of wrapping around.
            OutlinedButton(onClick = { if (index > 0) index-- }, Modifier.weight(1f)) { Text("上一题") }
            OutlinedButton(onClick = { if (index < topics.size - 1) index++ }, Modifier.weight(1f)) { Text("下一题") }
            Button(
                onClick = { handIn() },
                Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = primary)
            ) { Text("交卷") }
        }
    }
}
