package com.braretia.os.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation3.runtime.NavKey
import com.braretia.os.BraretiaOS
import com.braretia.os.profile.ProfileApi
import com.braretia.os.update.UpdateManager

/**
 * The app's main screen as a navigation entry: the same screen MainActivity shows.
 */
@Composable
fun MainScreen(onItemClick: (NavKey) -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val profileApi = remember { ProfileApi() }
    val updateManager = remember { UpdateManager(context) }
    Box(modifier) {
        BraretiaOS(profileApi, updateManager)
    }
}
