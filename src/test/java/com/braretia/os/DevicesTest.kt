package com.braretia.os

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.braretia.os.stubs.screenTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.time.Duration
import java.util.UUID

/** Job 10: the BLE devices screen, on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter

    @Before
    fun bluetoothOn() {
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        configure()
    }

    private fun openDevices(): ActivityScenario<MainActivity> {
        val scenario = launch()
        click("ЕЩЁ", scroll = false)
        click("ПОДКЛЮЧЁННЫЕ УСТРОЙСТВА")
        click("СКАНИРОВАТЬ BLE")
        waitFor("СКАНИРОВАНИЕ...")
        return scenario
    }

    private fun scanCallback(): ScanCallback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()

    private fun device(address: String, name: String): BluetoothDevice =
        ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) }

    @Test
    fun scansListsConnectsAndReads() {
        val scenario = openDevices()
        click("ВКЛЮЧИТЬ BLUETOOTH")
        scenario.onActivity { assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(it).nextStartedActivity.action) }
        val scale = device("AA:BB:CC:00:00:01", "RENPHO")
        scanCallback().onScanResult(1, ScanResult(device("AA:BB:CC:00:00:02", "Band"), null, -80, 0))
        scanCallback().onScanResult(1, ScanResult(scale, null, -90, 0))
        waitFor("-90 dBm")
        scanCallback().onScanResult(1, ScanResult(scale, null, -50, 0))
        waitFor("-50 dBm")
        assertEquals(listOf("RENPHO", "AA:BB:CC:00:00:01", "-50 dBm", "Band", "AA:BB:CC:00:00:02", "-80 dBm"),
            compose.screenTexts().dropWhile { it != "НАЙДЕННЫЕ УСТРОЙСТВА" }.drop(1).take(6))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor("СКАНИРОВАТЬ BLE")
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())

        click("RENPHO")
        waitFor("Подключаемся…")
        val gatt: BluetoothGatt = shadowOf(scale).bluetoothGatts.single()
        val service = BluetoothGattService(UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"), 0)
        val weight = BluetoothGattCharacteristic(
            UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0
        )
        service.addCharacteristic(weight)
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(scale).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        waitFor("Подключено • 1 services")
        waitFor("GATT SERVICES")
        waitFor("LISTEN")

        click("READ")
        // The shadowed GATT cannot answer a read itself: the device's answer arrives through its callback.
        @Suppress("DEPRECATION")
        weight.value = byteArrayOf(0x01, 0xAB.toByte())
        shadowOf(gatt).readIncomingCharacteristic(weight)
        waitFor("RAW DATA")
        waitFor("01 AB")
        waitFor("• 2 bytes", substring = true)

        click("‹")
        waitFor("МОЙ ПРОФИЛЬ")
        assertTrue(shadowOf(gatt).isClosed)
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun scanErrorsAndMissingPermissions() {
        val scenario = openDevices()
        scanCallback().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR)
        waitFor("BLE scan error: 3")
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        click("СКАНИРОВАТЬ BLE")
        waitFor("Нет разрешения Bluetooth Scan")

        // Android 12+ refuses the enable request without the connect permission, so that is asked for first.
        click("ВКЛЮЧИТЬ BLUETOOTH")
        scenario.onActivity {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(it).nextStartedActivity.action)
            assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
        }
    }
}
