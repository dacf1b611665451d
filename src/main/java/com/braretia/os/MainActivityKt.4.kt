package com.braretia.os

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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

import com.braretia.os.device.DevicesScreen
import com.braretia.os.profile.ProfileApi
import com.braretia.os.profile.ProfileData
import com.braretia.os.update.UpdateManager
import com.braretia.os.update.UpdateState

val TextMain = Color(0xFFF5F7FA)

@Composable
private fun MoreScreen(profile: ProfileData, updateManager: UpdateManager, api: ProfileApi, reloadProfile: () -> Unit) {
    var updateState by remember { mutableStateOf<UpdateState>(UpdateState.Idle) }
    var showEditProfile by remember { mutableStateOf(false) }
    var showDevices by remember { mutableStateOf(false) }

    // Keyed on Unit, so the update check starts once when this screen enters composition and is
    // not repeated on recomposition. Each state the check reports replaces updateState.
    LaunchedEffect(Unit) { updateManager.check { updateState = it } }

    if (showDevices) {
        DevicesScreen({ showDevices = false })
        // The early return swaps the whole screen for the device list. While it is shown, the menu
        // and the profile dialog below are not composed.
        return
    }

Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(18.dp))
        Header()
        Spacer(Modifier.height(36.dp))
        Text("ЕЩЁ", color = TextMain, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(22.dp))

        AppCard(
            modifier = Modifier.clickable { showEditProfile = true }
        ) {
            MenuRow("МОЙ ПРОФИЛЬ", "${profile.heightCm} см • цель ${oneDecimal(profile.targetWeight)} кг")
        }
        Spacer(Modifier.height(12.dp))
        AppCard(
            modifier = Modifier.clickable { showDevices = true }
        ) { MenuRow("ПОДКЛЮЧЁННЫЕ УСТРОЙСТВА", "Dido Sport • список привязанных часов, фитнес-браслетов и датчиков.") }
        Spacer(Modifier.height(12.dp))
        AppCard { MenuRow("КАЛОРИЙНОСТЬ БЛЮД", "Мой рацион • список калорийности блюд") }
        Spacer(Modifier.height(12.dp))
        UpdateSection(updateManager, updateState) { updateState = it }
        Spacer(Modifier.height(30.dp))
    }

// The dialog is composed after the Column, so it is drawn over the menu.
if (showEditProfile) {
        EditProfileDialog(
            profile,
            { showEditProfile = false },
            { height, target, days, goa ->
                api.save(height, profile.currentWeight, target, days, goa) { ok, _ ->
                    if (ok) {
                        // On a failed save the dialog stays open and the profile is not reloaded.
                        showEditProfile = false
                        reloadProfile()
                    }
                }
            }
        )
    }
}
