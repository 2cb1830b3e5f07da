/*
 * Builds the study-record list from saved practice progress, one row per subject and practice
 * type, and shows a grey message when no row qualifies. Each row shows the subject, the type's
 * title from titleOf, and the counts and accuracy from the stored stats.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.service.AnswerStateManager
import com.valtatia.drivetutor.ui.theme.textPrimary
import com.valtatia.drivetutor.ui.theme.textSecondary

// 学习记录：两个科目下每种练习保存的进度（做过题的才列出）
@Composable
fun StudyRecordsScreen(navController: NavController) {
    // Subject 1 rows come before subject 4 rows, each in the order practiceTypes, choice500Types,
    // then secrecyTypes. Missing progress, null stats or a done count of 0 drops the row. Nothing
    // here is remembered, so every recomposition reloads all the progress keys.
    val records = listOf(1, 4).flatMap { subject ->
        (practiceTypes + choice500Types + secrecyTypes).mapNotNull { type ->
            AnswerStateManager.loadPracticeProgress(AnswerStateManager.generatePracticeProgressKey(type, subject))
                ?.stats?.takeIf { it.done > 0 }?.let { Triple(subject, type, it) }
        }
    }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "学习记录")
        if (records.isEmpty()) {
            Text("暂无学习记录", Modifier.padding(20.dp), color = textSecondary, fontSize = 16.sp)
            return@Column
        }
        LazyColumn {
            items(records) { (subject, type, stats) ->
                Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                    // Any subject other than 4 is labelled 科一; only 1 and 4 are generated above.
                    Text("${if (subject == 4) "科四" else "科一"} · ${titleOf(type)}", color = textPrimary,
                        fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text("已做 ${stats.done}/${stats.totalQuestions} 题 · 答对 ${stats.correct} · 答错 ${stats.wrong} · 正确率 ${stats.accuracy}%",
                        color = textSecondary, fontSize = 14.sp)
                }
            }
        }
    }
}
