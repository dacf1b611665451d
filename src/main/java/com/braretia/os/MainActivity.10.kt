package com.braretia.os

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braretia.os.profile.ProfileState
import com.braretia.os.profile.WeightEntryData
import com.braretia.os.update.UpdateState

internal val TextMain = Color(0xFFF5F7FA)

private val TextMuted = Color(0xFF8A93A3)

private val Green = Color(0xFF4AE58B)

internal val Red = Color(0xFFFF8A8A)

/**
 * Body of the edit dialog. The weight text lives in currentValue, so the dialog holds the edit
 * until save or cancel.
 */
@Composable
internal fun editWeightDialogLambda8(
    data: WeightEntryData,
    function: () -> Unit,
    currentValue: MutableState<String>,
    confirmDelete: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // measuredAt is shown for context only and cannot be edited here.
        Text(ufaDateTime(data.measuredAt), color = TextMuted, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = editWeightDialogLambda1(currentValue),
            onValueChange = { editWeightDialogLambda2(currentValue, it) },
            singleLine = true,
            suffix = { Text("кг") },
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextMain, unfocusedTextColor = TextMain, focusedBorderColor = Green),
        )
        Spacer(Modifier.height(18.dp))
        // Deletion takes two taps. The first only sets confirmDelete to true, and function is
        // reachable only from the confirm branch.
        if (!editWeightDialogLambda4(confirmDelete)) {
            TextButton(onClick = { editWeightDialogLambda5(confirmDelete, true) }) { Text("Удалить измерение", color = Red) }
        } else {
            Text("\u0422\u043e\u0447\u043d\u043e \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u044d\u0442\u043e \u0438\u0437\u043c\u0435\u0440\u0435\u043d\u0438\u0435?", color = Red, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            TextButton(onClick = function) { Text("Да, удалить", color = Red) }
        }
    }
}

@Composable
internal fun editWeightDialogLambda6(
    function: (Double) -> Unit,
    currentValue: MutableState<String>,
) {
    // Validation runs only on tap. A comma becomes a dot, so "72,5" saves 72.5. Both bounds are
    // exclusive: 20.0, 500.0 and unparsable text leave the dialog open without calling function.
    TextButton(
        onClick = {
            // Accepts a comma as decimal separator; implausible weights are ignored.
            val kg = editWeightDialogLambda1(currentValue).replace(",", ".").toDoubleOrNull()
            if (kg != null && kg > 20.0 && kg < 500.0) function(kg)
        },
    ) { Text("Сохранить", color = Green) }
}

@Composable
internal fun editWeightDialogLambda7(function: () -> Unit) {
    // Cancel calls function only and leaves currentValue and confirmDelete as they are.
    TextButton(onClick = function) { Text("Отмена", color = TextMuted) }
}

/**
 * These helpers only assign to a Compose state holder, and composables that read that state
 * recompose.
 */
private fun braretiaOSLambda2(
    profile: MutableState<ProfileState?>,
    it: ProfileState,
) {
    profile.value = it
}

private fun braretiaOSLambda5(
    tab: MutableState<MainTab>,
    it: MainTab,
) {
    tab.value = it
}

private fun braretiaOSLambda8(
    miniType: MutableIntState,
    it: Int,
) {
    miniType.intValue = it
}

private fun meScreenLambda2(
    weightHistory: MutableState<List<WeightEntryData>?>,
    it: List<WeightEntryData>,
) {
    weightHistory.value = it
}

private fun meScreenLambda5(
    selectedPeriod: MutableState<String>,
    it: String,
) {
    selectedPeriod.value = it
}

private fun meScreenLambda11(
    viewportResetEntry: MutableState<WeightEntryData?>,
    it: WeightEntryData,
) {
    viewportResetEntry.value = it
}

private fun meScreenLambda14(
    selectedMetric: MutableIntState,
    it: Int,
) {
    selectedMetric.intValue = it
}

private fun addWeightDialogLambda2(
    currentValue: MutableState<String>,
    it: String,
) {
    currentValue.value = it
}

private fun moreScreenLambda2(
    state: MutableState<UpdateState>,
    it: UpdateState,
) {
    state.value = it
}

private fun editProfileDialogLambda2(
    state: MutableState<String>,
    it: String,
) {
    state.value = it
}

private fun editProfileDialogLambda5(
    state: MutableState<String>,
    it: String,
) {
    state.value = it
}

private fun editProfileDialogLambda8(
    state: MutableState<String>,
    it: String,
) {
    state.value = it
}

private fun editProfileDialogLambda11(
    state: MutableState<String>,
    it: String,
) {
    state.value = it
}

private fun setupScreenLambda2(
    name: MutableState<String>,
    it: String,
) {
    name.value = it
}

private fun setupScreenLambda5(
    dateStr: MutableState<String>,
    it: String,
) {
    dateStr.value = it
}

private fun setupScreenLambda8(
    bodyDimension: MutableState<String>,
    it: String,
) {
    bodyDimension.value = it
}

private fun setupScreenLambda11(
    heightStr: MutableState<String>,
    it: String,
) {
    heightStr.value = it
}

private fun setupScreenLambda14(
    weightStr: MutableState<String>,
    it: String,
) {
    weightStr.value = it
}

private fun setupScreenLambda20(
    waistStr: MutableState<String>,
    it: String,
) {
    waistStr.value = it
}

/**
 * Stores every keystroke unchecked, so the field can hold text that is not a number until save
 * rejects it.
 */
private fun editWeightDialogLambda2(
    currentValue: MutableState<String>,
    it: String,
) {
    currentValue.value = it
}
