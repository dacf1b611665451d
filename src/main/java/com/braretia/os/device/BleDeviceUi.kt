/*
 * Pairs a scanned device's name, address and signal strength with its BluetoothDevice handle.
 */
package com.braretia.os.device

import android.bluetooth.BluetoothDevice

data class BleDeviceUi(
    val name: String,
    val address: String,
    val rssi: Int,
    val device: BluetoothDevice,
)
