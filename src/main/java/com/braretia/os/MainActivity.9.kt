package com.braretia.os

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Reusable input fields and the loading screen, styled with the colour values below.

val TextMain = Color(0xFFF5F7FA)
private val TextMuted = Color(0xFF8A93A3)
private val Green = Color(0xFF4AE58B)

@Composable
private fun SetupInput(title: String, value: String, suffix: String, onChange: (String) -> Unit) {
    // The title is upper-cased here, so callers pass it in normal case.
    Text(title.uppercase(), color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold); Spacer(Modifier.height(6.dp))
    // The field shows only value and hands onChange the raw edited text unchecked, so the caller
    // must store it or typing has no visible effect.
    OutlinedTextField(value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), suffix = { Text(suffix) }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextMain, unfocusedTextColor = TextMain, focusedBorderColor = Green, unfocusedBorderColor = Color(0xFF303640)))
    Spacer(Modifier.height(16.dp))
}

@Composable
private fun SmallInput(title: String, value: String, onChange: (String) -> Unit) {
    // Same colours as SetupInput, but with no suffix, the title's case kept and a 10dp gap below
    // instead of 16dp.
    Text(title, color = TextMuted, fontSize = 11.sp); OutlinedTextField(value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextMain, unfocusedTextColor = TextMain, focusedBorderColor = Green, unfocusedBorderColor = Color(0xFF303640))); Spacer(Modifier.height(10.dp))
}
/**
 * Fills all space the parent offers, so the spinner is centred in that whole area.
 */
@Composable private fun LoadingScreen() { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Green) } }
