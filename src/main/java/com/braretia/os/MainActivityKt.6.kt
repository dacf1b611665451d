package com.braretia.os

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braretia.os.profile.WeightEntryData
import java.util.Locale

private val CardBg = Color(0xFF13161C)
internal val TextMain = Color(0xFFF5F7FA)
private val TextMuted = Color(0xFF8A93A3)
private val Green = Color(0xFF4AE58B)

@Composable
private fun ErrorScreen(message: String, retry: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(30.dp), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Ошибка подключения", color = TextMain, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(message, color = TextMuted)
            Spacer(Modifier.height(18.dp))
            GreenButton("ПОВТОРИТЬ") { retry() }
        }
    }
}

// One decimal place with a comma as the decimal separator.
private fun oneDecimal(value: Double): String = String.format(Locale.US, "%.1f", value).replace(".", ",")

// Trims an ISO timestamp down to "yyyy-MM-dd HH:mm".
private fun formatDate(value: String): String {
    return try {
        // T becomes a space, everything from the first dot is dropped, and 16 characters keep up
        // to minutes, cutting seconds.
        value.replace("T", " ").substringBefore(".").take(16)
    } catch (e: Exception) {
        value
    }
}

@Composable
private fun StatChange(title: String, value: Double?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(title, color = TextMuted, fontSize = 11.sp)
        Spacer(Modifier.weight(1f))
        // Null shows a dash. Zero and losses are green, and only gains get an explicit plus: 2.0
        // gives "+2,0 кг", -0.54 gives "-0,5 кг".
        Text(value?.let { (if (it > 0) "+" else "") + oneDecimal(it) + " кг" } ?: "—", color = if (value != null && value <= 0) Green else TextMain, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun EditWeightDialog(item: WeightEntryData, onDismiss: () -> Unit, onSave: (Double) -> Unit, onDelete: () -> Unit) {
    // The field starts from the comma form of the weight, e.g. 82.46 shows as "82,5". Without
    // keys, remember keeps this text even if item changes while the dialog is shown.
    var weightText by remember { mutableStateOf(oneDecimal(item.weight)) }
    var showError by remember { mutableStateOf(false) }
    // Save swaps the comma back to a dot before parsing; text that does not parse never reaches
    // onSave and the dialog stays open.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { GreenButton("СОХРАНИТЬ") { weightText.replace(",", ".").toDoubleOrNull()?.let(onSave) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("ОТМЕНА", color = TextMuted) } },
        title = { Text("Изменение записи", color = TextMain, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Spacer(Modifier.height(10.dp))
                // Keeps the first 10 characters, the yyyy-MM-dd part.
                Text(item.date.take(10), color = TextMain, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                // The ratio is scaled by 100 for display, so 0.237 shows as "23,7%".
                Text("Коэффициент: ${oneDecimal(item.fatRatio.times(100))}%", color = TextMuted)
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(value = weightText, onValueChange = { weightText = it; showError = false }, label = { Text("Вес, кг") }, isError = showError, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                Spacer(Modifier.height(12.dp))
                // Only calls onDelete; closing the dialog is left to the caller.
                TextButton(onClick = { onDelete() }) { Text("УДАЛИТЬ", color = Color(0xFFB42318)) }
            }
        },
        containerColor = CardBg
    )
}
