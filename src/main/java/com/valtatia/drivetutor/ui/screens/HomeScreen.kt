/*
 * Draws the home page: a subject switch between 1 (科一) and 4 (科四), followed by entries that
 * navigate to feature routes. The chosen subject is held in Compose state for an immediate redraw
 * and also written to Prefs, where currentSubject reads it for screens that are not given the
 * subject. Subject routes are rebuilt from the state on each composition, so after a switch, taps
 * go to the new subject.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.R
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.util.Prefs

// 当前选择的科目（1 科一 / 4 科四），首页切换后保存，其他页面沿用
fun currentSubject(): Int = Prefs.getInt("subject_type", 1)

@Composable
fun HomeScreen(navController: NavController) {
    // The state is seeded from Prefs only on first composition; later changes go through the click
    // handler, which updates state and Prefs together.
    var subject by remember { mutableIntStateOf(currentSubject()) }
    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding().verticalScroll(rememberScrollState())) {
        Text(stringResource(R.string.app_name), Modifier.fillMaxWidth().padding(16.dp), fontSize = 22.sp,
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
            // A pill is highlighted when its value equals subject, so a stored value other than 1
            // or 4 leaves neither highlighted.
            listOf(1 to "科一", 4 to "科四").forEach { (s, label) ->
                Text(
                    label,
                    Modifier.weight(1f).clip(RoundedCornerShape(20.dp))
                        .background(if (subject == s) primary else Color(0xFFF7F8FA))
                        .clickable { subject = s; Prefs.putInt("subject_type", s) }
                        .padding(vertical = 10.dp),
                    color = if (subject == s) Color.White else primary,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
                )
            }
        }
        // Only the first four routes embed the subject; the others are fixed strings.
        listOf(
            "练习" to "practice/$subject",
            "模拟考试" to "simulation_exam/$subject",
            "精选500题" to "choice500/$subject",
            "考前密卷" to "secrecy/$subject",
            "错题集" to "wrong_questions",
            "交通标志" to "traffic_logo_category",
            "速记口诀" to "shorthand_mnemonic",
            "我的" to "mine"
        ).forEach { (title, route) -> EntryRow(title) { navController.navigate(route) } }
    }
}
