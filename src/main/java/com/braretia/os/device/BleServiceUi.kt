/*
 * Pairs a service UUID string with its list of BleCharacteristicUi entries as one immutable value.
 */
package com.braretia.os.device

data class BleServiceUi(
    val uuid: String,
    val characteristics: List<BleCharacteristicUi>,
)
