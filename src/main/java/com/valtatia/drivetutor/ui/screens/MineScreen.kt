/*
 * Lists the personal-area entries and opens bundled HTML pages through the webview or agreement
 * routes.
 */
package com.valtatia.drivetutor.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

const val AGREEMENT_URL = "file:///android_asset/agreement.html"
const val PRIVACY_URL = "file:///android_asset/privacy.html"

// 打开内置网页：route 为 agreement 或 webview
fun openPage(navController: NavController, route: String, url: String, title: String) =
    navController.navigate("$route?url=${Uri.encode(url)}&title=${Uri.encode(title)}")

@Composable
fun MineScreen(navController: NavController) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "我的")
        EntryRow("学习记录") { navController.navigate("study_records") }
        EntryRow("我的错题") { navController.navigate("my_wrong_questions") }
        // The collect entry reuses the question route with practiceType collect and the subject
        // stored by the home screen at tap time.
        EntryRow("我的收藏") { navController.navigate("question/collect/${currentSubject()}") }
        EntryRow("设置") { navController.navigate("settings") }
        EntryRow("意见反馈") { navController.navigate("feedback") }
        // openPage Uri-encodes the URL so its ':' and '/' characters do not split the route. The
        // agreement goes through the agreement route, while the privacy page uses the webview
        // route.
        EntryRow("用户协议") { openPage(navController, "agreement", AGREEMENT_URL, "用户协议") }
        EntryRow("隐私政策") { openPage(navController, "webview", PRIVACY_URL, "隐私政策") }
    }
}
