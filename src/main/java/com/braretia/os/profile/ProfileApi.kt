/*
 * Wraps a JSON HTTP backend for a weight profile and its weight history. Each method opens an
 * HttpURLConnection against BASE_URL on a new background thread, then sends or reads a JSON body.
 * The result is mapped to a ProfileState, a success flag with an optional message, or a list of
 * WeightEntryData, and is posted back through a main-looper handler. The only shared state is that
 * handler and the base address, which is re-read on every request. Nothing orders concurrent
 * calls, so callbacks arrive in the order their requests finish.
 */
package com.braretia.os.profile

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class ProfileApi {
    /**
     * Posting through this handler puts every result callback on the main thread, whatever thread
     * called the method; the one exception is the initial Loading call in load.
     */
    private val main = Handler(Looper.getMainLooper())

    fun load(callback: (ProfileState) -> Unit) {
        // Runs synchronously on the caller's thread before the worker starts, so a caller on the
        // main thread sees Loading before any posted result.
        callback(ProfileState.Loading)

        Thread {
            try {
                val con = (URL("$BASE_URL/profile").openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 10000
                    readTimeout = 10000
                    setRequestProperty("Cache-Control", "no-cache")
                }

                // Only exactly 200 counts as success here, unlike the 200..299 range of the write
                // methods: a 204 reaches the catch and becomes Error("HTTP 204").
                if (con.responseCode != HttpURLConnection.HTTP_OK) {
                    // also disconnects the connection before the throw, so the catch block only
                    // has to report the failure.
                    throw Exception("HTTP ${con.responseCode}").also { con.disconnect() }
                }

                val text = BufferedReader(InputStreamReader(con.inputStream, Charsets.UTF_8)).use { it.readText() }
                con.disconnect()

                val root = JSONObject(text)
                // getBoolean throws if the key is absent or not a boolean, which ends as Error
                // rather than NotConfigured.
                if (!root.getBoolean("configured")) {
                    main.post { callback(ProfileState.NotConfigured) }
                    // Leaves the thread lambda so that Ready is not posted after NotConfigured.
                    return@Thread
                }

                // Every field is required: one missing or mistyped key throws and the load reports
                // Error, never a partial profile. lostKg, remainingKg and progressPercent are
                // taken as the server sends them, not computed here.
                val profile = root.getJSONObject("profile")
                val data = ProfileData(
                    startWeight = profile.getDouble("startWeight"),
                    currentWeight = profile.getDouble("currentWeight"),
                    targetWeight = profile.getDouble("targetWeight"),
                    heightCm = profile.getInt("heightCm"),
                    startDate = profile.getString("startDate"),
                    lostKg = profile.getDouble("lostKg"),
                    remainingKg = profile.getDouble("remainingKg"),
                    progressPercent = profile.getDouble("progressPercent")
                )

                main.post { callback(ProfileState.Ready(data)) }
            } catch (e: Exception) {
                // The fallback text is used only when the exception carries no message.
                main.post { callback(ProfileState.Error(e.message ?: "Ошибка API")) }
            }
        }.start()
    }

    fun save(
        startWeight: Double,
        currentWeight: Double,
        targetWeight: Double,
        heightCm: Int,
        startDate: String,
        callback: (Boolean, String?) -> Unit
    ) {
        Thread {
            try {
                // Request keys are snake_case, while load reads camelCase keys from the response.
                val body = JSONObject().apply {
                    put("start_weight", startWeight)
                    put("current_weight", currentWeight)
                    put("target_weight", targetWeight)
                    put("height_cm", heightCm)
                    put("start_date", startDate)
                }

                val con = (URL("$BASE_URL/profile").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 10000
                    readTimeout = 10000
                    setRequestProperty("Content-Type", "application/json")
                }

                // The body must be written before responseCode is read, because reading the code
                // sends the request and closes the output side.
                con.outputStream.use { it.write(body.toString().toByteArray()) }
                // Any 2xx counts, so 201 or 204 gives (true, null). A non-2xx status does not
                // throw; it yields (false, fixed message) and the status number is discarded.
                val ok = con.responseCode in 200..299
                con.disconnect()

                main.post {
                    callback(ok, if (ok) null else "Ошибка сохранения")
                }
            } catch (e: Exception) {
                // There is no fallback text here, so an exception without a message yields (false,
                // null).
                main.post { callback(false, e.message) }
            }
        }.start()
    }

    fun addWeight(weight: Double, callback: (Boolean, String?) -> Unit) {
        Thread {
            try {
                val body = JSONObject().apply {
                    put("weight", weight)
                    // source is always sent as manual.
                    put("source", "manual")
                }

                val con = (URL("$BASE_URL/weights").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 10000
                    readTimeout = 10000
                    setRequestProperty("Content-Type", "application/json")
                }

                con.outputStream.use { it.write(body.toString().toByteArray()) }
                val ok = con.responseCode in 200..299
                con.disconnect()

                main.post { callback(ok, if (ok) null else "Ошибка сохранения веса") }
            } catch (e: Exception) {
                main.post { callback(false, e.message) }
            }
        }.start()
    }


    fun weights(callback: (List<WeightEntryData>, String?) -> Unit) {
        Thread {
            try {
                // Requests at most 50 entries through the limit query; they are kept in whatever
                // order the server returns.
                val con = (URL("$BASE_URL/weights?limit=50").openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 10000
                    readTimeout = 10000
                    setRequestProperty("Cache-Control", "no-cache")
                }
                if (con.responseCode != HttpURLConnection.HTTP_OK) throw Exception("HTTP ${con.responseCode}").also { con.disconnect() }
                val text = BufferedReader(InputStreamReader(con.inputStream, Charsets.UTF_8)).use { it.readText() }
                con.disconnect()
                val arr: JSONArray = JSONObject(text).getJSONArray("items")
                val list = mutableListOf<WeightEntryData>()
                // One malformed item throws and discards the whole list, so the callback gets an
                // empty list with an error, never a partial list.
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    // isNull is true both for a JSON null and for an absent key, so note becomes
                    // null in either case instead of throwing.
                    list += WeightEntryData(
                        id = o.getInt("id"),
                        weight = o.getDouble("weight"),
                        measuredAt = o.getString("measuredAt"),
                        source = o.getString("source"),
                        note = if (o.isNull("note")) null else o.getString("note")
                    )
                }
                main.post { callback(list, null) }
            } catch (e: Exception) {
                // On failure the list is always empty and the message never null, so a successful
                // empty history is told apart by its null second argument.
                main.post { callback(emptyList(), e.message ?: "Ошибка истории веса") }
            }
        }.start()
    }

    fun updateWeight(id: Int, weight: Double, callback: (Boolean, String?) -> Unit) {
        Thread {
            try {
                val body = JSONObject().apply { put("weight", weight) }
                // id goes straight into the path (id 7 targets /weights/7), and the body carries
                // only the new weight.
                val con = (URL("$BASE_URL/weights/$id").openConnection() as HttpURLConnection).apply {
                    requestMethod = "PATCH"
                    doOutput = true
                    connectTimeout = 10000
                    readTimeout = 10000
                    setRequestProperty("Content-Type", "application/json")
                }
                con.outputStream.use { it.write(body.toString().toByteArray()) }
                val ok = con.responseCode in 200..299
                con.disconnect()
                main.post { callback(ok, if (ok) null else "Ошибка изменения веса") }
            } catch (e: Exception) { main.post { callback(false, e.message ?: "Ошибка изменения веса") } }
        }.start()
    }

    fun deleteWeight(id: Int, callback: (Boolean, String?) -> Unit) {
        Thread {
            try {
                val con = (URL("$BASE_URL/weights/$id").openConnection() as HttpURLConnection).apply {
                    // No body is sent, so doOutput stays unset; reading responseCode alone issues
                    // the request.
                    requestMethod = "DELETE"
                    connectTimeout = 10000
                    readTimeout = 10000
                }
                val ok = con.responseCode in 200..299
                con.disconnect()
                main.post { callback(ok, if (ok) null else "Ошибка удаления веса") }
            } catch (e: Exception) { main.post { callback(false, e.message ?: "Ошибка удаления веса") } }
        }.start()
    }

    companion object {
        // The system property braretia.api points the app at another server, such as the stand-in
        // in stubs/.
        private val BASE_URL: String get() = System.getProperty("braretia.api") ?: "https://api.weight-tracker.example"
        /**
         * A getter rather than a stored value, so it follows any later change to the braretia.api
         * property.
         */
        internal val UPDATE_URL: String get() = "$BASE_URL/app/update"
    }
}
