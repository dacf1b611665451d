package com.braretia.os

import com.braretia.os.stubs.screenTexts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: weight, progress, changes and history on the Я tab. */
@RunWith(RobolectricTestRunner::class)
class MeScreenTest : AppTest() {
    private fun historyRows(): List<String> = compose.screenTexts().filter { Regex("\\d+,\\d кг").matches(it) }

    @Test
    fun showsProgressChangesAndTheTenNewestRows() {
        configure()
        server.addEntry(88.0, daysAgo(0).minusHours(1), "renpho")
        server.addEntry(89.0, daysAgo(8))
        server.addEntry(92.0, daysAgo(20))
        for (i in 1..7) server.addEntry(95.0 + i / 10.0, daysAgo(30L + i))
        server.addEntry(99.9, daysAgo(100))
        launch()
        waitFor("ИСТОРИЯ ВЕСА")
        waitFor("↓ 2,0 кг с начала")
        waitFor("10.0%")
        waitFor("Сброшено 2,0 кг")
        waitFor("Осталось 18,0 кг")
        waitFor("-1,0 кг")
        waitFor("-7,1 кг")
        waitFor("-11,9 кг")
        waitFor("RENPHO")
        waitFor("ВРУЧНУЮ")
        assertEquals(
            listOf("88,0 кг", "89,0 кг", "92,0 кг", "95,1 кг", "95,2 кг", "95,3 кг", "95,4 кг", "95,5 кг", "95,6 кг", "95,7 кг"),
            historyRows()
        )
    }

    @Test
    fun emptyAndFailedHistoryHaveTheirTexts() {
        configure()
        launch()
        waitFor("История веса появится после Sync к Samsung Health.")
        server.close()
        click("ЕЩЁ", scroll = false)
        click("Я", scroll = false)
        waitFor("История веса временно недоступна.")
    }
}
