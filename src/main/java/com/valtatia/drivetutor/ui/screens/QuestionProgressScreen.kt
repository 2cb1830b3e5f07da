/*
 * Reads the question list shared through SubjectViewModel.currentPracticeQuestions instead of
 * loading it, so the grid reflects whatever list is held there. modeOf maps practiceType to a
 * PracticeMode, which is used to read each topic's stored answer, and getAnswer with
 * isCorrectAnswer decides each cell's color. The screen writes nothing itself. User choices go
 * back to the answer screen only as EventBus events carrying an index or null.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.navigation.NavController
import com.valtatia.drivetutor.ui.theme.error
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.success
import com.valtatia.drivetutor.util.EventBus
import com.valtatia.drivetutor.viewmodel.SubjectViewModel
import kotlinx.coroutines.launch

/**
 * 答题进度：当前练习的题号网格（未答灰、答对绿、答错红，当前题加框）。点题号或「重新开始」时回到答题页，
 * 等答题页回到前台、重新注册监听后再发出 jump_to_question / restart_practice。
 */
@Composable
fun QuestionProgressScreen(navController: NavController, practiceType: String, subjectType: Int, currentIndex: Int) {
    // An empty list yields an empty grid with only the restart button.
    val questions = SubjectViewModel.currentPracticeQuestions
    val mode = modeOf(practiceType)

    fun backAndEmit(event: String, data: Any?) {
        // The answer screen's entry is captured before popping, because previousBackStackEntry
        // points elsewhere afterwards; with no previous entry, nothing happens.
        val questionEntry = navController.previousBackStackEntry ?: return
        navController.popBackStack()
        // The coroutine runs in the answer entry's own lifecycleScope, so it outlives this screen
        // and is cancelled if that entry is destroyed.
        questionEntry.lifecycleScope.launch { questionEntry.withResumed { EventBus.emit(event, data) } }
    }

    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "答题进度 · ${titleOf(practiceType)}")
        LazyVerticalGrid(
            GridCells.Fixed(6),
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(12.dp)
        ) {
            items(questions.size) { i ->
                val answer = questions[i].getAnswer(mode)
                // An empty answer is checked first, so unanswered cells never reach
                // isCorrectAnswer.
                val color = when {
                    answer.isEmpty() -> Color(0xFFF7F8FA)
                    questions[i].isCorrectAnswer(answer) -> success
                    else -> error
                }
                Box(
                    Modifier.padding(6.dp).aspectRatio(1f).clip(CircleShape).background(color)
                        .border(2.dp, if (i == currentIndex) primary else Color.Transparent, CircleShape)
                        .clickable { backAndEmit("jump_to_question", i) },
                    contentAlignment = Alignment.Center
                ) {
                    Text("${i + 1}", color = if (answer.isEmpty()) Color(0xFF333333) else Color.White, fontSize = 15.sp)
                }
            }
        }
        Button(
            onClick = { backAndEmit("restart_practice", null) },
            Modifier.fillMaxWidth().padding(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primary)
        ) { Text("重新开始") }
    }
}
