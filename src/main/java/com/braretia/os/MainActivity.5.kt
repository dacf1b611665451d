package com.braretia.os

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// This file shows part 9 of 15 of the MainActivity.kt top-level functions. This part holds the
// input fields of the edit-profile dialog and its save and cancel buttons.
// Used here, declared in other parts:
//   private fun startWeightOf(state: MutableState<String>): String
//   private fun goalOf(state: MutableState<String>): String
//   private fun heightOf(state: MutableState<String>): String
//   private fun startDateOf(state: MutableState<String>): String
//   private fun setStartWeight(state: MutableState<String>, value: String)
//   private fun setGoal(state: MutableState<String>, value: String)
//   private fun setHeight(state: MutableState<String>, value: String)
//   private fun setStartDate(state: MutableState<String>, value: String)
//   private fun SmallInput(label: String, value: String, onValueChange: (String) -> Unit)

@Composable
private fun EditProfileFields(
    startWeightState: MutableState<String>,
    goalState: MutableState<String>,
    heightState: MutableState<String>,
    startDateState: MutableState<String>
) {
    // Each field reads its value through its getter and writes edits back through the matching
    // setter, so the save button sees the same states.
    Column {
        SmallInput("Стартовый вес", startWeightOf(startWeightState)) { setStartWeight(startWeightState, it) }
        SmallInput("Цель", goalOf(goalState)) { setGoal(goalState, it) }
        SmallInput("Рост", heightOf(heightState)) { setHeight(heightState, it) }
        SmallInput("Дата начала", startDateOf(startDateState)) { setStartDate(startDateState, it) }
    }
}

@Composable
private fun EditProfileSaveButton(
    onSave: (startWeight: Double, goal: Double, height: Int, startDate: String) -> Unit,
    startWeightState: MutableState<String>,
    goalState: MutableState<String>,
    heightState: MutableState<String>,
    startDateState: MutableState<String>
) {
    // Commas become dots so "72,5" parses as 72.5. If start weight, goal or height fails to parse,
    // onSave is not called and nothing signals the error. Height takes whole numbers only, so
    // "175.5" is rejected. The start date is passed as typed, with no check.
    TextButton(onClick = {
        val sw = startWeightOf(startWeightState).replace(",", ".").toDoubleOrNull()
        val go = goalOf(goalState).replace(",", ".").toDoubleOrNull()
        val hh = heightOf(heightState).toIntOrNull()
        if (sw != null && go != null && hh != null) onSave(sw, go, hh, startDateOf(startDateState))
    }) { Text("Сохранить") }
}

@Composable
private fun EditProfileCancelButton(onCancel: () -> Unit) {
    TextButton(onClick = onCancel) { Text("Отмена") }
}
