/*
 * Weight helpers shared with MainActivity.kt: timestamp formatting in a fixed zone, the change
 * over a span of days, and the line graph. The list helpers read WeightEntryData as newest first,
 * with measuredAt as an ISO timestamp with an offset.
 */
package com.braretia.os

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braretia.os.profile.WeightEntryData
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * A fixed zone, so the times shown do not depend on the device's zone setting.
 */
private val UFA_ZONE: ZoneId = ZoneId.of("Asia/Yekaterinburg")

/**
 * Parses an offset timestamp, converts it to UFA_ZONE and formats it as dd.MM.yyyy HH:mm. Any
 * input that does not parse is returned unchanged.
 */
fun ufaDateTime(value: String): String =
    runCatching {
        OffsetDateTime.parse(value)
            .atZoneSameInstant(UFA_ZONE)
            .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale("ru")))
    }.getOrDefault(value)

/**
 * Weight difference between the first entry of [history] and the first entry measured
 * at least [days] days before it (or the last entry if there is none).
 */
fun weightChangeForDays(history: List<WeightEntryData>, days: Long): Double? {
    if (history.size < 2) return null
    val latest = history.firstOrNull() ?: return null
    // An unparsable latest timestamp makes the whole result null, while other entries with bad
    // timestamps are just skipped by the scan.
    val latestOffset = runCatching { OffsetDateTime.parse(latest.measuredAt) }.getOrElse { return null }
    val targetOffset = latestOffset.minusDays(days)
    // Example: the latest entry is 80.0, and entries 5 and 10 days older are 81.0 and 82.0. With
    // days 7 the scan stops at the 10-day entry and the result is -2.0. With days 30 nothing
    // qualifies, so the last entry is used, also giving -2.0.
    val previous = history.firstOrNull { item ->
        val offset = runCatching { OffsetDateTime.parse(item.measuredAt) }.getOrNull() ?: return@firstOrNull false
        offset <= targetOffset
    } ?: history.lastOrNull()
    // When the chosen entry has the latest entry's id, there is no earlier point to compare with,
    // and the result is null.
    return if (previous == null || previous.id == latest.id) null else latest.weight - previous.weight
}

@Composable
fun WeightGraph(history: List<WeightEntryData>) {
    // Up to thirty of the newest entries, reversed so the oldest is drawn on the left.
    val points = history
        .take(30)
        .reversed()
    if (points.size < 2) {
        Text("Для графика нужно минимум два измерения.", color = TextMuted, fontSize = 12.sp)
        return
    }

    val minWeight = points.minOf { it.weight }
    val maxWeight = points.maxOf { it.weight }
    // The 0.5 kg floor keeps a flat history from dividing by zero; equal weights then all sit on
    // the lower margin line.
    val range = (maxWeight - minWeight).coerceAtLeast(0.5)

    Canvas(modifier = Modifier.fillMaxWidth().height(150.dp)) {
        val path = Path()
        points.forEachIndexed { index, item ->
            val x = if (points.size == 1) 0f else size.width * index / (points.size - 1)
            // The line occupies the middle 70% of the height, leaving 15% margins
            val y = size.height - (((item.weight - minWeight) / range).toFloat() * size.height * 0.7f) - (size.height * 0.15f)
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)

            // The rightmost, newest point gets a larger dot.
            val pointRadius = if (index == points.lastIndex) 6f else 3.5f
            drawCircle(color = Green, radius = pointRadius, center = Offset(x, y))
        }
        // The path is stroked after the dots, so the line is painted over them.
        drawPath(path = path, color = Green, style = Stroke(width = 5f))
    }
}
