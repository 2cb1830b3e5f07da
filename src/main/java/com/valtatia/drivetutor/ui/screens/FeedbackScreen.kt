/*
 * Collects feedback text and optional contact details, stores both in Prefs, and then leaves the
 * screen. rememberSaveable keeps typed text through configuration changes. Only the latest
 * submission is kept, because each one overwrites the same two keys.
 */
package com.valtatia.drivetutor.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.valtatia.drivetutor.ui.theme.primary
import com.valtatia.drivetutor.util.Prefs

@Composable
fun FeedbackScreen(navController: NavController) {
    val context = LocalContext.current
    var text by rememberSaveable { mutableStateOf("") }
    var contact by rememberSaveable { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        TitleBar(navController, "意见反馈")
        Column(Modifier.padding(20.dp)) {
            OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth().height(160.dp), label = { Text("反馈内容") })
            OutlinedTextField(contact, { contact = it }, Modifier.fillMaxWidth(), label = { Text("联系方式（选填）") })
            Button(
                onClick = {
                    if (text.isBlank()) {
                        Toast.makeText(context, "请填写反馈内容", Toast.LENGTH_SHORT).show()
                    } else {
                        // Both values are trimmed before storing; an empty contact is saved as an
                        // empty string.
                        Prefs.putString("feedback", text.trim())
                        Prefs.putString("feedback_contact", contact.trim())
                        Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show()
                        // The screen pops only on a successful submit, so a rejected attempt keeps
                        // the typed text in place.
                        navController.popBackStack()
                    }
                },
                Modifier.fillMaxWidth().padding(top = 20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primary)
            ) { Text("提交") }
        }
    }
}
