package com.braretia.os

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.braretia.os.profile.ProfileApi
import com.braretia.os.profile.ProfileState
import com.braretia.os.update.UpdateManager

private val Bg = Color(0xFF090B0F)
private val CardBg = Color(0xFF13161C)
private val TextMain = Color(0xFFF5F7FA)
val TextMuted = Color(0xFF8A93A3)
val Green = Color(0xFF4AE58B)
private val Red = Color(0xFFFF8A8A)

@Composable
private fun BraretiaOS(api: ProfileApi, manager: UpdateManager) {
    var profileState by remember { mutableStateOf<ProfileState>(ProfileState.Loading) }
    // Held above the when, so the chosen tab survives reloads.
    var tab by remember { mutableStateOf(MainTab.ME) }
    // Bumping this key re-runs the profile load.
    var reloadTick by remember { mutableIntStateOf(0) }
    // Keyed on reloadTick, so each increment cancels any running load and starts a new one.
    // Nothing here resets profileState, so the current screen stays until api.load reports.
    LaunchedEffect(reloadTick) {
        api.load { profileState = it }
    }
    Surface(modifier = Modifier.fillMaxSize(), color = Bg) {
        // Binding to a local val lets the Error and Ready branches smart-cast, which the delegated
        // var cannot do.
        when (val state = profileState) {
            ProfileState.Loading -> LoadingScreen()
            ProfileState.NotConfigured -> SetupScreen(api) { reloadTick++ }
            is ProfileState.Error -> ErrorScreen(state.message) { reloadTick++ }
            is ProfileState.Ready -> Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the tab content only the height left after BottomNavigation,
                // keeping the bar on screen.
                Box(modifier = Modifier.weight(1f)) {
                    when (tab) {
                        MainTab.ME -> MeScreen(state.profile, api) { reloadTick++ }
                        MainTab.TRAINING -> TrainingScreen()
                        MainTab.FOOD -> FoodScreen()
                        MainTab.MORE -> MoreScreen(state.profile, manager, api) { reloadTick++ }
                    }
                }
                BottomNavigation(tab) { tab = it }
            }
        }
    }
}

private val BarBg = Color(0xFF0D1015)
