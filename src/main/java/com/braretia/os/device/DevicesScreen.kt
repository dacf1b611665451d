/*
 * Builds a Compose screen for Bluetooth Low Energy diagnostics. It asks for permissions, requests
 * that Bluetooth be turned on, starts a scan and lists the devices found. Tapping a device
 * connects to it, and the screen then shows its GATT services with read and listen actions,
 * followed by the packets received. All data and actions go through one BleDiagnosticController,
 * which the screen reads as it composes: scanning, error, devices, connectedName,
 * connectionStatus, services and packets. The buttons follow the expected order of use:
 * permissions, enable, scan, tap a device, then act on a characteristic.
 */
package com.braretia.os.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braretia.os.Red

// Palette of the BLE diagnostic screen
private val BleBg = Color(0xFF090B0F)
private val BleCard = Color(0xFF13161C)
/**
 * These colors are internal rather than private, so other files in the same module can use them
 * too.
 */
internal val BleText = Color(0xFFF5F7FA)
internal val BleMuted = Color(0xFF8A93A3)
internal val BleGreen = Color(0xFF4AE58B)

@Composable
fun DevicesScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The controller is remembered without keys, so one instance lives as long as this screen
    // stays in composition. It receives the application context rather than the Activity context.
    val controller = remember { BleDiagnosticController(context.applicationContext) }
    var hasPermissions by remember { mutableStateOf(false) }

    // The callback sets the flag to true only when every permission in the result map was granted.
    // A single denial makes it false.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        hasPermissions = granted.values.all { it }
    }

    // The result callback is empty, so the outcome of the enable request is not read here. The
    // screen shows only what the controller itself reports.
    val enableBluetooth = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    // The effect is keyed on Unit, so it is set up once. Its onDispose closes the controller when
    // the screen leaves composition, which pairs with the keyless remember above.
    DisposableEffect(Unit) {
        onDispose { controller.close() }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = BleBg) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(18.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "‹",
                    color = BleGreen,
                    fontSize = 36.sp,
                    modifier = Modifier.clickable { onBack() }
                )

                Spacer(Modifier.width(12.dp))

                Column {
                    Text(
                        "УСТРОЙСТВА",
                        color = BleText,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Black
                    )

                    Text(
                        "BLE Diagnostic Center",
                        color = BleMuted,
                        fontSize = 11.sp
                    )
                }
            }

            Spacer(Modifier.height(28.dp))

            DiagnosticCard {
                Text(
                    "Нужны разрешения Bluetooth",
                    color = BleText,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(6.dp))

                Text(
                    "Без сканирования BLE OS работает как пустая оболочка. Этот экран показывает только реально найденные устройства.",
                    color = BleMuted,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }

            Spacer(Modifier.height(14.dp))

            Button(
                onClick = {
                    val perms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        arrayOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                    } else {
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    permissionLauncher.launch(perms)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = BleCard, contentColor = BleGreen)
            ) {
                Text("РАЗРЕШИТЬ BLUETOOTH", fontWeight = FontWeight.Black)
            }

            Spacer(Modifier.height(10.dp))

            OutlinedButton(
                onClick = {
                    // On API 31+ the enable request needs the connect permission, so that is asked for first.
                    if (controller.hasConnectPermission()) enableBluetooth.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    else permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT))
                },
                modifier = Modifier.fillMaxWidth(),
                border = BorderStroke(1.dp, BleGreen)
            ) {
                Text("ВКЛЮЧИТЬ BLUETOOTH")
            }

            Spacer(Modifier.height(10.dp))

            // Each tap calls startScan. The button label switches to the scanning text while
            // controller.scanning is true.
            Button(
                onClick = { controller.startScan() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BleGreen, contentColor = BleBg)
            ) {
                Text(
                    if (controller.scanning) "СКАНИРОВАНИЕ..." else "СКАНИРОВАТЬ BLE",
                    fontWeight = FontWeight.Black
                )
            }

            // The error line is composed only when the controller holds a non-null message, and it
            // is shown in the shared Red color.
            controller.error?.let { error ->
                Spacer(Modifier.height(12.dp))

                Text(
                    error,
                    color = Red,
                    fontSize = 12.sp
                )
            }

            Spacer(Modifier.height(26.dp))

            Text(
                "НАЙДЕННЫЕ УСТРОЙСТВА",
                color = BleMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(10.dp))

            // When the list is empty, one placeholder card appears. Its text depends on scanning:
            // it shows a searching message during a scan and a nothing-found message otherwise.
            if (controller.devices.isEmpty()) {
                DiagnosticCard {
                    Text(
                        if (controller.scanning) "Ищем BLE-устройства…" else "Пока ничего не найдено",
                        color = BleMuted
                    )
                }
            } else {
                // Each device gets its own card. Tapping anywhere on the card passes that device
                // to controller.connect. The result then appears in the connection section below.
                controller.devices.forEach { device ->
                    DiagnosticCard(
                        modifier = Modifier.clickable { controller.connect(device) }
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The weight gives the name and address column all the width the RSSI
                            // text does not need. This keeps the signal value pinned to the right
                            // edge even when a name is long.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    device.name,
                                    color = BleText,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold
                                )

                                Spacer(Modifier.height(3.dp))

                                Text(
                                    device.address,
                                    color = BleMuted,
                                    fontSize = 10.sp
                                )
                            }

                            Text(
                                "${device.rssi} dBm",
                                color = BleGreen,
                                fontSize = 11.sp
                            )
                        }
                    }

                    Spacer(Modifier.height(8.dp))
                }
            }

            Spacer(Modifier.height(26.dp))

            Text(
                "ПОДКЛЮЧЕНИЕ",
                color = BleMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(10.dp))

            // When connectedName is null, a placeholder name is shown. The status line below it
            // always shows controller.connectionStatus.
            DiagnosticCard {
                Text(
                    controller.connectedName ?: "Нет устройства",
                    color = BleText,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(4.dp))

                Text(
                    controller.connectionStatus,
                    color = BleGreen,
                    fontSize = 12.sp
                )
            }

            // The services section appears only after the controller has filled in at least one
            // service.
            if (controller.services.isNotEmpty()) {
                Spacer(Modifier.height(26.dp))

                Text(
                    "GATT SERVICES",
                    color = BleMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(10.dp))

                controller.services.forEach { service ->
                    DiagnosticCard {
                        Text(
                            "SERVICE",
                            color = BleGreen,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Text(
                            service.uuid,
                            color = BleText,
                            fontSize = 10.sp
                        )

                        Spacer(Modifier.height(12.dp))

                        // Each characteristic row gets actions from its flags. For example, notify
                        // false and indicate true still gives LISTEN, while writable gives only a
                        // muted WRITE label with no click action.
                        service.characteristics.forEach { characteristic ->
                            Text(
                                characteristic.uuid,
                                color = BleText,
                                fontSize = 9.sp
                            )

                            Spacer(Modifier.height(5.dp))

                            Row(
                                horizontalArrangement = Arrangement.spacedBy(7.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                if (characteristic.readable) {
                                    SmallBleButton("READ") {
                                        // The read request uses the service UUID stored on the
                                        // characteristic itself, not service.uuid from the
                                        // enclosing loop.
                                        controller.read(characteristic.serviceUuid, characteristic.uuid)
                                    }
                                }

                                if (characteristic.notify || characteristic.indicate) {
                                    SmallBleButton("LISTEN") {
                                        controller.subscribe(characteristic.serviceUuid, characteristic.uuid)
                                    }
                                }

                                if (characteristic.writable) {
                                    Text("WRITE", color = BleMuted, fontSize = 9.sp)
                                }
                            }

                            Spacer(Modifier.height(13.dp))
                        }
                    }

                    Spacer(Modifier.height(10.dp))
                }
            }

            // The raw data section appears only when the controller has recorded at least one
            // packet.
            if (controller.packets.isNotEmpty()) {
                Spacer(Modifier.height(26.dp))

                Text(
                    "RAW DATA",
                    color = BleMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(10.dp))

                DiagnosticCard {
                    // At most the first 30 packets are shown, in the list's own order. For
                    // example, with 45 packets held, the last 15 in that list are not drawn.
                    controller.packets.take(30).forEach { packet ->
                        Text(
                            "${packet.time} • ${packet.size} bytes",
                            color = BleGreen,
                            fontSize = 9.sp
                        )

                        Text(
                            packet.characteristic,
                            color = BleMuted,
                            fontSize = 8.sp
                        )

                        Text(
                            packet.hex,
                            color = BleText,
                            fontSize = 10.sp,
                            lineHeight = 15.sp
                        )

                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = 10.dp),
                            color = Color(0xFF262C34)
                        )
                    }
                }
            }

            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * DiagnosticCard is the rounded container used for every block on this screen. The caller's
 * modifier comes first in the chain, before fillMaxWidth. This way a clickable passed in, like the
 * one on device cards, covers the whole card. Content runs in a ColumnScope with 18 dp padding, so
 * it stacks vertically.
 */
@Composable
private fun DiagnosticCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = BleCard)
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            content()
        }
    }
}

/**
 * SmallBleButton is a compact outlined button with reduced content padding, so several
 * characteristic actions fit side by side in one row.
 */
@Composable
private fun SmallBleButton(text: String, click: () -> Unit) {
    OutlinedButton(
        onClick = click,
        border = BorderStroke(1.dp, BleGreen),
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 2.dp)
    ) {
        Text(
            text,
            color = BleGreen,
            fontSize = 9.sp
        )
    }
}
