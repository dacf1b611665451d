package com.braretia.os

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braretia.os.profile.ProfileApi
import com.braretia.os.profile.ProfileData
import com.braretia.os.profile.WeightEntryData

private val Bg = Color(0xFF090B0F)
private val TextMain = Color(0xFFF5F7FA)
private val TextMuted = Color(0xFF8A93A3)
private val Green = Color(0xFF4AE58B)

@Composable
private fun MeScreen(data: ProfileData, api: ProfileApi, reloadProfile: () -> Unit) {
    val historyState = remember { mutableStateOf(emptyList<WeightEntryData>()) }
    val historyErrorState = remember { mutableStateOf<String?>(null) }
    val addWeightOpenState = remember { mutableStateOf(false) }
    val selectedEntryState = remember { mutableStateOf<WeightEntryData?>(null) }
    // Changing this value restarts the LaunchedEffect keyed on it, which refetches the history.
    // The save, add and delete helpers each receive this key.
    val historyRefreshKey = remember { mutableIntStateOf(0) }

    // Reloads the weight history whenever the refresh key changes
    LaunchedEffect(historyRefreshKey.intValue) {
        // Both fields are overwritten on every callback, so each reload replaces the previous
        // history and clears or sets the error together.
        api.weights { newHistory, error ->
            historyState.value = newHistory
            historyErrorState.value = error
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp)
    ) {

        Spacer(Modifier.height(18.dp))
        Header("ЛИЧНАЯ СИСТЕМА")
        Spacer(Modifier.height(34.dp))

        Text(
            "МОЙ ВЕС",
            color = TextMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(7.dp))

        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                oneDecimal(data.currentWeight),
                color = TextMain,
                fontSize = 64.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 66.sp
            )
            Text(
                " кг",
                color = TextMuted,
                fontSize = 17.sp,
                modifier = Modifier.padding(bottom = 10.dp)
            )
        }

        Text(
            text = when {
                // A positive lostKg means weight went down. A negative value is negated so the
                // gain reads "↑ 1.5" rather than "↑ -1.5". Exactly zero is treated as the starting
                // point.
                data.lostKg > 0.0 ->
                    "↓ ${oneDecimal(data.lostKg)} кг с начала"
                data.lostKg < 0.0 ->
                    "↑ ${oneDecimal(-data.lostKg)} кг с начала"
                else ->
                    "Стартовая точка"
            },
            color = Green,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(22.dp))

        Button(
            onClick = { addWeightOpenState.value = true },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            shape = RoundedCornerShape(17.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Green,
                contentColor = Bg
            )
        ) {
            Text(
                "ДОБАВИТЬ ВЕС",
                fontWeight = FontWeight.Black,
                letterSpacing = 1.4.sp
            )
        }

        Spacer(Modifier.height(18.dp))

        AppCard {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                Metric("СТАРТ", data.startWeight)
                Metric("СЕЙЧАС", data.currentWeight, true)
                Metric("ЦЕЛЬ", data.targetWeight)
            }
        }

        Spacer(Modifier.height(16.dp))

        AppCard {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "ПРОГРЕСС",
                    color = TextMain,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.weight(1f))

                Text(
                    "${data.progressPercent}%",
                    color = Green,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(18.dp))

            LinearProgressIndicator(
                progress = {
                    (data.progressPercent / 100.0).toFloat().coerceIn(0f, 1f)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
                color = Green,
                trackColor = Color(0xFF20252C)
            )

            Spacer(Modifier.height(15.dp))

            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "Сброшено ${oneDecimal(data.lostKg.coerceAtLeast(0.0))} кг",
                    color = TextMuted,
                    fontSize = 12.sp
                )

                Spacer(Modifier.weight(1f))

                // Once the weight is past the target, remainingKg may go negative. It is floored
                // at zero so the text never shows a negative remainder.
                Text(
                    text = "Осталось ${oneDecimal(data.remainingKg.coerceAtLeast(0.0))} кг",
                    color = TextMuted,
                    fontSize = 12.sp
                )
            }
        }
        Spacer(Modifier.height(24.dp))

        Text(
            "ДИНАМИКА",
            color = TextMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(10.dp))

        AppCard {
            WeightGraph(historyState.value)

            if (historyState.value.size >= 2) {
                Spacer(Modifier.height(14.dp))

                // This takes first() as the latest entry and last() as the oldest, so it relies on
                // the list being ordered newest first. The size >= 2 guard keeps the two entries
                // distinct.
                val latest = historyState.value.first()
                val oldest = historyState.value.last()

                val week = weightChangeForDays(historyState.value, 7)
                val month = weightChangeForDays(historyState.value, 30)
                // A negative result means weight was lost: latest 80.0 and oldest 85.5 give -5.5.
                val all = latest.weight - oldest.weight

                StatChange("7 ДНЕЙ", week)
                StatChange("30 ДНЕЙ", month)
                StatChange("ВСЁ ВРЕМЯ", all)
            }
        }

        Spacer(Modifier.height(24.dp))

        Text(
            "ИСТОРИЯ ВЕСА",
            color = TextMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(10.dp))

        when {
            // The error check comes first, so a failed load shows this card even if the history
            // list is non-empty. The graph above still draws whatever list is held.
            historyErrorState.value != null -> {
                AppCard {
                    Text(
                        text = "История веса временно недоступна.",
                        color = TextMuted,
                        fontSize = 13.sp
                    )
                }
            }
            historyState.value.isEmpty() -> {
                AppCard {
                    Text(
                        text = "История веса появится после Sync к Samsung Health.",
                        color = TextMuted,
                        fontSize = 13.sp
                    )
                }
            }
            else -> {
                AppCard {
                    // Given newest-first order, this shows only the ten most recent entries.
                    // Tapping a row selects it, which opens the edit dialog.
                    val visibleHistory = historyState.value.take(10)

                    visibleHistory.forEachIndexed { index, item ->
                        Box(
                            modifier = Modifier.clickable { selectedEntryState.value = item }
                        ) {
                            WeightHistoryRow(item)
                        }

                        // Dividers go only between rows, so a single entry gets none.
                        if (index < visibleHistory.lastIndex) {
                            HorizontalDivider(
                                modifier = Modifier.padding(vertical = 11.dp),
                                color = Color(0xFF242A32)
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(32.dp))
    }

    // редактаирование веса
    val selectedEntry = selectedEntryState.value

    if (selectedEntry != null) {
        EditWeightDialog(
            entry = selectedEntry,
            onDismiss = { selectedEntryState.value = null },
            onSave = { newWeight ->
                saveEditedWeight(
                    api = api,
                    entry = selectedEntry,
                    reloadProfile = reloadProfile,
                    selectedEntryState = selectedEntryState,
                    historyRefreshKey = historyRefreshKey,
                    newWeight = newWeight
                )
            },
            onDelete = {
                deleteEntry(
                    api = api,
                    entry = selectedEntry,
                    reloadProfile = reloadProfile,
                    selectedEntryState = selectedEntryState,
                    historyRefreshKey = historyRefreshKey
                )
            }
        )
    }

    // The dialog is closed by setting this flag false on dismiss. The add helper receives the same
    // state along with the refresh key.
    if (addWeightOpenState.value) {
        AddWeightDialog(
            currentWeight = data.currentWeight,
            onDismiss = { addWeightOpenState.value = false },
            onSave = { newWeight ->
                addWeight(
                    api = api,
                    reloadProfile = reloadProfile,
                    addWeightOpenState = addWeightOpenState,
                    historyRefreshKey = historyRefreshKey,
                    newWeight = newWeight
                )
            }
        )
    }
}
