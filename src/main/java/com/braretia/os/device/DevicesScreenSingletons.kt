package com.braretia.os.device

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable content used by the devices screen: scale setup hints and Bluetooth button labels.
object DevicesScreenSingletons {
  // Setup instructions for the RENPHO scale shown in the diagnostic card.
  internal val scaleSetupHint: @Composable ColumnScope.() -> Unit = {
    Text(
      "RENPHO R-T001",
      color = BleText,
      fontSize = 18.sp,
      fontWeight = FontWeight.Bold,
    )
    Spacer(Modifier.height(7.dp))
    Text(
      "1. Включи Bluetooth\n2. Поставь на весы предмет 200–500 г\n3. Нажми СКАНИРОВАТЬ\n4. Выбери RENPHO или ближайшее неизвестное устройство",
      color = BleMuted,
      fontSize = 12.sp,
      lineHeight = 19.sp,
    )
  }

  // Label of the button that requests Bluetooth permissions.
  internal val allowBluetoothLabel: @Composable RowScope.() -> Unit = {
    Text(
      "РАЗРЕШИТЬ BLUETOOTH",
      fontWeight = FontWeight.Bold,
    )
  }

  // Label of the button that turns Bluetooth on.
  internal val enableBluetoothLabel: @Composable RowScope.() -> Unit = {
    Text(
      "ВКЛЮЧИТЬ BLUETOOTH",
      color = BleGreen,
    )
  }
}
