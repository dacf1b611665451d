/*
 * Drives a Bluetooth LE diagnostic screen: it scans for nearby devices, connects to one over GATT,
 * lists that device's services and characteristics, and logs read and notification payloads as
 * hex. All results are exposed to Compose through snapshot lists and mutableStateOf properties.
 * Scanner and GATT callbacks can run off the main thread, so they post every state change through
 * the main-looper Handler. The expected order is startScan to fill devices, then connect with one
 * of those items, then read or subscribe using UUIDs taken from services, and close to end both
 * the scan and the connection.
 */
package com.braretia.os.device

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The lint permission check is suppressed for the whole class; startScan and connect check
 * permissions at runtime, while the other Bluetooth calls are wrapped in catch blocks.
 */
@SuppressLint("MissingPermission")
class BleDiagnosticController(private val context: Context) {
    private val manager = context.getSystemService(BluetoothManager::class.java)
    /**
     * Applies state changes coming from Bluetooth callbacks on the main thread, and also runs the
     * timer that stops a scan automatically.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * The single active connection. connect closes and replaces it, and disconnect sets it back to
     * null.
     */
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Holds the pending auto-stop so stopScan can cancel it. Otherwise an old timer could cut a
     * newer scan short.
     */
    private var stopRunnable: Runnable? = null

    /**
     * Holds one entry per address, sorted from the strongest RSSI to the weakest.
     */
    val devices = mutableStateListOf<BleDeviceUi>()
    val services = mutableStateListOf<BleServiceUi>()
    /**
     * Holds the newest packet first, with at most 100 entries.
     */
    val packets = mutableStateListOf<BlePacketUi>()

    var scanning by mutableStateOf(false)
        private set
    var connectionStatus by mutableStateOf("Не подключено")
        private set
    var connectedName by mutableStateOf<String?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /**
     * Read on every access, so a missing BluetoothManager gives a null adapter rather than an
     * exception.
     */
    private val adapter: BluetoothAdapter?
        get() = manager?.adapter

    fun hasBluetooth(): Boolean = adapter != null
    fun isBluetoothEnabled(): Boolean =
        try { adapter?.isEnabled == true } catch (_: SecurityException) { false }


    /**
     * Android 12 and later needs BLUETOOTH_SCAN; older versions need fine location before scans
     * return results.
     */
    private fun hasScanPermission(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        else
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    /**
     * Before Android 12 there is no runtime connect permission, so the check passes.
     */
    fun hasConnectPermission(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED else true

    fun startScan() {
        if (!hasScanPermission()) {
            error = "Нет разрешения Bluetooth Scan"
            return
        }
        val scanner = adapter?.bluetoothLeScanner
        if (scanner == null) {
            error = "Bluetooth выключен или BLE недоступен"
            return
        }

        // Stopping first cancels any earlier scan and its timer, so only one scan and one timer
        // are active at a time.
        stopScan()
        devices.clear()
        error = null
        scanning = true
        scanner.startScan(scanCallback)
        stopRunnable = Runnable { stopScan() }
        // For example, a scan started at time 0 ends at 15 s unless stopScan or another startScan
        // cancels the timer first.
        main.postDelayed(stopRunnable!!, 15_000L)
    }

    fun stopScan() {
        stopRunnable?.let { main.removeCallbacks(it) }
        stopRunnable = null
        try {
            // Stopping can throw when the adapter is off or the permission is gone. The scanning
            // flag is cleared either way.
            adapter?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (_: Exception) {
        }
        scanning = false
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // The name comes from the device name, then the advertised name, then a placeholder.
            // Reading the device name can throw SecurityException.
            val name = try {
                device.name ?: result.scanRecord?.deviceName ?: "Без имени"
            } catch (_: Exception) {
                result.scanRecord?.deviceName ?: "Без имени"
            }
            val address = try { device.address } catch (_: Exception) { "unknown" }
            main.post {
                val item = BleDeviceUi(name, address, result.rssi, device)
                // Example: a device seen at -70 dBm and then at -55 dBm is replaced in place. The
                // re-sort then moves it ahead of a device at -60.
                val existingIndex = devices.indexOfFirst { it.address == address }
                if (existingIndex >= 0) devices[existingIndex] = item else devices.add(item)
                // The list is sorted into a copy and its contents are swapped in. The sort is
                // stable, so devices with equal RSSI keep their order.
                val sorted = devices.sortedByDescending { it.rssi }
                devices.clear()
                devices.addAll(sorted)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            main.post {
                scanning = false
                error = "BLE scan error: $errorCode"
            }
        }
    }

    fun connect(item: BleDeviceUi) {
        if (!hasConnectPermission()) {
            error = "Нет разрешения Bluetooth Connect"
            return
        }
        stopScan()
        // Closes any previous connection before opening a new one, so at most one GATT client is
        // held.
        bluetoothGatt?.close()
        bluetoothGatt = null
        services.clear()
        packets.clear()
        connectionStatus = "Подключаемся…"
        connectedName = item.name
        try {
            // autoConnect false makes a direct connection attempt. TRANSPORT_LE forces LE on
            // dual-mode devices.
            bluetoothGatt = item.device.connectGatt(
                context,
                false,
                gattCallback,
                BluetoothDevice.TRANSPORT_LE,
            )
        } catch (e: Exception) {
            error = e.message ?: "Ошибка подключения"
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            main.post {
                connectionStatus = when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> "Подключено"
                    BluetoothProfile.STATE_CONNECTING -> "Подключение…"
                    BluetoothProfile.STATE_DISCONNECTED -> "Отключено"
                    else -> "Состояние $newState"
                }
            }
            // Discovery is started straight from the callback thread. Its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    gatt.discoverServices()
                } catch (e: Exception) {
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                main.post { error = "Ошибка чтения BLE services: $status" }
                return
            }
            // The whole service list is built off the main thread and posted in one step. Each
            // characteristic also keeps its service UUID, which read and subscribe need to find it
            // again.
            val out = gatt.services.map { service ->
                BleServiceUi(
                    uuid = service.uuid.toString(),
                    characteristics = service.characteristics.map { characteristic ->
                        BleCharacteristicUi(
                            serviceUuid = service.uuid.toString(),
                            uuid = characteristic.uuid.toString(),
                            properties = characteristic.properties,
                        )
                    },
                )
            }
            main.post {
                services.clear()
                services.addAll(out)
                // This label stays until the next connection state change replaces it.
                connectionStatus = "Подключено • ${out.size} services"
            }
        }

        // This older callback reads the value from the characteristic object. The overload that
        // receives value as a parameter does the same job on newer platforms, and both feed
        // packet.
        @Deprecated("Deprecated in Android 13")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            packet(characteristic.uuid.toString(), characteristic.value ?: ByteArray(0))
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            packet(characteristic.uuid.toString(), value)
        }

        @Deprecated("Deprecated in Android 13")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                @Suppress("DEPRECATION")
                packet(characteristic.uuid.toString(), characteristic.value ?: ByteArray(0))
            }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) packet(characteristic.uuid.toString(), value)
        }
    }

    /**
     * Example: the bytes 0x0A and -1 become "0A FF" with size 2. The mask turns signed -1 into
     * 255, so %02X prints FF and not a sign-extended value.
     */
    private fun packet(uuid: String, value: ByteArray) {
        val hex = value.joinToString(" ") { "%02X".format(it.toInt() and 0xff) }
        // The timestamp is taken when the data arrives, not when the UI applies the post.
        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())
        main.post {
            // Inserts at index 0 and trims from the end, so the oldest entries beyond 100 are
            // dropped.
            packets.add(0, BlePacketUi(time, uuid, hex, value.size))
            while (packets.size > 100) packets.removeLast()
        }
    }

    /**
     * Does nothing when not connected or when the UUIDs don't match. Malformed UUID strings throw
     * and end up in error. A successful read reports back through onCharacteristicRead and then
     * packet.
     */
    fun read(serviceUuid: String, characteristicUuid: String) {
        val gatt = bluetoothGatt
        try {
            val characteristic = gatt?.getService(UUID.fromString(serviceUuid))
                ?.getCharacteristic(UUID.fromString(characteristicUuid))
            characteristic?.let { gatt.readCharacteristic(it) }
        } catch (e: Exception) {
            error = e.message ?: "Read error"
        }
    }

    fun subscribe(serviceUuid: String, characteristicUuid: String) {
        val gatt = bluetoothGatt
        try {
            if (gatt == null) return
            val characteristic = gatt.getService(UUID.fromString(serviceUuid))
                ?.getCharacteristic(UUID.fromString(characteristicUuid))
                ?: return
            // This only enables local delivery of notifications; the device starts sending them
            // only after the CCCD write below.
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                error = "Не удалось включить notification"
                return
            }
            // This is the standard Client Characteristic Configuration descriptor, 0x2902 in the
            // Bluetooth base UUID.
            val cccd = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
            if (cccd == null) {
                error = "CCCD descriptor 0x2902 не найден"
                return
            }
            // Uses indication whenever the characteristic supports it, even if it also supports
            // notify.
            val value = when {
                characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0 -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                else -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            }
            // Android 13 takes the value directly. Older versions set it on the descriptor and
            // then write the descriptor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeDescriptor(cccd, value)
            } else {
                @Suppress("DEPRECATION")
                run {
                    cccd.value = value
                    gatt.writeDescriptor(cccd)
                }
            }
        } catch (e: Exception) {
            error = e.message ?: "Subscribe error"
        }
    }

    /**
     * The packet log is not cleared, so earlier traffic stays visible after disconnecting. The
     * status is reset here directly rather than waiting for a callback.
     */
    fun disconnect() {
        try {
            bluetoothGatt?.disconnect()
            bluetoothGatt?.close()
        } catch (_: Exception) {
        }
        bluetoothGatt = null
        services.clear()
        connectionStatus = "Не подключено"
        connectedName = null
    }

    /**
     * Full teardown: stops any scan, including its timer, and drops the connection.
     */
    fun close() {
        stopScan()
        disconnect()
    }
}
