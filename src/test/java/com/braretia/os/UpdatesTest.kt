package com.braretia.os

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9: the update card on the ЕЩЁ tab. */
@RunWith(RobolectricTestRunner::class)
class UpdatesTest : AppTest() {
    private val notes = listOf("Графики", "Синхронизация", "Весы", "Профиль", "Пятая")

    @Before
    fun configureProfile() = configure()

    private fun openUpdates() = launch().also {
        click("ЕЩЁ", scroll = false)
        waitFor("Установлено 1.0")
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        val apk = ByteArray(3000) { it.toByte() }
        server.offerUpdate(2, "1.1", notes, apk)
        val scenario = openUpdates()
        waitFor("Доступна 1.1")
        notes.take(4).forEach { waitFor("• $it") }
        waitUntilGone("• Пятая")
        click("ОБНОВИТЬ")
        waitFor("Загружаем обновление...")
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        var started: Intent? = null
        compose.waitUntil(10_000) { scenario.onActivity { started = shadowOf(it).nextStartedActivity }; started != null }
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("application/vnd.android.package-archive", started!!.type)
        assertArrayEquals(apk, app.contentResolver.openInputStream(started!!.data!!)!!.use { it.readBytes() })
    }

    @Test
    fun installedVersionIsTheLatestAndCanBeCheckedAgain() {
        server.offerUpdate(1, "1.0", notes, ByteArray(1))
        openUpdates()
        waitFor("✓ Установлена последняя версия")
        server.offerUpdate(3, "1.2", notes, ByteArray(1))
        click("ПРОВЕРИТЬ ЕЩЁ РАЗ")
        waitFor("Доступна 1.2")
    }

    @Test
    fun failedCheckOffersRetry() {
        openUpdates()
        waitFor("Ошибка проверки")
        server.offerUpdate(2, "1.1", notes, ByteArray(1))
        click("ПОВТОРИТЬ")
        waitFor("Доступна 1.1")
    }
}
