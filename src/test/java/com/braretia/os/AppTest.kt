package com.braretia.os

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.braretia.os.stubs.AndroidHost
import com.braretia.os.stubs.WeightApiServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import java.time.OffsetDateTime

/**
 * Runs MainActivity against the weight API stand-in, as a user starts the app.
 */
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    val server = WeightApiServer()

    @Before
    fun pointAppAtServer() {
        AndroidHost.installUrlHandlers()
        System.setProperty("braretia.api", server.url)
    }

    @After
    fun stopServer() = server.close()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Saves a profile as the setup screen would: start 90, goal 70, height 180. */
    fun configure(current: Double = 90.0) {
        server.javaClass // keep the server referenced from the test thread
        java.net.URL("${server.url}/profile").openConnection().let { it as java.net.HttpURLConnection }.apply {
            requestMethod = "POST"; doOutput = true
            outputStream.use { it.write("""{"start_weight":90,"current_weight":$current,"target_weight":70,"height_cm":180,"start_date":"2026-01-01"}""".toByteArray()) }
            responseCode
        }
    }

    fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    fun daysAgo(days: Long): OffsetDateTime = OffsetDateTime.now().minusDays(days)
}
