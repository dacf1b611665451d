package com.braretia.os

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    @Test
    fun noServerShowsErrorScreen() {
        server.close()
        launch()
        waitFor("Ошибка подключения")
        waitFor("ПОВТОРИТЬ")
    }

    @Test
    fun notConfiguredShowsSetup() {
        launch()
        waitFor("НАСТРОИМ\nТВОЮ СИСТЕМУ")
    }
}
