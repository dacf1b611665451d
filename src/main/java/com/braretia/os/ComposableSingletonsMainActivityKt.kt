package com.braretia.os

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Source file: MainActivity.kt
 */
object MainActivitySingletons {
/**
 * Each value is created once, when the object is first used, and shared by every caller. A screen
 * passing one as slot content gets the same instance on every recomposition. None captures local
 * state; colors and MenuRow are referenced by name.
 */
internal val `lambda$823088730`: @Composable RowScope.() -> Unit = { Text("+ ДОБАВИТЬ ВЕС", fontWeight = FontWeight.Black) }
/**
 * A failed load and an empty history get different texts and colors, so a failure does not read as
 * having no measurements.
 */
internal val `lambda$2119187479`: @Composable ColumnScope.() -> Unit = { Text("Не удалось загрузить историю", color = Red) }
internal val `lambda$515667072`: @Composable ColumnScope.() -> Unit = { Text("Пока нет измерений", color = TextMuted) }
internal val `lambda$924281779`: @Composable () -> Unit = { Text("НОВЫЙ ВЕС", fontWeight = FontWeight.Black) }
internal val `lambda$-657331342`: @Composable () -> Unit = { Text("кг") }
internal val `lambda$-1357345940`: @Composable RowScope.() -> Unit = { Text("СОХРАНИТЬ", color = Green, fontWeight = FontWeight.Bold) }
internal val `lambda$1290258414`: @Composable RowScope.() -> Unit = { Text("ОТМЕНА", color = TextMuted) }
internal val `lambda$-2133929759`: @Composable ColumnScope.() -> Unit = { MenuRow("УСТРОЙСТВА", "RENPHO • BLE • Health Connect") }
internal val `lambda$-1431995166`: @Composable ColumnScope.() -> Unit = { MenuRow("AI", "Анализ тренировок, веса и питания") }
internal val `lambda$639438972`: @Composable () -> Unit = { Text("МОЙ ПРОФИЛЬ", color = TextMain, fontWeight = FontWeight.Black) }
internal val `lambda$824475299`: @Composable RowScope.() -> Unit = { Text("СОХРАНИТЬ", color = Green) }
internal val `lambda$-1018000415`: @Composable RowScope.() -> Unit = { Text("ОТМЕНА", color = TextMuted) }
internal val `lambda$58826125`: @Composable () -> Unit = { Text("ИЗМЕРЕНИЕ", color = TextMain, fontWeight = FontWeight.Black) }
internal val `lambda$-869939252`: @Composable () -> Unit = { Text("кг") }
internal val `lambda$-1117414116`: @Composable RowScope.() -> Unit = { Text("УДАЛИТЬ ЗАПИСЬ", color = Red) }
/**
 * Adds Bold to the Red of the first delete label, setting the confirming action apart.
 */
internal val `lambda$942083365`: @Composable RowScope.() -> Unit = { Text("ДА, УДАЛИТЬ", color = Red, fontWeight = FontWeight.Bold) }
internal val `lambda$289842886`: @Composable RowScope.() -> Unit = { Text("СОХРАНИТЬ", color = Green, fontWeight = FontWeight.Bold) }
internal val `lambda$-255029688`: @Composable RowScope.() -> Unit = { Text("ОТМЕНА", color = TextMuted) }
}
