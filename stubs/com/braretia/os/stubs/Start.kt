package com.braretia.os.stubs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.braretia.os.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * The program's start here, where Robolectric stands in for Android: starts the weight API
 * stand-in, then MainActivity pointed at it, and prints the texts that its first screen shows.
 */
fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        WeightApiServer().use { server ->
            AndroidHost.installUrlHandlers()
            System.setProperty("braretia.api", server.url)
            println("Weight API stand-in at ${server.url}")
            ActivityScenario.launch(MainActivity::class.java)
            val anyText = hasText("", substring = true)
            compose.waitUntil(10_000) { compose.onAllNodes(anyText).fetchSemanticsNodes().isNotEmpty() }
            compose.screenTexts().forEach(::println)
        }
    }
}

/** The texts on screen, in the order they are laid out. */
fun ComposeTestRule.screenTexts(): List<String> =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
        .map { it.text }
