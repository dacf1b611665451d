package com.braretia.os

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braretia.os.profile.ProfileData
import com.braretia.os.update.UpdateManager
import com.braretia.os.update.UpdateState

private val CardBg = Color(0xFF13161C)
private val TextMuted = Color(0xFF8A93A3)
private val Green = Color(0xFF4AE58B)
private val Red = Color(0xFFFF8A8A)

@Composable
private fun UpdateSection(
    manager: UpdateManager,
    state: UpdateState,
    onState: (UpdateState) -> Unit,
) {
    AppCard {
        MenuRow("ОБНОВЛЕНИЯ", "Установлено ${manager.currentVersionName()}")

        Spacer(Modifier.height(15.dp))

        // Checking and Downloading offer no button, so while either state is shown the user cannot
        // start another check or install from here.
        when (state) {
            UpdateState.Idle -> {
                OutlineButton("ПРОВЕРИТЬ ОБНОВЛЕНИЯ") {
                    manager.check(onState)
                }
            }

            UpdateState.Checking -> {
                Text("Проверяем обновления...", color = TextMuted)
            }

            is UpdateState.Available -> {
                Text("Доступна ${state.info.versionName}", color = Green, fontWeight = FontWeight.Bold)
                // At most four release notes are listed; an empty list shows only the version
                // line.
                state.info.releaseNotes.take(4).forEach {
                    Spacer(Modifier.height(4.dp))
                    Text("• $it", color = TextMuted, fontSize = 11.sp)
                }

                Spacer(Modifier.height(15.dp))

                GreenButton("ОБНОВИТЬ") {
                    // Installs the exact info carried by this Available state, so the version
                    // shown is the one requested.
                    manager.installUpdate(state.info, onState)
                }
            }

            UpdateState.Latest -> {
                Text("✓ Установлена последняя версия", color = Green, fontSize = 13.sp)

                Spacer(Modifier.height(14.dp))

                OutlineButton("ПРОВЕРИТЬ ЕЩЁ РАЗ") {
                    manager.check(onState)
                }
            }

            is UpdateState.Error -> {
                Text("Ошибка проверки", color = Red)
                Spacer(Modifier.height(12.dp))
                OutlineButton("ПОВТОРИТЬ") {
                    manager.check(onState)
                }
            }

            UpdateState.Downloading -> {
                Text("Загружаем обновление...", color = Green)
                Spacer(Modifier.height(10.dp))
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = Green
                )
            }
        }
    }
}

@Composable
private fun EditProfileDialog(
    profile: ProfileData,
    onDismiss: () -> Unit,
    onSave: (Double, Double, Int, String) -> Unit,
) {
    // remember has no key, so the fields are filled from profile once per time the dialog enters
    // composition; a new profile passed while it stays open does not reset them.
    val startW = remember { mutableStateOf(oneDecimal(profile.startWeight)) }
    val targetW = remember { mutableStateOf(oneDecimal(profile.targetWeight)) }
    val height = remember { mutableStateOf(profile.heightCm.toString()) }
    // The start date is kept and saved as the raw typed text, with no parsing or format check.
    val startDate = remember { mutableStateOf(profile.startDate) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            GreenButton("Сохранить") {
                onSave(
                    startW.value.toDouble(),
                    targetW.value.toDouble(),
                    height.value.toInt(),
                    startDate.value
                )
            }
        },
        dismissButton = {
            com.braretia.os.OutlineButton("Отмена", onDismiss)
        },
        title = {
            Text("Профиль", fontWeight = FontWeight.Bold)
        },
        text = {
            Column {
                OutlinedTextField(
                    value = startW.value,
                    onValueChange = { startW.value = it },
                    label = { Text("Стартовый вес") }
                )
                OutlinedTextField(
                    value = targetW.value,
                    onValueChange = { targetW.value = it },
                    label = { Text("Целевой вес") }
                )
                OutlinedTextField(
                    value = height.value,
                    onValueChange = { height.value = it },
                    label = { Text("Рост, см") }
                )
                OutlinedTextField(
                    value = startDate.value,
                    onValueChange = { startDate.value = it },
                    label = { Text("Дата старта") }
                )
            }
        },
        containerColor = CardBg
    )
}
