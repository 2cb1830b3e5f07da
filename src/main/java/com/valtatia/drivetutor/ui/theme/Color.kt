/*
 * Top-level Compose Color values that the screens import directly by name.
 */
package com.valtatia.drivetutor.ui.theme

import androidx.compose.ui.graphics.Color

// 应用主色与文字、对错提示色
val primary = Color(0xFFFF7A1A)
val success = Color(0xFF25C27D)
val error = Color(0xFFF44336)
val textPrimary = Color(0xFF333333)
val textSecondary = Color(0xFF999999)
