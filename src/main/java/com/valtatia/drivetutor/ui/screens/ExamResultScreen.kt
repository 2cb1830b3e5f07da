/*
 * Shows a finished simulation exam's score, pass or fail, counts and time, all taken from route
 * arguments, and offers a retake or a return home. Only the unanswered count is computed here, and
 * nothing is written to storage.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.ui.theme.error
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.success
import com.valtatia.drivetutor.ui.theme.textPrimary

@Composable
fun ExamResultScreen(
    navController: NavController,
    subjectType: Int,
    score: Int,
    total: Int,
    correct: Int,
    wrong: Int,
    minutes: Int
) {
    // A score of exactly 90 passes; 89 fails.
    val passed = score >= 90
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "考试结果")
        Column(Modifier.padding(24.dp)) {
            Text("${score}分", fontSize = 40.sp, fontWeight = FontWeight.Bold, color = if (passed) success else error)
            Text(if (passed) "考试合格" else "考试不合格", fontSize = 18.sp, color = if (passed) success else error)
            Spacer(Modifier.height(16.dp))
            // The unanswered count is derived: total 100, correct 85 and wrong 10 give 5.
            listOf("答对：$correct", "答错：$wrong", "未答：${total - correct - wrong}", "用时：${minutes}分钟")
                .forEach { Text(it, Modifier.padding(vertical = 6.dp), fontSize = 17.sp, color = textPrimary) }
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = {
                    navController.navigate("simulation_exam/$subjectType") {
                        // Removing this result page while navigating means that pressing back from
                        // the new exam skips the old result.
                        popUpTo("exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}") { inclusive = true }
                    }
                },
                Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primary)
            ) { Text("再考一次") }
            // Pops to the existing home entry, keeping home itself because inclusive is false, and
            // drops every screen above it.
            OutlinedButton(onClick = { navController.popBackStack("home", false) }, Modifier.fillMaxWidth()) {
                Text("返回首页")
            }
        }
    }
}
