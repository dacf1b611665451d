package com.braretia.os

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braretia.os.profile.ProfileApi
import com.braretia.os.profile.WeightEntryData
import java.util.Locale

private val CardBg = Color(0xFF13161C)
internal val TextMain = Color(0xFFF5F7FA)
private val TextMuted = Color(0xFF8A93A3)
private val Green = Color(0xFF4AE58B)

// State accessors of the profile screen.
private fun weightsOf(state: MutableState<List<WeightEntryData>>) = state.value
private fun textOf(state: MutableState<String>) = state.value
private fun flagOf(state: MutableState<Boolean>) = state.value
private fun setFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun entryOf(state: MutableState<WeightEntryData?>) = state.value
private fun countOf(state: MutableIntState) = state.intValue

// Opens the edit dialog for the tapped history entry.
private fun editEntry(entry: WeightEntryData, editing: MutableState<WeightEntryData?>) {
    setEditing(editing, entry)
}

/**
 * Closes the editor, bumps reloadKey and calls onChanged only when the update succeeds. On failure
 * the dialog stays open and the error detail passed to the callback is dropped.
 */
private fun saveEditedWeight(
    api: ProfileApi,
    entry: WeightEntryData,
    onChanged: () -> Unit,
    editing: MutableState<WeightEntryData?>,
    reloadKey: MutableIntState,
    newWeight: Double,
) {
    api.updateWeight(entry.id, newWeight) { ok, _ ->
        if (ok) {
            setEditing(editing, null)
            // Incrementing always yields a new key, so anything keyed on reloadKey loads the list
            // again even after repeated edits.
            setReloadKey(reloadKey, countOf(reloadKey) + 1)
            onChanged()
        }
    }
}

/**
 * Same success-only sequence as saveEditedWeight: a failed delete leaves the entry and the editor
 * in place.
 */
private fun deleteEntry(
    api: ProfileApi,
    entry: WeightEntryData,
    onChanged: () -> Unit,
    editing: MutableState<WeightEntryData?>,
    reloadKey: MutableIntState,
) {
    api.deleteWeight(entry.id) { ok, _ ->
        if (ok) {
            setEditing(editing, null)
            setReloadKey(reloadKey, countOf(reloadKey) + 1)
            onChanged()
        }
    }
}

private fun addEntry(
    api: ProfileApi,
    onChanged: () -> Unit,
    showAdd: MutableState<Boolean>,
    reloadKey: MutableIntState,
    newWeight: Double,
) {
    // Hides the add dialog only after addWeight reports success, so a failed add keeps the typed
    // value on screen.
    api.addWeight(newWeight) { ok, _ ->
        if (ok) {
            setFlag(showAdd, false)
            setReloadKey(reloadKey, countOf(reloadKey) + 1)
            onChanged()
        }
    }
}

@Composable
private fun WeightHistoryRow(item: WeightEntryData) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text(oneDecimal(item.weight) + " кг", color = TextMain, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            Text(ufaDateTime(item.measuredAt), color = TextMuted, fontSize = 11.sp)
        }
        // Takes the free width so the source label sits at the right edge. The label is uppercased
        // with Locale.ROOT so the device locale's case rules can't alter it.
        Spacer(Modifier.weight(1f))
        // Manually entered values get a localized label, other sources show their own name.
        Text(
            if (item.source == "manual") "ВРУЧНУЮ" else item.source.uppercase(Locale.ROOT),
            color = Green, fontSize = 9.sp, fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun AddWeightDialog(currentWeight: Double, onDismiss: () -> Unit, onSave: (Double) -> Unit) {
    // remember has no key, so the field is seeded from currentWeight once. A later currentWeight
    // change doesn't overwrite what the user is typing.
    val text = remember { mutableStateOf(oneDecimal(currentWeight)) }
    val error = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { AddWeightSaveButton(onSave, text, error) },
        dismissButton = { AddWeightCancelButton(onDismiss) },
        title = { Text("Ввести вручную", color = TextMain) },
        text = { AddWeightInput(text, error) },
        containerColor = CardBg, titleContentColor = TextMain, textContentColor = TextMuted
    )
}

// State accessors of the add-weight dialog.
private fun inputOf(state: MutableState<String>) = state.value
private fun errorOf(state: MutableState<Boolean>) = state.value
private fun setError(state: MutableState<Boolean>, value: Boolean) { state.value = value }
