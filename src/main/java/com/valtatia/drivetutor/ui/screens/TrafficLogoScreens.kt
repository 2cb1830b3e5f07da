/*
 * Traffic signs from assets/traffic_logos.json: groups, the signs of one group, and one sign.
 */
package com.valtatia.drivetutor.ui.screens

import android.net.Uri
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
import com.valtatia.drivetutor.ui.theme.textPrimary
import com.valtatia.drivetutor.ui.theme.textSecondary

/**
 * Default values give Kotlin a no-argument constructor that Gson can use, so a key missing from
 * the JSON keeps its empty default.
 */
data class TrafficSign(val name: String = "", val description: String = "")
/**
 * One named group, with its signs in file order.
 */
data class TrafficSignGroup(val group: String = "", val signs: List<TrafficSign> = emptyList())

/**
 * All three screens call this; remember parses the asset once per entry into composition, not per
 * recomposition, and a missing or malformed file throws during composition.
 */
@Composable
private fun rememberTrafficSigns(): List<TrafficSignGroup> {
    val context = LocalContext.current
    return remember {
        context.assets.open("traffic_logos.json").bufferedReader().use {
            Gson().fromJson(it, Array<TrafficSignGroup>::class.java).toList()
        }
    }
}

@Composable
fun TrafficLogoCategoryScreen(navController: NavController) {
    val groups = rememberTrafficSigns()
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "交通标志")
        LazyColumn {
            // The group name is passed through Uri.encode so that spaces or slashes stay inside
            // one route segment; the list screen then compares the name it receives with group
            // exactly.
            items(groups) { g ->
                EntryRow(g.group, "${g.signs.size}个") { navController.navigate("traffic_logo_list/${Uri.encode(g.group)}") }
            }
        }
    }
}

@Composable
fun TrafficLogoListScreen(navController: NavController, group: String) {
    // The first group with this exact name wins; an unknown name leaves signs null, which shows
    // NotFound below the title bar.
    val signs = rememberTrafficSigns().firstOrNull { it.group == group }?.signs
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, group)
        if (signs == null) {
            NotFound()
            return@Column
        }
        LazyColumn {
            // The group and the sign name are each encoded into their own path segment.
            items(signs) { s -> EntryRow(s.name) { navController.navigate("traffic_logo_detail/${Uri.encode(group)}/${Uri.encode(s.name)}") } }
        }
    }
}

@Composable
fun TrafficLogoDetailScreen(navController: NavController, group: String, name: String) {
    // Looks up the group and then the sign by exact name, taking the first match at each level; a
    // miss at either level gives null and the NotFound text.
    val sign = rememberTrafficSigns().firstOrNull { it.group == group }?.signs?.firstOrNull { it.name == name }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, name)
        if (sign == null) {
            NotFound()
            return@Column
        }
        Column(Modifier.padding(20.dp)) {
            Text(sign.name, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(group, color = textSecondary, fontSize = 14.sp)
            Text(sign.description, Modifier.padding(top = 16.dp), color = textPrimary, fontSize = 16.sp, lineHeight = 24.sp)
        }
    }
}

/**
 * The same not-found message serves both the list screen and the detail screen.
 */
@Composable
private fun NotFound() = Text("未找到该标志", Modifier.padding(20.dp), color = textSecondary, fontSize = 16.sp)
