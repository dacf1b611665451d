package com.braretia.os

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.braretia.os.stubs.AndroidHost
import com.braretia.os.stubs.WeightApiServer
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 11: MainNavigation shows the app's main screen through Navigation 3. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val server = WeightApiServer()

    @After
    fun stopServer() = server.close()

    private fun waitForSetup() = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText("НАЧАТЬ")).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun startsAtMainIgnoresBackOnItAndSurvivesRecreation() {
        AndroidHost.installUrlHandlers()
        System.setProperty("braretia.api", server.url)
        val restoration = StateRestorationTester(compose)
        restoration.setContent { MainNavigation() }
        waitForSetup()
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitForSetup()
        restoration.emulateSavedInstanceStateRestore()
        waitForSetup()
    }
}
