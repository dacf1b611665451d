package com.braretia.os

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.braretia.os.profile.ProfileApi
import com.braretia.os.update.UpdateManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both objects are created in onCreate, so new instances replace them whenever the
        // activity is recreated.
        val profileApi = ProfileApi()
        val updateManager = UpdateManager(this)
        setContent {
            MaterialTheme {
                BraretiaOS(profileApi, updateManager)
            }
        }
    }
}
