package com.braretia.os

import com.braretia.os.profile.WeightEntryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules under the Я tab's changes and history rows. */
class WeightRulesTest {
    private fun entry(id: Int, weight: Double, at: String) = WeightEntryData(id, weight, at, "manual", null)

    @Test
    fun changeForDaysTakesTheFirstEntryAtLeastThatOldOrElseTheOldest() {
        val history = listOf(
            entry(3, 80.0, "2026-03-10T08:00:00+05:00"),
            entry(2, 81.0, "2026-03-05T08:00:00+05:00"),
            entry(1, 83.5, "2026-02-01T08:00:00+05:00")
        )
        assertEquals(-1.0, weightChangeForDays(history, 5)!!, 1e-9)
        assertEquals(-3.5, weightChangeForDays(history, 6)!!, 1e-9)
        assertEquals(-3.5, weightChangeForDays(history, 400)!!, 1e-9)
    }

    @Test
    fun changeForDaysIsNullWithoutTwoUsableEntries() {
        assertNull(weightChangeForDays(listOf(entry(1, 80.0, "2026-03-10T08:00:00Z")), 7))
        assertNull(weightChangeForDays(listOf(entry(2, 80.0, "not a date"), entry(1, 82.0, "2026-03-01T08:00:00Z")), 7))
    }

    @Test
    fun ufaDateTimeShowsUfaTimeAndLeavesBadInputAsItIs() {
        assertEquals("01.03.2026 15:00", ufaDateTime("2026-03-01T10:00:00Z"))
        assertEquals("01.03.2026 10:30", ufaDateTime("2026-03-01T08:30:00+03:00"))
        assertEquals("yesterday", ufaDateTime("yesterday"))
    }
}
