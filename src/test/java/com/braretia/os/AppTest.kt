package com.braretia.os

import androidx.compose.ui.test.SemanticsNodeInteraction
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.OffsetDateTime

/**
 * Starts MainActivity as a user does, against the weight API stand-in.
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

    /** Saves a profile on the stand-in as the setup screen does: start 90, goal 70, height 180. */
    fun configure(current: Double = 90.0) {
        val con = URL("${server.url}/profile").openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.doOutput = true
        con.outputStream.use {
            it.write("""{"start_weight":90,"current_weight":$current,"target_weight":70,"height_cm":180,"start_date":"2026-01-01"}""".toByteArray())
        }
        check(con.responseCode == 200)
    }

    fun daysAgo(days: Long): OffsetDateTime = OffsetDateTime.now().minusDays(days)

    fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun waitUntilGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    fun click(text: String, scroll: Boolean = true): SemanticsNodeInteraction {
        waitFor(text)
        return compose.onNodeWithText(text).let { if (scroll) it.performScrollTo() else it }.performClick()
    }
}
