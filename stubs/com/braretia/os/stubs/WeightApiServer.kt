/*
 * Answers HTTP requests on a loopback port that the system picks, so tests read the address from
 * url and call close to stop the server. Each request is handled under the instance lock, the same
 * lock the @Synchronized helpers take, so test code can add entries, offer an update or read back
 * state while requests are being served. GET /profile builds its camelCase summary from the saved
 * snake_case profile and the newest entry's weight. Any path or method that matches no branch gets
 * a 404.
 */
package com.braretia.os.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.roundToLong

/**
 * Stand-in for the weight API (https://api.weight-tracker.example) and its update feed: a small HTTP
 * server on 127.0.0.1 that keeps in memory, for the run, what it is sent and answers from it. It
 * serves what ProfileApi and UpdateManager call: /profile, /weights, /weights/{id}, /app/update and
 * the APK that the feed names.
 */
class WeightApiServer : AutoCloseable {
    private var profile: JSONObject? = null
    private val entries = mutableListOf<JSONObject>()
    private var nextId = 1
    private var update: JSONObject? = null
    private var apk = ByteArray(0)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
    }

    /** Adds a measurement as if it had been sent at [measuredAt]. */
    @Synchronized
    fun addEntry(weight: Double, measuredAt: OffsetDateTime, source: String = "manual"): Int {
        val id = nextId++
        entries += JSONObject().put("id", id).put("weight", weight)
            .put("measuredAt", measuredAt.truncatedTo(ChronoUnit.SECONDS).toString())
            .put("source", source).put("note", JSONObject.NULL)
        return id
    }

    /** The stored measurements, newest first, as id to weight. */
    @Synchronized
    fun weights(): List<Pair<Int, Double>> = newestFirst().map { it.getInt("id") to it.getDouble("weight") }

    /** The profile as last saved (snake_case, as ProfileApi sends it), or null. */
    @Synchronized
    fun savedProfile(): JSONObject? = profile

    /** Makes the update feed offer this release, with [apkBytes] as its APK. */
    @Synchronized
    fun offerUpdate(versionCode: Long, versionName: String, notes: List<String>, apkBytes: ByteArray) {
        update = JSONObject().put("versionCode", versionCode).put("versionName", versionName)
            .put("releaseNotes", JSONArray(notes))
        apk = apkBytes
    }

    private fun newestFirst() = entries.sortedByDescending { OffsetDateTime.parse(it.getString("measuredAt")) }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val id = Regex("/weights/(\\d+)").matchEntire(path)?.groupValues?.get(1)?.toInt()
        val entry = entries.firstOrNull { it.getInt("id") == id }
        when {
            path == "/profile" && exchange.requestMethod == "GET" -> send(exchange, 200, profileJson())
            path == "/profile" && exchange.requestMethod == "POST" -> {
                profile = JSONObject(body)
                send(exchange, 200, JSONObject().put("ok", true))
            }
            path == "/weights" && exchange.requestMethod == "GET" -> {
                val limit = Regex("limit=(\\d+)").find(exchange.requestURI.query ?: "")?.groupValues?.get(1)?.toInt()
                send(exchange, 200, JSONObject().put("items", JSONArray(newestFirst().take(limit ?: entries.size))))
            }
            path == "/weights" && exchange.requestMethod == "POST" -> {
                val sent = JSONObject(body)
                val newId = addEntry(sent.getDouble("weight"), OffsetDateTime.now(), sent.optString("source", "manual"))
                send(exchange, 201, JSONObject().put("id", newId))
            }
            id != null && entry == null -> send(exchange, 404, JSONObject().put("error", "not found"))
            entry != null && exchange.requestMethod == "PATCH" -> {
                entry.put("weight", JSONObject(body).getDouble("weight"))
                send(exchange, 200, entry)
            }
            entry != null && exchange.requestMethod == "DELETE" -> {
                entries.remove(entry)
                send(exchange, 200, JSONObject().put("ok", true))
            }
            path == "/app/update" && update != null ->
                send(exchange, 200, JSONObject(update.toString()).put("apkUrl", "$url/app/update.apk"))
            path == "/app/update.apk" && update != null -> {
                exchange.sendResponseHeaders(200, apk.size.toLong())
                exchange.responseBody.use { it.write(apk) }
            }
            else -> send(exchange, 404, JSONObject().put("error", "not found"))
        }
    }

    private fun profileJson(): JSONObject {
        val saved = profile ?: return JSONObject().put("configured", false)
        val start = saved.getDouble("start_weight")
        val target = saved.getDouble("target_weight")
        val current = newestFirst().firstOrNull()?.getDouble("weight") ?: saved.getDouble("current_weight")
        val lost = start - current
        val progress = if (start == target) 0.0 else (lost / (start - target) * 1000).roundToLong() / 10.0
        return JSONObject().put("configured", true).put(
            "profile", JSONObject()
                .put("startWeight", start).put("currentWeight", current).put("targetWeight", target)
                .put("heightCm", saved.getInt("height_cm")).put("startDate", saved.getString("start_date"))
                .put("lostKg", lost).put("remainingKg", current - target).put("progressPercent", progress)
        )
    }

    private fun send(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
