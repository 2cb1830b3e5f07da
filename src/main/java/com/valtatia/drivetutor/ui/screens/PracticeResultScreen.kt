/*
 * Shows the summary of a finished practice run from route arguments and offers to restart it or go
 * home. Accuracy and the time text are derived here. Restarting first calls resetPracticeRecords
 * with the AnswerStateManager state key and the total, then reopens the question route in place of
 * this page.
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
import com.valtatia.drivetutor.service.AnswerStateManager
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.textPrimary

@Composable
fun PracticeResultScreen(
    navController: NavController,
    practiceType: String,
    subjectType: Int,
    total: Int,
    correct: Int,
    wrong: Int,
    time: Int
) {
    // done excludes unanswered questions, so accuracy is measured only over answered ones.
    val done = correct + wrong
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "练习结果")
        Column(Modifier.padding(24.dp)) {
            Text(titleOf(practiceType), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = textPrimary)
            Spacer(Modifier.height(16.dp))
            // Accuracy is an integer percent: correct 7 and wrong 3 give 70, and with nothing
            // answered it shows 0 instead of dividing by zero. A time of 125 seconds formats as
            // 2分05秒.
            listOf(
                "总题数：$total", "答对：$correct", "答错：$wrong",
                "正确率：${if (done > 0) correct * 100 / done else 0}%",
                "用时：%d分%02d秒".format(time / 60, time % 60)
            ).forEach { Text(it, Modifier.padding(vertical = 6.dp), fontSize = 17.sp, color = textPrimary) }
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = {
                    // 清空本练习的作答与进度后重新开始
                    resetPracticeRecords(subjectType, practiceType,
                        AnswerStateManager.generatePracticeStateKey(practiceType, subjectType), total)
                    navController.navigate("question/$practiceType/$subjectType") {
                        // This pattern must match the one declared in MainActivity. Removing it
                        // inclusively means pressing back from the new run does not return here.
                        popUpTo("practice_result/{practiceType}/{subjectType}/{total}/{correct}/{wrong}/{time}") { inclusive = true }
                    }
                },
                Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primary)
            ) { Text("再练一次") }
            // Pops to the existing home entry and drops the result and question screens above it.
            OutlinedButton(onClick = { navController.popBackStack("home", false) }, Modifier.fillMaxWidth()) {
                Text("返回首页")
            }
        }
    }
}
