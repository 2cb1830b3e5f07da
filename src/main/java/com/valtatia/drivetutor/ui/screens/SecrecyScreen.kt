/*
 * Shows this subject's running secrecy totals under the title bar, then passes the four secrecy
 * types and the subject to PracticeEntries.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.viewmodel.SubjectViewModel

/**
 * StudyRecordsScreen and the data-layer test reuse this list; the test checks that the three
 * lettered parts together equal the plain secrecy list.
 */
val secrecyTypes = listOf("secrecy", "secrecy_a", "secrecy_b", "secrecy_c")

@Composable
fun SecrecyScreen(navController: NavController, subjectType: Int) {
    // Read from Prefs on every recomposition; both are 0 until updateSecrecyStats first runs for
    // this subject.
    val (answered, correct) = SubjectViewModel.secrecyStats(subjectType)
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "考前密卷")
        Text("已答 $answered 题 · 答对 $correct 题", Modifier.padding(20.dp), color = primary, fontSize = 16.sp)
        PracticeEntries(navController, secrecyTypes, subjectType)
    }
}
