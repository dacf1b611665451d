package com.braretia.os

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Colours used by the bottom navigation bar and the cards.
private val BarBg = Color(0xFF0D1015)
private val CardBg = Color(0xFF13161C)
private val TextMuted = Color(0xFF8A93A3)
private val Green = Color(0xFF4AE58B)

@Composable
private fun BottomNavigation(tab: MainTab, onSelected: (MainTab) -> Unit) {
    Surface(color = BarBg, tonalElevation = 8.dp) {
        // navigationBarsPadding comes before height, so the system navigation inset is added on
        // top of the 72dp rather than taken out of it. With a 24dp inset the bar is 96dp tall.
        Row(Modifier.fillMaxWidth().navigationBarsPadding().height(72.dp), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
            // Tabs appear in MainTab declaration order.
            MainTab.entries.forEach { item ->
                val selected = item == tab
                // weight(1f) gives every tab an equal share of the row's width.
                Column(Modifier.weight(1f).fillMaxHeight().clickable { onSelected(item) }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    // The indicator and spacer add 11dp only to the selected column. Because
                    // content is centred, that label sits about 5.5dp lower than the others.
                    if (selected) {
                        Box(Modifier.width(24.dp).height(3.dp).background(Green, RoundedCornerShape(10.dp)))
                        Spacer(Modifier.height(8.dp))
                    }
                    Text(item.title, color = if (selected) Green else TextMuted, fontSize = if (item == MainTab.TRAINING) 9.sp else 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun AppCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier is applied first, and fillMaxWidth is added after it.
    Card(modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) { Column(Modifier.padding(20.dp), content = content) }
}
