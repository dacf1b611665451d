package com.braretia.os

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 4, 5 and 6: adding, changing and deleting a weight entry. */
@RunWith(RobolectricTestRunner::class)
class WeightEntryTest : AppTest() {
    private fun typeWeight(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun addsAValidWeightAndRejectsAnImplausibleOne() {
        configure()
        launch()
        click("ДОБАВИТЬ ВЕС")
        waitFor("Ввести вручную")
        typeWeight("20")
        click("СОХРАНИТЬ", scroll = false)
        compose.onNode(hasSetTextAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)).assertExists()
        compose.onNodeWithText("Ввести вручную").assertExists()
        typeWeight("85,5")
        click("СОХРАНИТЬ", scroll = false)
        waitUntilGone("Ввести вручную")
        waitFor("85,5 кг")
        waitFor("↓ 4,5 кг с начала")
        assertEquals(listOf(85.5), server.weights().map { it.second })
    }

    @Test
    fun changesAnEntry() {
        configure()
        val id = server.addEntry(90.0, daysAgo(1))
        launch()
        click("90,0 кг")
        waitFor("Изменение записи")
        typeWeight("89,5")
        click("СОХРАНИТЬ", scroll = false)
        waitUntilGone("Изменение записи")
        waitFor("89,5 кг")
        assertEquals(listOf(id to 89.5), server.weights())
    }

    @Test
    fun deletesAnEntry() {
        configure()
        server.addEntry(90.0, daysAgo(1))
        launch()
        click("90,0 кг")
        click("УДАЛИТЬ", scroll = false)
        waitUntilGone("Изменение записи")
        waitFor("История веса появится после Sync к Samsung Health.")
        assertEquals(emptyList<Pair<Int, Double>>(), server.weights())
    }
}
