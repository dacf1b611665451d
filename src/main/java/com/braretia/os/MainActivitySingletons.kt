package com.braretia.os

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

object MainActivitySingletons {
/**
 * Each value is created once, when the object is first used, and shared by every caller. A screen
 * passing one as slot content gets the same instance on every recomposition. None captures local
 * state; colors and MenuRow are referenced by name.
 */
internal val addWeightButtonLabel: @Composable RowScope.() -> Unit = { Text("+ ДОБАВИТЬ ВЕС", fontWeight = FontWeight.Black) }
/**
 * A failed load and an empty history get different texts and colors, so a failure does not read as
 * having no measurements.
 */
internal val historyErrorText: @Composable ColumnScope.() -> Unit = { Text("Не удалось загрузить историю", color = Red) }
internal val historyEmptyText: @Composable ColumnScope.() -> Unit = { Text("Пока нет измерений", color = TextMuted) }
internal val addWeightTitle: @Composable () -> Unit = { Text("НОВЫЙ ВЕС", fontWeight = FontWeight.Black) }
internal val addWeightSuffix: @Composable () -> Unit = { Text("кг") }
internal val addWeightSaveLabel: @Composable RowScope.() -> Unit = { Text("СОХРАНИТЬ", color = Green, fontWeight = FontWeight.Bold) }
internal val addWeightCancelLabel: @Composable RowScope.() -> Unit = { Text("ОТМЕНА", color = TextMuted) }
internal val devicesMenuRow: @Composable ColumnScope.() -> Unit = { MenuRow("УСТРОЙСТВА", "RENPHO • BLE • Health Connect") }
internal val aiMenuRow: @Composable ColumnScope.() -> Unit = { MenuRow("AI", "Анализ тренировок, веса и питания") }
internal val profileTitle: @Composable () -> Unit = { Text("МОЙ ПРОФИЛЬ", color = TextMain, fontWeight = FontWeight.Black) }
internal val profileSaveLabel: @Composable RowScope.() -> Unit = { Text("СОХРАНИТЬ", color = Green) }
internal val profileCancelLabel: @Composable RowScope.() -> Unit = { Text("ОТМЕНА", color = TextMuted) }
internal val measurementTitle: @Composable () -> Unit = { Text("ИЗМЕРЕНИЕ", color = TextMain, fontWeight = FontWeight.Black) }
internal val measurementSuffix: @Composable () -> Unit = { Text("кг") }
internal val deleteMeasurementLabel: @Composable RowScope.() -> Unit = { Text("УДАЛИТЬ ЗАПИСЬ", color = Red) }
/**
 * Adds Bold to the Red of the first delete label, setting the confirming action apart.
 */
internal val confirmDeleteLabel: @Composable RowScope.() -> Unit = { Text("ДА, УДАЛИТЬ", color = Red, fontWeight = FontWeight.Bold) }
internal val measurementSaveLabel: @Composable RowScope.() -> Unit = { Text("СОХРАНИТЬ", color = Green, fontWeight = FontWeight.Bold) }
internal val measurementCancelLabel: @Composable RowScope.() -> Unit = { Text("ОТМЕНА", color = TextMuted) }
}
