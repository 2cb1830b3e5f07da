/*
 * Lists the four 精选500题 practice types for a subject; each row shows a question count and opens
 * the question route for that type.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

/**
 * These strings are used unchanged as the practiceType segment in question/<type>/<subject>.
 */
val choice500Types = listOf("choice", "sprint", "fallibility", "high")

@Composable
fun Choice500Screen(navController: NavController, subjectType: Int) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "精选500题")
        PracticeEntries(navController, choice500Types, subjectType)
    }
}

// 每种练习一行：标题与题数，点击进入答题页
@Composable
fun PracticeEntries(navController: NavController, types: List<String>, subjectType: Int) {
    types.forEach { type ->
        EntryRow(titleOf(type), "共${loadQuestions(type, subjectType).size}题") {
            navController.navigate("question/$type/$subjectType")
        }
    }
}
