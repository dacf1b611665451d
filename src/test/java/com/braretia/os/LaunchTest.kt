package com.braretia.os

import com.braretia.os.stubs.WeightApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: opening the app loads the profile. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    @Test
    fun configuredProfileOpensTheMeTab() {
        configure(current = 85.0)
        launch()
        waitFor("МОЙ ВЕС")
        waitFor("85,0")
        waitFor("↓ 5,0 кг с начала")
    }

    @Test
    fun notConfiguredOpensSetup() {
        launch()
        waitFor("НАСТРОИМ\nТВОЮ СИСТЕМУ")
    }

    @Test
    fun unreachableServerShowsErrorAndRetryLoadsAgain() {
        System.setProperty("braretia.api", WeightApiServer().use { it.url })
        launch()
        waitFor("Ошибка подключения")
        System.setProperty("braretia.api", server.url)
        click("ПОВТОРИТЬ", scroll = false)
        waitFor("НАСТРОИМ\nТВОЮ СИСТЕМУ")
    }
}
