/*
 * Hosts a platform WebView under the shared title bar; AgreementScreen reuses it and falls back to
 * the built-in agreement URL and title.
 */
package com.valtatia.drivetutor.ui.screens

import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController

// 标题栏加 WebView，加载 url（内置页面为 file:///android_asset/...）
@Composable
fun WebViewScreen(navController: NavController, url: String?, title: String?) {
    Column(Modifier.fillMaxSize()) {
        TitleBar(navController, title ?: "")
        // factory runs once when the view is created, so the URL is loaded only then; a null url
        // leaves an empty WebView.
        AndroidView(
            factory = { WebView(it).apply { url?.let(::loadUrl) } },
            modifier = Modifier.fillMaxSize()
        )
    }
}

@Composable
fun AgreementScreen(navController: NavController, url: String?, title: String?) =
    WebViewScreen(navController, url ?: AGREEMENT_URL, title ?: "用户协议")
