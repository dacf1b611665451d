package com.braretia.os

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer
import com.braretia.os.profile.ProfileApi
import java.time.LocalDate

private val TextMain = Color(0xFFF5F7FA)

private val TextMuted = Color(0xFF8A93A3)

private val Red = Color(0xFFFF8A8A)

/**
 * Collects the starting profile as text and calls onSaved only after api.save reports success.
 */
@Composable
private fun SetupScreen(api: ProfileApi, onSaved: () -> Unit) {
    var weight by remember { mutableStateOf("") }
    var currentWeight by remember { mutableStateOf("") }
    var goal by remember { mutableStateOf("") }
    var height by remember { mutableStateOf("") }
    // Defaults to today in ISO form (yyyy-MM-dd), which matches the field's placeholder.
    var startDate by remember { mutableStateOf(LocalDate.now().toString()) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(18.dp))
        Header()
        Spacer(Modifier.height(38.dp))

        Text(
            text = "НАСТРОИМ\nТВОЮ СИСТЕМУ",
            color = TextMain,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "Это будет стартовая точка ORBITA OS.",
            color = TextMuted,
            fontSize = 13.sp
        )

        Spacer(Modifier.height(28.dp))

        SetupInput(
            "Стартовый вес",
            weight,
            "кг",
            { weight = it }
        )

        SetupInput(
            "Текущий вес",
            currentWeight,
            "кг",
            { currentWeight = it }
        )

        SetupInput(
            "Цель",
            goal,
            "кг",
            { goal = it }
        )

        SetupInput(
            "Рост",
            height,
            "см",
            { height = it }
        )

        SetupInput(
            "Дата начала",
            startDate,
            "YYYY-MM-DD",
            { startDate = it }
        )

        error?.let {
            Text(
                text = it,
                color = Red,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(10.dp))
        }

        GreenButton(
            if (saving) "СОХРАНЯЕМ..." else "НАЧАТЬ",
            {
                // A decimal comma is turned into a dot so "72,5" parses as 72.5; empty or
                // non-numeric text gives null.
                val w = weight.replace(",", ".").toDoubleOrNull()
                val cw = currentWeight.replace(",", ".").toDoubleOrNull()
                val g = goal.replace(",", ".").toDoubleOrNull()
                // Height must be a whole number: "175.5" or "175,5" gives null and blocks saving.
                val h = height.toIntOrNull()

                // Any unparsed field stops the request, but startDate is sent exactly as typed and
                // is not checked here.
                if (w == null || cw == null || g == null || h == null) {
                    error = "Проверь введённые данные."
                } else {
                    // The button label reads from saving, and the save callback resets it whether
                    // or not the save succeeds.
                    saving = true
                    error = null
                    api.save(w, cw, g, h, startDate) { ok, message ->
                        saving = false
                        if (ok) {
                            onSaved()
                        } else {
                            // Falls back to a generic message when the failure carries none.
                            error = message ?: "Ошибка сохранения"
                        }
                    }
                }
            }
        )
    }
}
