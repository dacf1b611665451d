package com.braretia.os

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 2: the first setup. */
@RunWith(RobolectricTestRunner::class)
class SetupTest : AppTest() {
    private fun fill(vararg values: String) {
        launch()
        waitFor("НАЧАТЬ")
        values.forEachIndexed { i, value -> compose.onAllNodes(hasSetTextAction())[i].performTextInput(value) }
        click("НАЧАТЬ")
    }

    @Test
    fun filledFieldsSaveTheProfileAndOpenTheMeTab() {
        fill("92,5", "88", "75", "181")
        waitFor("МОЙ ВЕС")
        waitFor("88,0")
        val saved = server.savedProfile()!!
        assertEquals(92.5, saved.getDouble("start_weight"), 0.0)
        assertEquals(88.0, saved.getDouble("current_weight"), 0.0)
        assertEquals(75.0, saved.getDouble("target_weight"), 0.0)
        assertEquals(181, saved.getInt("height_cm"))
    }

    @Test
    fun fieldThatIsNoNumberSendsNothing() {
        fill("92", "88", "75", "181,5")
        waitFor("Проверь введённые данные.")
        assertNull(server.savedProfile())
    }

    @Test
    fun refusedSaveShowsItsMessage() {
        launch()
        waitFor("НАЧАТЬ")
        server.close()
        listOf("92", "88", "75", "181").forEachIndexed { i, value ->
            compose.onAllNodes(hasSetTextAction())[i].performTextInput(value)
        }
        click("НАЧАТЬ")
        waitFor("127.0.0.1", substring = true)
        waitFor("НАЧАТЬ")
    }
}
