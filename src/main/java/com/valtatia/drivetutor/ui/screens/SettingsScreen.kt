/*
 * Builds three settings rows: two hand a route name, URL and title to openPage, and the third
 * clears every practice record through TopicService and then shows a short toast.
 */
package com.valtatia.drivetutor.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.valtatia.drivetutor.service.TopicService

@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "设置")
        // The agreement uses its own agreement route, while the privacy policy uses the generic
        // webview route.
        EntryRow("用户协议") { openPage(navController, "agreement", AGREEMENT_URL, "用户协议") }
        EntryRow("隐私政策") { openPage(navController, "webview", PRIVACY_URL, "隐私政策") }
        EntryRow("清除练习记录") {
            // Runs as soon as the row is tapped, with no confirmation step.
            TopicService.clearAllRecords()
            Toast.makeText(context, "练习记录已清除", Toast.LENGTH_SHORT).show()
        }
    }
}
