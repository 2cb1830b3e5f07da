/*
 * Shows the app logo and name centred on white; all navigation happens in the single delayed
 * effect.
 */
package com.valtatia.drivetutor.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valtatia.drivetutor.R
import com.valtatia.drivetutor.util.Prefs
import kotlinx.coroutines.delay

// 启动页：稍候后首次启动进入引导页，否则进入首页，并把自己移出返回栈
@Composable
fun SplashScreen(navController: NavController) {
    // Keyed on Unit, so the pause and the navigation run once per entry into composition; leaving
    // the screen sooner cancels both.
    LaunchedEffect(Unit) {
        delay(1500L)
        // An absent key counts as a first start because the default is true; only a stored false
        // leads to home.
        val next = if (Prefs.getBoolean("first_launch", true)) "onboarding" else "home"
        navController.navigate(next) { popUpTo("splash") { inclusive = true } }
    }
    Column(
        Modifier.fillMaxSize().background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo is decorative: its contentDescription is null, so accessibility services skip
        // it.
        Image(painterResource(R.drawable.icon_app_logo), null, Modifier.size(96.dp))
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.app_name), fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }
}
