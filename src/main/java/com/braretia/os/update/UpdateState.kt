package com.braretia.os.update

/**
 * A release offered by the update feed.
 */
data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val releaseNotes: List<String>,
    val apkUrl: String
)

/**
 * What UpdateManager reports while it checks the feed and downloads an update.
 */
sealed class UpdateState {
    object Idle : UpdateState()
    object Checking : UpdateState()
    data class Available(val info: UpdateInfo) : UpdateState()
    object Latest : UpdateState()
    data class Error(val message: String) : UpdateState()
    object Downloading : UpdateState()
}
