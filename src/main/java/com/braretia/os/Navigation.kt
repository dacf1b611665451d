/*
 * Sets up a Navigation 3 back stack that starts at the Main key and maps that key to MainScreen.
 * MainScreen gets a callback that pushes any key it is given, and back removes the top one.
 */
package com.braretia.os

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.braretia.os.ui.main.MainScreen
import kotlinx.serialization.Serializable

@Composable
fun MainNavigation() {

    val backStack = rememberNavBackStack(Main)

    // removeLastOrNull leaves an empty stack unchanged instead of throwing.
    val onBack: () -> Unit = {
        backStack.removeLastOrNull()
    }

    NavDisplay(
        backStack = backStack,
        onBack = onBack,
        entryProvider = entryProvider {
            entry<Main> {
                // MainScreen is laid out inside the safe drawing area, plus 16.dp of padding on
                // every side.
                MainScreen(
                    { key ->
                        backStack.add(key)
                    },
                    Modifier
                        .safeDrawingPadding()
                        .padding(16.dp)
                )
            }
        }
    )
}

// The key of the app's main screen, the first entry of the back stack.
@Serializable
data object Main : NavKey
