/*
 * Lists every topic whose stored answer is wrong in any practice mode, with a button to practise
 * them; when there are none, only a grey message appears. The list, the count and the browsing all
 * come from one call to getAllWrongPracticeTopics.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.textSecondary
import com.valtatia.drivetutor.viewmodel.SubjectViewModel

@Composable
fun WrongQuestionsScreen(navController: NavController) {
    // Not remembered, so each recomposition refilters the whole bank; topics from both subjects
    // are included.
    val wrong = SubjectViewModel.getAllWrongPracticeTopics()
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "错题集")
        if (wrong.isEmpty()) {
            Text("暂无错题", Modifier.padding(20.dp), color = textSecondary, fontSize = 16.sp)
            return@Column
        }
        // The route carries the subject from currentSubject(), while the count in the label covers
        // all subjects.
        Button(
            onClick = { navController.navigate("question/wrong/${currentSubject()}") },
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primary)
        ) { Text("练习错题（${wrong.size}题）") }
        // browseQuestions runs in this LazyListScope with the same wrong list.
        LazyColumn(contentPadding = PaddingValues(20.dp)) { browseQuestions(wrong) }
    }
}
