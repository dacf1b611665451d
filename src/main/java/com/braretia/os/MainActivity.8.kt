package com.braretia.os

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Bg = Color(0xFF090B0F)
val TextMain = Color(0xFFF5F7FA)
private val TextMuted = Color(0xFF8A93A3)
private val Green = Color(0xFF4AE58B)

/**
 * Shows one value with a fixed "кг" unit label, so every caller must pass a value in that unit. z
 * only switches the number to green.
 */
@Composable private fun Metric(s:String,d:Double,z:Boolean=false){
Column(horizontalAlignment=Alignment.CenterHorizontally){
Text(s,color=TextMuted,fontSize=10.sp,fontWeight=FontWeight.Bold)
Spacer(Modifier.height(7.dp))
Text(oneDecimal(d),color=if(z)Green else TextMain,fontSize=18.sp,fontWeight=FontWeight.Bold)
Text("кг",color=TextMuted,fontSize=10.sp)
}}
@Composable fun MenuRow(s:String,s1:String)=Row(Modifier.fillMaxWidth(),verticalAlignment=Alignment.CenterVertically){
// Weight 1f lets the text column take all leftover width, which keeps the chevron pinned to the
// right edge.
Column(Modifier.weight(1f)){
Text(s,color=TextMain,fontSize=16.sp,fontWeight=FontWeight.Bold)
Spacer(Modifier.height(4.dp))
Text(s1,color=TextMuted,fontSize=11.sp)
}
Text("›",color=Green,fontSize=28.sp)
}
/**
 * Content colour is the page background, so the label reads as dark text on the green fill.
 */
@Composable private fun GreenButton(s:String,onClick:()->Unit)=Button(onClick=onClick,modifier=Modifier.fillMaxWidth().height(54.dp),shape=RoundedCornerShape(17.dp),colors=ButtonDefaults.buttonColors(containerColor=Green,contentColor=Bg)){Text(s,fontWeight=FontWeight.Black)}
/**
 * Unlike GreenButton, no fixed height is set.
 */
@Composable private fun OutlineButton(s:String,onClick:()->Unit)=OutlinedButton(onClick=onClick,modifier=Modifier.fillMaxWidth(),border=androidx.compose.foundation.BorderStroke(1.dp,Green)){Text(s,color=Green,fontWeight=FontWeight.Bold)}
