package com.braretia.os

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val TextMain = Color(0xFFF5F7FA)
private val TextMuted = Color(0xFF8A93A3)
private val Green = Color(0xFF4AE58B)

// Top bar: title, optional subtitle and a round green status dot on the right.
@Composable
private fun Header(subtitle: String? = null) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text("BRARETIA OS", color = TextMain, fontSize = 21.sp, fontWeight = FontWeight.Black)
            // The spacer sits inside the check so a missing subtitle leaves no trailing gap under
            // the title.
            if (subtitle != null) {
                Spacer(Modifier.height(3.dp))
                Text(subtitle, color = TextMuted, fontSize = 11.sp)
            }
        }
        // Weight takes all leftover row width, pushing the dot to the right edge however long the
        // title is.
        Spacer(Modifier.weight(1f))
        // A 100dp corner radius on a 10dp box is clamped to half the side, so the dot renders as a
        // full circle at any size.
        Box(Modifier.size(10.dp).background(Green, RoundedCornerShape(100.dp)))
    }
}
