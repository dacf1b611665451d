/*
 * Holds one profile parsed by ProfileApi.load, delivered inside ProfileState.Ready.
 */
package com.braretia.os.profile

data class ProfileData(
    val startWeight: Double,
    val currentWeight: Double,
    val targetWeight: Double,
    val heightCm: Int,
    val startDate: String,
    val lostKg: Double,
    val remainingKg: Double,
    val progressPercent: Double
)
