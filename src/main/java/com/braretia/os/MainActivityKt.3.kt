package com.braretia.os

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Scrollable page with a title, a description and one card per (heading, body) block.
@Composable
private fun SectionScreen(title: String, description: String, blocks: List<Pair<String, String>>) {
    // statusBarsPadding comes before verticalScroll, so the inset stays outside the scrolling area
    // and content never scrolls under the status bar. The horizontal padding comes after, so it is
    // applied inside the scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp)
    ) {
        Spacer(Modifier.height(18.dp))
        Header()
        Spacer(Modifier.height(36.dp))
        Text(title, color = TextMain, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(7.dp))
        Text(description, color = TextMuted, fontSize = 13.sp)
        Spacer(Modifier.height(26.dp))
        // An empty list draws no cards. Every card, the last included, is followed by a 12 dp gap.
        blocks.forEach { (heading, body) ->
            AppCard {
                Text(heading, color = TextMain, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(5.dp))
                Text(body, color = TextMuted, fontSize = 12.sp)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * The leading FF byte makes the color fully opaque.
 */
internal val TextMain = Color(0xFFF5F7FA)
private val TextMuted = Color(0xFF8A93A3)
