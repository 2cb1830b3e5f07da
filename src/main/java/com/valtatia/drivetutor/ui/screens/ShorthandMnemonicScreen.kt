/*
 * Reads the list of memory rhymes from the mnemonics.json asset with Gson and shows each entry in
 * a scrolling list as a bold title over its body text.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.gson.Gson
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.ui.theme.textPrimary

/**
 * Every property has a default, so Kotlin generates a no-argument constructor that Gson can use; a
 * JSON entry without a key keeps that default.
 */
data class Mnemonic(val title: String = "", val text: String = "")

// 速记口诀：assets/mnemonics.json 中的口诀列表
@Composable
fun ShorthandMnemonicScreen(navController: NavController) {
    val context = LocalContext.current
    /**
     * remember parses the asset once, when the screen enters composition, and not on each
     * recomposition; a missing or malformed file throws here and the screen cannot be shown.
     */
    val items = remember {
        context.assets.open("mnemonics.json").bufferedReader().use { Gson().fromJson(it, Array<Mnemonic>::class.java).toList() }
    }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "速记口诀")
        LazyColumn {
            items(items) { m ->
                Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                    Text(m.title, color = primary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text(m.text, color = textPrimary, fontSize = 15.sp, lineHeight = 24.sp)
                }
            }
        }
    }
}
