package com.braretia.os.device

data class BleCharacteristicUi(
    val serviceUuid: String,
    val uuid: String,
    val properties: Int,
) {
    val readable: Boolean
        get() = properties and 0x02 != 0

    /**
     * Counts both write-without-response (0x04) and write-with-response (0x08) bits as writable.
     */
    val writable: Boolean
        get() = properties and (0x04 or 0x08) != 0

    val notify: Boolean
        get() = properties and 0x10 != 0

    val indicate: Boolean
        get() = properties and 0x20 != 0
}
