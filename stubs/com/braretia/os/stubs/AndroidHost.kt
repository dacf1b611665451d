package com.braretia.os.stubs

import java.net.URL

/**
 * The host's part that Robolectric leaves out: the JVM's HttpURLConnection rejects PATCH, Android's
 * accepts it. Installs Android's own URL handlers from android-all, once per JVM, so ProfileApi
 * runs unchanged, as on a phone.
 */
object AndroidHost {
    fun installUrlHandlers() {
        try {
            URL.setURLStreamHandlerFactory { protocol ->
                when (protocol) {
                    "http" -> com.android.okhttp.HttpHandler()
                    "https" -> com.android.okhttp.HttpsHandler()
                    else -> null
                }
            }
        } catch (_: Error) {
            // Already installed in this JVM.
        }
    }
}
