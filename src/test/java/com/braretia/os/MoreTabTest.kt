package com.braretia.os

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 7 and 8: the bottom tabs, and editing the profile from ЕЩЁ. */
@RunWith(RobolectricTestRunner::class)
class MoreTabTest : AppTest() {
    @Test
    fun bottomBarSwitchesTabs() {
        configure()
        launch()
        waitFor("МОЙ ВЕС")
        click("ТРЕНИРОВКА", scroll = false)
        waitFor("Здесь будет твой журнал тренировок.")
        waitFor("Начать тренировку")
        click("ПИТАНИЕ", scroll = false)
        waitFor("Калории и БЖУ")
        click("ЕЩЁ", scroll = false)
        waitFor("МОЙ ПРОФИЛЬ")
        click("Я", scroll = false)
        waitFor("МОЙ ВЕС")
    }

    @Test
    fun editedProfileIsSavedWithTheCurrentWeightKept() {
        configure()
        server.addEntry(85.0, daysAgo(1))
        launch()
        waitFor("МОЙ ВЕС")
        click("ЕЩЁ", scroll = false)
        click("МОЙ ПРОФИЛЬ")
        waitFor("Профиль")
        compose.onNode(hasSetTextAction() and hasText("70,0")).performTextReplacement("68,5")
        compose.onNode(hasSetTextAction() and hasText("180")).performTextReplacement("181")
        click("Сохранить", scroll = false)
        waitFor("181 см • цель 68,5 кг")
        val saved = server.savedProfile()!!
        assertEquals(90.0, saved.getDouble("start_weight"), 0.0)
        assertEquals(85.0, saved.getDouble("current_weight"), 0.0)
        assertEquals(68.5, saved.getDouble("target_weight"), 0.0)
        assertEquals(181, saved.getInt("height_cm"))
    }
}
