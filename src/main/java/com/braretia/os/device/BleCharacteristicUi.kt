/*
 * Holds one GATT characteristic's service UUID, its UUID and its property bitmask, and derives
 * capability flags by testing bits of that mask.
 */
package com.braretia.os.device

import android.bluetooth.BluetoothGattCharacteristic

data class BleCharacteristicUi(
    val serviceUuid: String,
    val uuid: String,
    val properties: Int,
) {
    val readable: Boolean
        get() = properties and BluetoothGattCharacteristic.PROPERTY_READ != 0

    /**
     * True when either write bit is set, so a characteristic with only write-without-response
     * still counts as writable.
     */
    val writable: Boolean
        get() = properties and (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_WRITE) != 0

    val notify: Boolean
        get() = properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0

    val indicate: Boolean
        get() = properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0
}
