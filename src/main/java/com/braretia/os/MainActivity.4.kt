package com.braretia.os

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private val TextMain = Color(0xFFF5F7FA)
private val Green = Color(0xFF4AE58B)

@Composable
private fun AddWeightDialog(onClose: () -> Unit, onSave: (Double) -> Unit) {
    // Input is kept as raw text so partial entries like "72," stay editable. rememberSaveable
    // keeps the text and the error flag across configuration changes.
    var input by rememberSaveable { mutableStateOf("") }
    var hasError by rememberSaveable { mutableStateOf(false) }
    // Back or an outside tap goes to onClose and discards the typed value.
    AlertDialog(
        onDismissRequest = onClose,
        title = {
            Text(text = "Добавить вес", fontWeight = FontWeight.Black)
        },
        text = {
            Column {
                // onSave passes only the number, so any date and time must be added by its
                // receiver.
                Text("Запиши фактический вес. Дата и время сохранятся автоматически.")
                Spacer(Modifier.height(18.dp))
                OutlinedTextField(
                    value = input,
                    onValueChange = {
                        input = it
                        hasError = false
                    },
                    suffix = { Text("кг") },
                    isError = hasError,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextMain,
                        unfocusedTextColor = TextMain,
                        focusedBorderColor = Green,
                        unfocusedBorderColor = Color(0xFF303640)
                    )
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                // Accept both comma and dot as decimal separator; reject implausible weights.
                val weight = input.replace(",", ".").toDoubleOrNull()
                if (weight == null || weight <= 20.0 || weight >= 500.0) {
                    // Both bounds are exclusive: "72,5" becomes 72.5 and passes, while "20" or
                    // "500" is rejected. The dialog stays open, and the flag clears on the next
                    // edit.
                    hasError = true
                } else {
                    // Saving does not call onClose here, so the caller must close the dialog
                    // itself.
                    onSave(weight)
                }
            }) {
                Text("Сохранить")
            }
        },
        dismissButton = {
            TextButton(onClick = onClose) {
                Text("Отмена")
            }
        },
        titleContentColor = TextMain
    )
}

@Composable
private fun TrainingScreen() {
    SectionScreen(
        "ТРЕНИРОВКА",
        "Здесь будет твой журнал тренировок.",
        listOf(
            "Начать тренировку" to "Выбираем мышцы и упражнения",
            "Рабочие веса" to "кг • повторения • подходы",
            "История" to "Предыдущие результаты и рекорды",
            "AI Coach" to "Следующий рабочий вес после накопления данных"
        )
    )
}

@Composable
private fun FoodScreen() {
    SectionScreen(
        "ПИТАНИЕ",
        "Питание и автоматический учёт продуктов.",
        listOf(
            "Сегодня" to "Калории и БЖУ",
            "Добавить продукт" to "Продукт • граммы • порция",
            "RENPHO" to "Подключение кухонных весов",
            "FatSecret" to "База продуктов и пищевой ценности"
        )
    )
}
