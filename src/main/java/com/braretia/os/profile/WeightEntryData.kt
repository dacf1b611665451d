package com.braretia.os.profile

/**
 * One weight measurement as the API lists it; measuredAt is an ISO-8601 date-time with its offset.
 * The API supplies no fat ratio, so fatRatio stays 0.0.
 */
data class WeightEntryData(
    val id: Int,
    val weight: Double,
    val measuredAt: String,
    val source: String,
    val note: String?,
    val fatRatio: Double = 0.0
)
