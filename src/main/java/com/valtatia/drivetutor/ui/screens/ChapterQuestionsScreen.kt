/*
 * Shows every question of one chapter in read-only browse form, using the topics
 * SubjectViewModel.getChapterTopics returns for the subject and chapter name from the route. The
 * chapter name also serves as the title bar text, and browseQuestions turns each topic into its
 * own lazy list item.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.valtatia.drivetutor.viewmodel.SubjectViewModel

@Composable
fun ChapterQuestionsScreen(navController: NavController, subjectType: Int, chapterName: String) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, chapterName)
        LazyColumn(contentPadding = PaddingValues(20.dp)) {
            browseQuestions(SubjectViewModel.getChapterTopics(subjectType, chapterName))
        }
    }
}
