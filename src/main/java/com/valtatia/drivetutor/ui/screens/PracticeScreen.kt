/*
 * Lists one subject's practice types followed by its chapters; each row navigates either to the
 * question route or to the chapter browse list.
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
import com.valtatia.drivetutor.ui.theme.textSecondary
import com.valtatia.drivetutor.viewmodel.SubjectViewModel
import java.net.URLEncoder

// 练习页上的练习类型（精选500与考前密卷各有自己的页面）
val practiceTypes = listOf(
    "order", "random", "undone", "daily", "random20", "case20", "single", "multi", "judge", "image",
    "simulation", "wrong", "collect"
)

@Composable
fun PracticeScreen(navController: NavController, subjectType: Int) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        // Any subject other than 4 gets the 科一 title.
        TitleBar(navController, if (subjectType == 4) "科四练习" else "科一练习")
        LazyColumn {
            items(practiceTypes) { type ->
                EntryRow(titleOf(type)) { navController.navigate("question/$type/$subjectType") }
            }
            item {
                Text("章节练习", Modifier.padding(start = 20.dp, top = 16.dp, bottom = 4.dp),
                    color = textSecondary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            items(SubjectViewModel.getChapters(subjectType)) { chapter ->
                EntryRow(chapter, "${SubjectViewModel.getChapterTopics(subjectType, chapter).size}题") {
                    // Chapter names are URL-encoded so characters such as '/' cannot split the
                    // route into extra segments.
                    navController.navigate("chapter_questions/$subjectType/${URLEncoder.encode(chapter, "UTF-8")}")
                }
            }
        }
    }
}
