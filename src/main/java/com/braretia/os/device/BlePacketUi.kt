/*
 * Holds one packet as plain text fields (time, characteristic, hex) plus an integer size.
 */
package com.braretia.os.device

data class BlePacketUi(
    val time: String,
    val characteristic: String,
    val hex: String,
    val size: Int,
)
