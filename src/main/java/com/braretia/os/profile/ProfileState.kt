package com.braretia.os.profile

/**
 * What ProfileApi.load reports: the request running, no profile saved yet, a failure, or the profile.
 */
sealed class ProfileState {
    object Loading : ProfileState()
    object NotConfigured : ProfileState()
    data class Error(val message: String) : ProfileState()
    data class Ready(val profile: ProfileData) : ProfileState()
}
