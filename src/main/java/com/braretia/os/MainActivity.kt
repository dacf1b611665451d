/*
 * Builds the single-activity Compose interface. The activity passes one ProfileApi and one
 * UpdateManager to BraretiaOS, which loads the profile and shows a loading, setup, error or tabbed
 * screen depending on the result. Profile data flows down as ProfileData, and changes flow back up
 * through callbacks that bump a reload key and run the load again. MeScreen keeps its own
 * weight-history state, refetched through a second key, and sends adds, edits and deletes through
 * ProfileApi before bumping both keys. MoreScreen owns the update state that UpdateManager pushes
 * back through a callback, and the screens share the colours, cards, buttons and number formatting
 * defined here.
 */
package com.braretia.os

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braretia.os.device.DevicesScreen
import com.braretia.os.profile.ProfileApi
import com.braretia.os.profile.ProfileData
import com.braretia.os.profile.ProfileState
import com.braretia.os.profile.WeightEntryData
import com.braretia.os.update.UpdateManager
import com.braretia.os.update.UpdateState
import java.time.LocalDate
import java.util.Locale

class MainActivity : ComponentActivity() {
    /**
     * Both collaborators are created here, once per onCreate, so a recreated activity starts with
     * fresh instances. The UpdateManager receives the activity itself as its constructor argument.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val profileApi = ProfileApi()
        val updateManager = UpdateManager(this)
        setContent {
            MaterialTheme {
                // The theme is MaterialTheme with its defaults, and the screens below set most of
                // their colours explicitly from the values in this file.
                BraretiaOS(profileApi, updateManager)
            }
        }
    }
}

// Colours used by the bottom navigation bar and the cards.
private val Bg = Color(0xFF090B0F)
private val BarBg = Color(0xFF0D1015)
private val CardBg = Color(0xFF13161C)
/**
 * TextMain, TextMuted and Green have no visibility modifier, so other files of the package use
 * them too, as WeightGraph does for its notice text and line colour.
 */
val TextMain = Color(0xFFF5F7FA)
val TextMuted = Color(0xFF8A93A3)
val Green = Color(0xFF4AE58B)
internal val Red = Color(0xFFFF8A8A)

/**
 * Root screen switch. profileState starts as Loading and is replaced only by what api.load passes
 * to its callback. Ready shows the tab content above the bottom bar, NotConfigured shows the
 * first-run form and Error shows a retry page. Each child that can change the profile gets a
 * lambda that increments reloadTick, which restarts the LaunchedEffect below and loads again.
 */
@Composable
internal fun BraretiaOS(api: ProfileApi, manager: UpdateManager) {
    var profileState by remember { mutableStateOf<ProfileState>(ProfileState.Loading) }
    // This uses plain remember, not rememberSaveable, so the selected tab falls back to ME when
    // the activity is recreated.
    var tab by remember { mutableStateOf(MainTab.ME) }
    // Bumping this key re-runs the profile load.
    var reloadTick by remember { mutableIntStateOf(0) }
    // The effect is keyed on reloadTick. The first composition loads once, and each increment
    // restarts the effect and calls api.load again. The state is not reset to Loading first, so
    // the current screen stays visible until the callback delivers a new state.
    LaunchedEffect(reloadTick) {
        api.load { profileState = it }
    }
    // Bg fills the whole window behind every state, including the loading spinner and the error
    // page.
    Surface(modifier = Modifier.fillMaxSize(), color = Bg) {
        when (val state = profileState) {
            ProfileState.Loading -> LoadingScreen()
            // SetupScreen's onSaved bumps reloadTick, so a successful first save triggers a fresh
            // load that can replace the form with the Ready layout.
            ProfileState.NotConfigured -> SetupScreen(api) { reloadTick++ }
            is ProfileState.Error -> ErrorScreen(state.message) { reloadTick++ }
            is ProfileState.Ready -> Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the tab content all the height the bottom bar does not take,
                // which keeps the bar pinned at the bottom.
                Box(modifier = Modifier.weight(1f)) {
                    // Switching tabs removes the previous screen from composition, so its
                    // remembered state is dropped. Returning to ME, for instance, rebuilds
                    // MeScreen and fetches the weight history again.
                    when (tab) {
                        MainTab.ME -> MeScreen(state.profile, api) { reloadTick++ }
                        MainTab.TRAINING -> TrainingScreen()
                        MainTab.FOOD -> FoodScreen()
                        MainTab.MORE -> MoreScreen(state.profile, manager, api) { reloadTick++ }
                    }
                }
                // The bar only reports the tapped entry; the selection itself lives in tab here.
                BottomNavigation(tab) { tab = it }
            }
        }
    }
}

// Top bar: title, optional subtitle and a round green status dot on the right.
@Composable
private fun Header(subtitle: String? = null) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text("BRARETIA OS", color = TextMain, fontSize = 21.sp, fontWeight = FontWeight.Black)
            if (subtitle != null) {
                Spacer(Modifier.height(3.dp))
                Text(subtitle, color = TextMuted, fontSize = 11.sp)
            }
        }
        Spacer(Modifier.weight(1f))
        // A corner radius of 100.dp on a 10.dp box is clamped to half its size, which draws a full
        // circle. The dot is drawn unconditionally, whatever the load state.
        Box(Modifier.size(10.dp).background(Green, RoundedCornerShape(100.dp)))
    }
}

@Composable
private fun AddWeightDialog(onClose: () -> Unit, onSave: (Double) -> Unit) {
    var input by rememberSaveable { mutableStateOf("") }
    var hasError by rememberSaveable { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onClose,
        title = {
            Text(text = "Добавить вес", fontWeight = FontWeight.Black)
        },
        text = {
            Column {
                Text("Запиши фактический вес. Дата и время сохранятся автоматически.")
                Spacer(Modifier.height(18.dp))
                OutlinedTextField(
                    value = input,
                    onValueChange = {
                        input = it
                        hasError = false
                    },
                    suffix = { Text("кг") },
                    isError = hasError,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextMain,
                        unfocusedTextColor = TextMain,
                        focusedBorderColor = Green,
                        unfocusedBorderColor = Color(0xFF303640)
                    )
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                // Accept both comma and dot as decimal separator; reject implausible weights.
                val weight = input.replace(",", ".").toDoubleOrNull()
                if (weight == null || weight <= 20.0 || weight >= 500.0) {
                    hasError = true
                } else {
                    onSave(weight)
                }
            }) {
                Text("Сохранить")
            }
        },
        dismissButton = {
            TextButton(onClick = onClose) {
                Text("Отмена")
            }
        },
        titleContentColor = TextMain
    )
}

/**
 * Fixed-content page. SectionScreen renders the four heading and body pairs below as cards with no
 * click handlers, and nothing here takes data.
 */
@Composable
private fun TrainingScreen() {
    SectionScreen(
        "ТРЕНИРОВКА",
        "Здесь будет твой журнал тренировок.",
        listOf(
            "Начать тренировку" to "Выбираем мышцы и упражнения",
            "Рабочие веса" to "кг • повторения • подходы",
            "История" to "Предыдущие результаты и рекорды",
            "AI Coach" to "Следующий рабочий вес после накопления данных"
        )
    )
}

/**
 * Same fixed-content layout as TrainingScreen, built from four other heading and body pairs.
 */
@Composable
private fun FoodScreen() {
    SectionScreen(
        "ПИТАНИЕ",
        "Питание и автоматический учёт продуктов.",
        listOf(
            "Сегодня" to "Калории и БЖУ",
            "Добавить продукт" to "Продукт • граммы • порция",
            "RENPHO" to "Подключение кухонных весов",
            "FatSecret" to "База продуктов и пищевой ценности"
        )
    )
}

// The input fields of the edit-profile dialog, the accessors of their states, and its save and
// cancel buttons.
private fun startWeightOf(state: MutableState<String>) = state.value
private fun goalOf(state: MutableState<String>) = state.value
private fun heightOf(state: MutableState<String>) = state.value
private fun startDateOf(state: MutableState<String>) = state.value
private fun setStartWeight(state: MutableState<String>, value: String) { state.value = value }
private fun setGoal(state: MutableState<String>, value: String) { state.value = value }
private fun setHeight(state: MutableState<String>, value: String) { state.value = value }
private fun setStartDate(state: MutableState<String>, value: String) { state.value = value }

@Composable
private fun EditProfileFields(
    startWeightState: MutableState<String>,
    goalState: MutableState<String>,
    heightState: MutableState<String>,
    startDateState: MutableState<String>
) {
    Column {
        SmallInput("Стартовый вес", startWeightOf(startWeightState)) { setStartWeight(startWeightState, it) }
        SmallInput("Цель", goalOf(goalState)) { setGoal(goalState, it) }
        SmallInput("Рост", heightOf(heightState)) { setHeight(heightState, it) }
        SmallInput("Дата начала", startDateOf(startDateState)) { setStartDate(startDateState, it) }
    }
}

@Composable
private fun EditProfileSaveButton(
    onSave: (startWeight: Double, goal: Double, height: Int, startDate: String) -> Unit,
    startWeightState: MutableState<String>,
    goalState: MutableState<String>,
    heightState: MutableState<String>,
    startDateState: MutableState<String>
) {
    TextButton(onClick = {
        val sw = startWeightOf(startWeightState).replace(",", ".").toDoubleOrNull()
        val go = goalOf(goalState).replace(",", ".").toDoubleOrNull()
        val hh = heightOf(heightState).toIntOrNull()
        if (sw != null && go != null && hh != null) onSave(sw, go, hh, startDateOf(startDateState))
    }) { Text("Сохранить") }
}

@Composable
private fun EditProfileCancelButton(onCancel: () -> Unit) {
    TextButton(onClick = onCancel) { Text("Отмена") }
}

/**
 * First-run form, shown while the profile is NotConfigured. All field values are kept as raw
 * strings and parsed only when the button is tapped. A successful ProfileApi.save calls onSaved,
 * which bumps reloadTick in BraretiaOS so that the next load can replace this screen.
 */
@Composable
private fun SetupScreen(api: ProfileApi, onSaved: () -> Unit) {
    var weight by remember { mutableStateOf("") }
    var currentWeight by remember { mutableStateOf("") }
    var goal by remember { mutableStateOf("") }
    var height by remember { mutableStateOf("") }
    // Prefilled with today's date from LocalDate.toString, which already has the YYYY-MM-DD form
    // the field suffix asks for. This field is passed on exactly as typed, without being parsed.
    var startDate by remember { mutableStateOf(LocalDate.now().toString()) }
    // saving only switches the button label while a request is out. error holds the message shown
    // above the button and is null when there is none.
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(18.dp))
        Header()
        Spacer(Modifier.height(38.dp))

        Text(
            text = "НАСТРОИМ\nТВОЮ СИСТЕМУ",
            color = TextMain,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "Это будет стартовая точка ORBITA OS.",
            color = TextMuted,
            fontSize = 13.sp
        )

        Spacer(Modifier.height(28.dp))

        SetupInput(
            "Стартовый вес",
            weight,
            "кг",
            { weight = it }
        )

        SetupInput(
            "Текущий вес",
            currentWeight,
            "кг",
            { currentWeight = it }
        )

        SetupInput(
            "Цель",
            goal,
            "кг",
            { goal = it }
        )

        SetupInput(
            "Рост",
            height,
            "см",
            { height = it }
        )

        SetupInput(
            "Дата начала",
            startDate,
            "YYYY-MM-DD",
            { startDate = it }
        )

        // The red message is drawn only while error is non-null, followed by a 10.dp gap before
        // the button.
        error?.let {
            Text(
                text = it,
                color = Red,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(10.dp))
        }

        GreenButton(
            if (saving) "СОХРАНЯЕМ..." else "НАЧАТЬ",
            {
                // A comma is accepted as the decimal point for the three weights, so "82,4" parses
                // as 82.4. Height goes through toIntOrNull, so "180.5" fails and sets the error
                // text.
                val w = weight.replace(",", ".").toDoubleOrNull()
                val cw = currentWeight.replace(",", ".").toDoubleOrNull()
                val g = goal.replace(",", ".").toDoubleOrNull()
                val h = height.toIntOrNull()

                // All four numbers must parse before anything is sent; the start date is not
                // checked here.
                if (w == null || cw == null || g == null || h == null) {
                    error = "Проверь введённые данные."
                } else {
                    // The old message is cleared and the request marked in flight before save is
                    // called. The callback resets saving in both outcomes.
                    saving = true
                    error = null
                    // The arguments are start weight, current weight, goal, height and start date.
                    // MoreScreen's profile edit calls the same method in the same order.
                    api.save(w, cw, g, h, startDate) { ok, message ->
                        saving = false
                        if (ok) {
                            onSaved()
                        } else {
                            // The API's own message is preferred, and a failure without one falls
                            // back to a generic text.
                            error = message ?: "Ошибка сохранения"
                        }
                    }
                }
            }
        )
    }
}

/**
 * Draws one equal-width column per MainTab entry, in declaration order. The selected entry gets a
 * short green bar above a green label, and the others get a muted label. Tapping anywhere in a
 * column calls onSelected with that entry.
 */
@Composable
private fun BottomNavigation(tab: MainTab, onSelected: (MainTab) -> Unit) {
    Surface(color = BarBg, tonalElevation = 8.dp) {
        // navigationBarsPadding comes before the fixed 72.dp height, so the 72.dp row sits above
        // the system navigation-bar inset instead of including it.
        Row(Modifier.fillMaxWidth().navigationBarsPadding().height(72.dp), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
            MainTab.entries.forEach { item ->
                val selected = item == tab
                Column(Modifier.weight(1f).fillMaxHeight().clickable { onSelected(item) }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    if (selected) {
                        Box(Modifier.width(24.dp).height(3.dp).background(Green, RoundedCornerShape(10.dp)))
                        Spacer(Modifier.height(8.dp))
                    }
                    // TRAINING, the longest title, is set at 9.sp; the other labels use 10.sp.
                    Text(item.title, color = if (selected) Green else TextMuted, fontSize = if (item == MainTab.TRAINING) 9.sp else 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * The caller's modifier comes first in the chain, so a clickable passed in, as MoreScreen does,
 * covers the whole full-width card. Content is laid out in a Column with 20.dp padding inside the
 * rounded 24.dp card.
 */
@Composable
private fun AppCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) { Column(Modifier.padding(20.dp), content = content) }
}

/**
 * Shows one value with a fixed "кг" unit label, so every caller must pass a value in that unit.
 * highlight only switches the number to green.
 */
@Composable private fun Metric(title:String,value:Double,highlight:Boolean=false){
Column(horizontalAlignment=Alignment.CenterHorizontally){
Text(title,color=TextMuted,fontSize=10.sp,fontWeight=FontWeight.Bold)
Spacer(Modifier.height(7.dp))
Text(oneDecimal(value),color=if(highlight)Green else TextMain,fontSize=18.sp,fontWeight=FontWeight.Bold)
Text("кг",color=TextMuted,fontSize=10.sp)
}}
/**
 * Title and subtitle take all the width left of the green chevron through weight(1f). The row has
 * no click handling of its own; callers put that on the enclosing card.
 */
@Composable fun MenuRow(title:String,subtitle:String)=Row(Modifier.fillMaxWidth(),verticalAlignment=Alignment.CenterVertically){
Column(Modifier.weight(1f)){
Text(title,color=TextMain,fontSize=16.sp,fontWeight=FontWeight.Bold)
Spacer(Modifier.height(4.dp))
Text(subtitle,color=TextMuted,fontSize=11.sp)
}
Text("›",color=Green,fontSize=28.sp)
}
/**
 * Full-width, 54.dp tall primary button, green with dark text. MeScreen's add button repeats this
 * styling inline and adds letter spacing.
 */
@Composable private fun GreenButton(text:String,onClick:()->Unit)=Button(onClick=onClick,modifier=Modifier.fillMaxWidth().height(54.dp),shape=RoundedCornerShape(17.dp),colors=ButtonDefaults.buttonColors(containerColor=Green,contentColor=Bg)){Text(text,fontWeight=FontWeight.Black)}
/**
 * Secondary action: full width, a 1.dp green border and a bold green label, with no fixed height.
 */
@Composable private fun OutlineButton(text:String,onClick:()->Unit)=OutlinedButton(onClick=onClick,modifier=Modifier.fillMaxWidth(),border=androidx.compose.foundation.BorderStroke(1.dp,Green)){Text(text,color=Green,fontWeight=FontWeight.Bold)}

// Reusable input fields and the loading screen, styled with the shared colour values.

@Composable
private fun SetupInput(title: String, value: String, suffix: String, onChange: (String) -> Unit) {
    // The label is upper-cased and placed above the field. Label, field and the trailing 16.dp gap
    // are emitted straight into the caller's layout, which in SetupScreen is its Column.
    Text(title.uppercase(), color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold); Spacer(Modifier.height(6.dp))
    OutlinedTextField(value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), suffix = { Text(suffix) }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextMain, unfocusedTextColor = TextMain, focusedBorderColor = Green, unfocusedBorderColor = Color(0xFF303640)))
    Spacer(Modifier.height(16.dp))
}

@Composable
private fun SmallInput(title: String, value: String, onChange: (String) -> Unit) {
    Text(title, color = TextMuted, fontSize = 11.sp); OutlinedTextField(value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextMain, unfocusedTextColor = TextMain, focusedBorderColor = Green, unfocusedBorderColor = Color(0xFF303640))); Spacer(Modifier.height(10.dp))
}
/**
 * Full-size box with a centred green spinner, shown while profileState is Loading.
 */
@Composable private fun LoadingScreen() { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Green) } }

/**
 * Dialog content for one weight entry. The caller owns currentValue and confirmDelete, so
 * EditWeightSaveButton, given the same currentValue, reads exactly what this field shows, and the
 * delete confirmation lasts as long as the caller keeps that state.
 */
@Composable
internal fun EditWeightDialogBody(
    data: WeightEntryData,
    onDelete: () -> Unit,
    currentValue: MutableState<String>,
    confirmDelete: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The timestamp goes through ufaDateTime, which returns the raw string when it cannot be
        // parsed.
        Text(ufaDateTime(data.measuredAt), color = TextMuted, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = editedWeightOf(currentValue),
            onValueChange = { setEditedWeight(currentValue, it) },
            singleLine = true,
            suffix = { Text("кг") },
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextMain, unfocusedTextColor = TextMain, focusedBorderColor = Green),
        )
        Spacer(Modifier.height(18.dp))
        // Deletion takes two taps. The first only sets confirmDelete to true, and onDelete is
        // reachable only from the confirm branch.
        if (!confirmDeleteOf(confirmDelete)) {
            TextButton(onClick = { setConfirmDelete(confirmDelete, true) }) { Text("Удалить измерение", color = Red) }
        } else {
            Text("\u0422\u043e\u0447\u043d\u043e \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u044d\u0442\u043e \u0438\u0437\u043c\u0435\u0440\u0435\u043d\u0438\u0435?", color = Red, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            TextButton(onClick = onDelete) { Text("Да, удалить", color = Red) }
        }
    }
}

@Composable
internal fun EditWeightSaveButton(
    onSave: (Double) -> Unit,
    currentValue: MutableState<String>,
) {
    // Validation runs only on tap. A comma becomes a dot, so "72,5" saves 72.5. Both bounds are
    // exclusive: 20.0, 500.0 and unparsable text leave the dialog open without calling onSave.
    TextButton(
        onClick = {
            // Accepts a comma as decimal separator; implausible weights are ignored.
            val kg = editedWeightOf(currentValue).replace(",", ".").toDoubleOrNull()
            if (kg != null && kg > 20.0 && kg < 500.0) onSave(kg)
        },
    ) { Text("Сохранить", color = Green) }
}

@Composable
internal fun EditWeightCancelButton(onCancel: () -> Unit) {
    // Cancel calls onCancel only and leaves currentValue and confirmDelete as they are.
    TextButton(onClick = onCancel) { Text("Отмена", color = TextMuted) }
}

private fun setProfileState(
    profile: MutableState<ProfileState?>,
    it: ProfileState,
) {
    profile.value = it
}

private fun setTab(
    tab: MutableState<MainTab>,
    it: MainTab,
) {
    tab.value = it
}

private fun setMiniType(
    miniType: MutableIntState,
    it: Int,
) {
    miniType.intValue = it
}

private fun setWeightHistory(
    weightHistory: MutableState<List<WeightEntryData>?>,
    it: List<WeightEntryData>,
) {
    weightHistory.value = it
}

private fun setSelectedPeriod(
    selectedPeriod: MutableState<String>,
    it: String,
) {
    selectedPeriod.value = it
}

private fun setViewportResetEntry(
    viewportResetEntry: MutableState<WeightEntryData?>,
    it: WeightEntryData,
) {
    viewportResetEntry.value = it
}

private fun setSelectedMetric(
    selectedMetric: MutableIntState,
    it: Int,
) {
    selectedMetric.intValue = it
}

private fun setInput(
    currentValue: MutableState<String>,
    it: String,
) {
    currentValue.value = it
}

private fun setUpdateState(
    state: MutableState<UpdateState>,
    it: UpdateState,
) {
    state.value = it
}

private fun setDialogStartWeight(
    state: MutableState<String>,
    it: String,
) {
    state.value = it
}

private fun setDialogTargetWeight(
    state: MutableState<String>,
    it: String,
) {
    state.value = it
}

private fun setDialogHeight(
    state: MutableState<String>,
    it: String,
) {
    state.value = it
}

private fun setDialogStartDate(
    state: MutableState<String>,
    it: String,
) {
    state.value = it
}

private fun setName(
    name: MutableState<String>,
    it: String,
) {
    name.value = it
}

private fun setDateStr(
    dateStr: MutableState<String>,
    it: String,
) {
    dateStr.value = it
}

private fun setBodyDimension(
    bodyDimension: MutableState<String>,
    it: String,
) {
    bodyDimension.value = it
}

private fun setHeightStr(
    heightStr: MutableState<String>,
    it: String,
) {
    heightStr.value = it
}

private fun setWeightStr(
    weightStr: MutableState<String>,
    it: String,
) {
    weightStr.value = it
}

private fun setWaistStr(
    waistStr: MutableState<String>,
    it: String,
) {
    waistStr.value = it
}

private fun editedWeightOf(currentValue: MutableState<String>) = currentValue.value
private fun confirmDeleteOf(confirmDelete: MutableState<Boolean>) = confirmDelete.value
private fun setConfirmDelete(confirmDelete: MutableState<Boolean>, value: Boolean) { confirmDelete.value = value }

private fun setEditedWeight(
    currentValue: MutableState<String>,
    it: String,
) {
    currentValue.value = it
}

/**
 * Weight dashboard for the ME tab. Profile figures come from data, while the weight history is
 * fetched separately into historyState. The add and edit dialogs send changes through ProfileApi;
 * after a success, historyRefreshKey is bumped to refetch the list and reloadProfile is called to
 * refresh data.
 */
@Composable
private fun MeScreen(data: ProfileData, api: ProfileApi, reloadProfile: () -> Unit) {
    // History starts empty. Until the first fetch returns, the list card shows the empty-history
    // text and the graph shows its two-measurement notice.
    val historyState = remember { mutableStateOf(emptyList<WeightEntryData>()) }
    val historyErrorState = remember { mutableStateOf<String?>(null) }
    val addWeightOpenState = remember { mutableStateOf(false) }
    // Non-null while the edit dialog is open. It holds the tapped entry and is cleared on dismiss
    // or after a successful save or delete.
    val selectedEntryState = remember { mutableStateOf<WeightEntryData?>(null) }
    // Only saveEditedWeight, deleteEntry and addEntry change this key, each by adding one. Its
    // value matters only as the LaunchedEffect key below.
    val historyRefreshKey = remember { mutableIntStateOf(0) }

    // Reloads the weight history whenever the refresh key changes
    LaunchedEffect(historyRefreshKey.intValue) {
        // Both states are written on every callback, so a successful fetch clears an earlier error
        // and a failing one sets it.
        api.weights { newHistory, error ->
            historyState.value = newHistory
            historyErrorState.value = error
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp)
    ) {

        Spacer(Modifier.height(18.dp))
        Header("ЛИЧНАЯ СИСТЕМА")
        Spacer(Modifier.height(34.dp))

        Text(
            "МОЙ ВЕС",
            color = TextMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(7.dp))

        // The large number is the profile's currentWeight, not the newest history entry.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                oneDecimal(data.currentWeight),
                color = TextMain,
                fontSize = 64.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 66.sp
            )
            Text(
                " кг",
                color = TextMuted,
                fontSize = 17.sp,
                modifier = Modifier.padding(bottom = 10.dp)
            )
        }

        // A positive lostKg means the weight went down and is printed after a down arrow. A
        // negative value is negated and printed after an up arrow, so -1.5 shows "↑ 1,5 кг с
        // начала". Exactly 0.0 shows the starting-point label.
        Text(
            text = when {
                data.lostKg > 0.0 ->
                    "↓ ${oneDecimal(data.lostKg)} кг с начала"
                data.lostKg < 0.0 ->
                    "↑ ${oneDecimal(-data.lostKg)} кг с начала"
                else ->
                    "Стартовая точка"
            },
            color = Green,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(22.dp))

        // Only opens the add dialog; the request itself is sent from the dialog's save button.
        Button(
            onClick = { addWeightOpenState.value = true },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            shape = RoundedCornerShape(17.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Green,
                contentColor = Bg
            )
        ) {
            Text(
                "ДОБАВИТЬ ВЕС",
                fontWeight = FontWeight.Black,
                letterSpacing = 1.4.sp
            )
        }

        Spacer(Modifier.height(18.dp))

        AppCard {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                Metric("СТАРТ", data.startWeight)
                Metric("СЕЙЧАС", data.currentWeight, true)
                Metric("ЦЕЛЬ", data.targetWeight)
            }
        }

        Spacer(Modifier.height(16.dp))

        AppCard {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "ПРОГРЕСС",
                    color = TextMain,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.weight(1f))

                // The label prints progressPercent as is, while the bar below maps it to 0..1 and
                // clamps it. So 45 fills 0.45 of the track, and 130 fills it completely while the
                // label still reads 130%.
                Text(
                    "${data.progressPercent}%",
                    color = Green,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(18.dp))

            LinearProgressIndicator(
                progress = {
                    (data.progressPercent / 100.0).toFloat().coerceIn(0f, 1f)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
                color = Green,
                trackColor = Color(0xFF20252C)
            )

            Spacer(Modifier.height(15.dp))

            Row(modifier = Modifier.fillMaxWidth()) {
                // Both figures are clamped at zero, so a weight gain shows 0,0 lost instead of a
                // negative number, and passing the goal shows 0,0 remaining.
                Text(
                    text = "Сброшено ${oneDecimal(data.lostKg.coerceAtLeast(0.0))} кг",
                    color = TextMuted,
                    fontSize = 12.sp
                )

                Spacer(Modifier.weight(1f))

                Text(
                    text = "Осталось ${oneDecimal(data.remainingKg.coerceAtLeast(0.0))} кг",
                    color = TextMuted,
                    fontSize = 12.sp
                )
            }
        }
        Spacer(Modifier.height(24.dp))

        Text(
            "ДИНАМИКА",
            color = TextMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(10.dp))

        AppCard {
            // WeightGraph and the statistics below treat the list as newest first: first() is the
            // latest measurement and last() the oldest.
            WeightGraph(historyState.value)

            // The three change rows need at least two entries; with fewer, only the graph's notice
            // is shown.
            if (historyState.value.size >= 2) {
                Spacer(Modifier.height(14.dp))

                val latest = historyState.value.first()
                val oldest = historyState.value.last()

                // The 7- and 30-day changes may be null, which StatChange renders as a dash. The
                // all-time change is always a number here, because the list has two or more
                // entries.
                val week = weightChangeForDays(historyState.value, 7)
                val month = weightChangeForDays(historyState.value, 30)
                val all = latest.weight - oldest.weight

                StatChange("7 ДНЕЙ", week)
                StatChange("30 ДНЕЙ", month)
                StatChange("ВСЁ ВРЕМЯ", all)
            }
        }

        Spacer(Modifier.height(24.dp))

        Text(
            "ИСТОРИЯ ВЕСА",
            color = TextMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(10.dp))

        // The error branch is tested first, so a failed fetch shows the unavailable text even if
        // historyState still holds entries.
        when {
            historyErrorState.value != null -> {
                AppCard {
                    Text(
                        text = "История веса временно недоступна.",
                        color = TextMuted,
                        fontSize = 13.sp
                    )
                }
            }
            historyState.value.isEmpty() -> {
                AppCard {
                    Text(
                        text = "История веса появится после Sync к Samsung Health.",
                        color = TextMuted,
                        fontSize = 13.sp
                    )
                }
            }
            else -> {
                AppCard {
                    // Only the ten newest entries are listed, while the graph above uses up to
                    // thirty.
                    val visibleHistory = historyState.value.take(10)

                    // Tapping a row stores that entry in selectedEntryState, which opens
                    // EditWeightDialog below.
                    visibleHistory.forEachIndexed { index, item ->
                        Box(
                            modifier = Modifier.clickable { selectedEntryState.value = item }
                        ) {
                            WeightHistoryRow(item)
                        }

                        // Dividers go only between rows, with none after the last.
                        if (index < visibleHistory.lastIndex) {
                            HorizontalDivider(
                                modifier = Modifier.padding(vertical = 11.dp),
                                color = Color(0xFF242A32)
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(32.dp))
    }

    // редактаирование веса
    val selectedEntry = selectedEntryState.value

    // selectedEntry is read into a local first, so the save and delete lambdas keep the entry that
    // was opened even after selectedEntryState is cleared. AlertDialog opens its own window, so
    // declaring the dialogs after the Column does not affect where they appear.
    if (selectedEntry != null) {
        EditWeightDialog(
            item = selectedEntry,
            onDismiss = { selectedEntryState.value = null },
            onSave = { newWeight ->
                saveEditedWeight(
                    api = api,
                    entry = selectedEntry,
                    onChanged = reloadProfile,
                    editing = selectedEntryState,
                    reloadKey = historyRefreshKey,
                    newWeight = newWeight
                )
            },
            onDelete = {
                deleteEntry(
                    api = api,
                    entry = selectedEntry,
                    onChanged = reloadProfile,
                    editing = selectedEntryState,
                    reloadKey = historyRefreshKey
                )
            }
        )
    }

    if (addWeightOpenState.value) {
        // Opens prefilled with the profile's current weight. On success, addEntry closes it
        // through addWeightOpenState; a failed save leaves it open.
        AddWeightDialog(
            currentWeight = data.currentWeight,
            onDismiss = { addWeightOpenState.value = false },
            onSave = { newWeight ->
                addEntry(
                    api = api,
                    onChanged = reloadProfile,
                    showAdd = addWeightOpenState,
                    reloadKey = historyRefreshKey,
                    newWeight = newWeight
                )
            }
        )
    }
}

// State accessors of the profile screen.
private fun weightsOf(state: MutableState<List<WeightEntryData>>) = state.value
private fun textOf(state: MutableState<String>) = state.value
private fun flagOf(state: MutableState<Boolean>) = state.value
private fun setFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun entryOf(state: MutableState<WeightEntryData?>) = state.value
private fun countOf(state: MutableIntState) = state.intValue
private fun setEditing(state: MutableState<WeightEntryData?>, entry: WeightEntryData?) { state.value = entry }
private fun setReloadKey(state: MutableIntState, value: Int) { state.intValue = value }

// Opens the edit dialog for the tapped history entry.
private fun editEntry(entry: WeightEntryData, editing: MutableState<WeightEntryData?>) {
    setEditing(editing, entry)
}

/**
 * Sends the new weight for entry.id. Only on success does it close the dialog by clearing editing,
 * bump reloadKey so MeScreen refetches the history, and call onChanged to reload the profile. On
 * failure the dialog stays open, and the message passed to the callback is not used.
 */
private fun saveEditedWeight(
    api: ProfileApi,
    entry: WeightEntryData,
    onChanged: () -> Unit,
    editing: MutableState<WeightEntryData?>,
    reloadKey: MutableIntState,
    newWeight: Double,
) {
    api.updateWeight(entry.id, newWeight) { ok, _ ->
        if (ok) {
            setEditing(editing, null)
            // Adding one to the current value is enough, because any change of the key restarts
            // MeScreen's LaunchedEffect.
            setReloadKey(reloadKey, countOf(reloadKey) + 1)
            onChanged()
        }
    }
}

/**
 * Deletes entry.id and, on success only, runs the same steps as saveEditedWeight: close the
 * dialog, refetch the history, reload the profile. A failed delete leaves everything as it was.
 */
private fun deleteEntry(
    api: ProfileApi,
    entry: WeightEntryData,
    onChanged: () -> Unit,
    editing: MutableState<WeightEntryData?>,
    reloadKey: MutableIntState,
) {
    api.deleteWeight(entry.id) { ok, _ ->
        if (ok) {
            setEditing(editing, null)
            setReloadKey(reloadKey, countOf(reloadKey) + 1)
            onChanged()
        }
    }
}

/**
 * Adds a new measurement, which has no entry id yet. On success it hides the add dialog through
 * showAdd instead of clearing an edited entry, then bumps reloadKey and reloads the profile.
 */
private fun addEntry(
    api: ProfileApi,
    onChanged: () -> Unit,
    showAdd: MutableState<Boolean>,
    reloadKey: MutableIntState,
    newWeight: Double,
) {
    api.addWeight(newWeight) { ok, _ ->
        if (ok) {
            setFlag(showAdd, false)
            setReloadKey(reloadKey, countOf(reloadKey) + 1)
            onChanged()
        }
    }
}

/**
 * Shows the weight and its formatted time on the left and the source tag on the right; the
 * weighted Spacer pushes the tag to the row's end.
 */
@Composable
private fun WeightHistoryRow(item: WeightEntryData) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text(oneDecimal(item.weight) + " кг", color = TextMain, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            Text(ufaDateTime(item.measuredAt), color = TextMuted, fontSize = 11.sp)
        }
        Spacer(Modifier.weight(1f))
        // Manually entered values get a localized label, other sources show their own name.
        Text(
            if (item.source == "manual") "ВРУЧНУЮ" else item.source.uppercase(Locale.ROOT),
            color = Green, fontSize = 9.sp, fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Manual-entry dialog opened from the add button. text and error are created here and shared by
 * the save button and the input, so the button validates exactly what the field shows.
 */
@Composable
private fun AddWeightDialog(currentWeight: Double, onDismiss: () -> Unit, onSave: (Double) -> Unit) {
    // Prefilled through oneDecimal, which writes a comma, so 82.0 becomes "82,0". The save button
    // turns the comma back into a dot before parsing.
    val text = remember { mutableStateOf(oneDecimal(currentWeight)) }
    val error = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { AddWeightSaveButton(onSave, text, error) },
        dismissButton = { AddWeightCancelButton(onDismiss) },
        title = { Text("Ввести вручную", color = TextMain) },
        text = { AddWeightInput(text, error) },
        containerColor = CardBg, titleContentColor = TextMain, textContentColor = TextMuted
    )
}

// State accessors of the add-weight dialog.
private fun inputOf(state: MutableState<String>) = state.value
private fun errorOf(state: MutableState<Boolean>) = state.value
private fun setError(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Parts of the add-weight dialog. As in the other AddWeightDialog, a comma or a dot may separate the
// decimals, and a weight strictly between 20 and 500 kg is saved; anything else sets the error mark
// and keeps the dialog open, until the next edit clears it.
@Composable
private fun AddWeightSaveButton(onSave: (Double) -> Unit, text: MutableState<String>, error: MutableState<Boolean>) {
    TextButton(onClick = {
        val weight = inputOf(text).replace(",", ".").toDoubleOrNull()
        if (weight == null || weight <= 20.0 || weight >= 500.0) setError(error, true) else onSave(weight)
    }, content = MainActivitySingletons.addWeightSaveLabel)
}

@Composable
private fun AddWeightCancelButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss, content = MainActivitySingletons.addWeightCancelLabel)
}

@Composable
private fun AddWeightInput(text: MutableState<String>, error: MutableState<Boolean>) {
    // isError follows the shared error flag, which only AddWeightSaveButton sets to true.
    OutlinedTextField(
        value = inputOf(text),
        onValueChange = { setInput(text, it); setError(error, false) },
        suffix = MainActivitySingletons.addWeightSuffix,
        isError = errorOf(error),
        singleLine = true
    )
}

// Scrollable page with a title, a description and one card per (heading, body) block.
@Composable
private fun SectionScreen(title: String, description: String, blocks: List<Pair<String, String>>) {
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
        // Each pair becomes a card without a click handler, followed by a 12.dp gap, so the list
        // ends with a trailing gap.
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
 * The MORE tab. It owns the update state shown by UpdateSection and two flags. showDevices swaps
 * the whole tab for DevicesScreen, and showEditProfile opens the profile dialog, whose save goes
 * through ProfileApi and then reloadProfile.
 */
@Composable
private fun MoreScreen(profile: ProfileData, updateManager: UpdateManager, api: ProfileApi, reloadProfile: () -> Unit) {
    var updateState by remember { mutableStateOf<UpdateState>(UpdateState.Idle) }
    var showEditProfile by remember { mutableStateOf(false) }
    var showDevices by remember { mutableStateOf(false) }

    // Keyed on Unit, so a check starts once each time this screen enters composition, for example
    // on every switch to this tab. Later checks come from the buttons in UpdateSection.
    LaunchedEffect(Unit) { updateManager.check { updateState = it } }

    // The early return skips the menu and the edit dialog while the devices page is open. The
    // lambda passed to DevicesScreen clears the flag, which brings the menu back on the next
    // composition.
    if (showDevices) {
        DevicesScreen({ showDevices = false })
        return
    }

Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(18.dp))
        Header()
        Spacer(Modifier.height(36.dp))
        Text("ЕЩЁ", color = TextMain, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(22.dp))

        // Only the profile and devices cards respond to taps; the third card has no click handler.
        AppCard(
            modifier = Modifier.clickable { showEditProfile = true }
        ) {
            MenuRow("МОЙ ПРОФИЛЬ", "${profile.heightCm} см • цель ${oneDecimal(profile.targetWeight)} кг")
        }
        Spacer(Modifier.height(12.dp))
        AppCard(
            modifier = Modifier.clickable { showDevices = true }
        ) { MenuRow("ПОДКЛЮЧЁННЫЕ УСТРОЙСТВА", "Dido Sport • список привязанных часов, фитнес-браслетов и датчиков.") }
        Spacer(Modifier.height(12.dp))
        AppCard { MenuRow("КАЛОРИЙНОСТЬ БЛЮД", "Мой рацион • список калорийности блюд") }
        Spacer(Modifier.height(12.dp))
        // UpdateSection reports new states through this lambda, which writes updateState here.
        UpdateSection(updateManager, updateState) { updateState = it }
        Spacer(Modifier.height(30.dp))
    }

// Saving passes profile.currentWeight through unchanged, so only start weight, target, height and
// start date change. The dialog closes and the profile reloads only when save reports success;
// otherwise the dialog stays open.
if (showEditProfile) {
        EditProfileDialog(
            profile,
            { showEditProfile = false },
            { startWeight, target, height, startDate ->
                api.save(startWeight, profile.currentWeight, target, height, startDate) { ok, _ ->
                    if (ok) {
                        showEditProfile = false
                        reloadProfile()
                    }
                }
            }
        )
    }
}

/**
 * Renders one UpdateState as a card. Every action hands onState to UpdateManager, so the manager's
 * later states reach MoreScreen's updateState and redraw this card.
 */
@Composable
private fun UpdateSection(
    manager: UpdateManager,
    state: UpdateState,
    onState: (UpdateState) -> Unit,
) {
    AppCard {
        MenuRow("ОБНОВЛЕНИЯ", "Установлено ${manager.currentVersionName()}")

        Spacer(Modifier.height(15.dp))

        // Each branch draws its own text or buttons. The Error branch shows a fixed text and reads
        // nothing from the state.
        when (state) {
            UpdateState.Idle -> {
                OutlineButton("ПРОВЕРИТЬ ОБНОВЛЕНИЯ") {
                    manager.check(onState)
                }
            }

            UpdateState.Checking -> {
                Text("Проверяем обновления...", color = TextMuted)
            }

            is UpdateState.Available -> {
                Text("Доступна ${state.info.versionName}", color = Green, fontWeight = FontWeight.Bold)
                // At most four release notes are listed, each on its own bullet line.
                state.info.releaseNotes.take(4).forEach {
                    Spacer(Modifier.height(4.dp))
                    Text("• $it", color = TextMuted, fontSize = 11.sp)
                }

                Spacer(Modifier.height(15.dp))

                GreenButton("ОБНОВИТЬ") {
                    // installUpdate receives the info of the offered version together with
                    // onState.
                    manager.installUpdate(state.info, onState)
                }
            }

            UpdateState.Latest -> {
                Text("✓ Установлена последняя версия", color = Green, fontSize = 13.sp)

                Spacer(Modifier.height(14.dp))

                OutlineButton("ПРОВЕРИТЬ ЕЩЁ РАЗ") {
                    manager.check(onState)
                }
            }

            is UpdateState.Error -> {
                Text("Ошибка проверки", color = Red)
                Spacer(Modifier.height(12.dp))
                OutlineButton("ПОВТОРИТЬ") {
                    manager.check(onState)
                }
            }

            UpdateState.Downloading -> {
                Text("Загружаем обновление...", color = Green)
                Spacer(Modifier.height(10.dp))
                // No progress value is given, so the bar runs as an indeterminate animation.
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = Green
                )
            }
        }
    }
}

/**
 * Fields are prefilled from profile: weights through oneDecimal, so they use a comma; height as a
 * plain integer string; and the start date as stored. The save button turns commas back into dots
 * and converts the texts before calling onSave.
 */
@Composable
private fun EditProfileDialog(
    profile: ProfileData,
    onDismiss: () -> Unit,
    onSave: (Double, Double, Int, String) -> Unit,
) {
    // Plain remember: values are taken from profile when the dialog enters composition and are not
    // refreshed while it stays open. Closing the dialog drops them, so a reopened dialog starts
    // from profile again.
    val startW = remember { mutableStateOf(oneDecimal(profile.startWeight)) }
    val targetW = remember { mutableStateOf(oneDecimal(profile.targetWeight)) }
    val height = remember { mutableStateOf(profile.heightCm.toString()) }
    val startDate = remember { mutableStateOf(profile.startDate) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            GreenButton("Сохранить") {
                onSave(
                    startW.value.replace(",", ".").toDouble(),
                    targetW.value.replace(",", ".").toDouble(),
                    height.value.toInt(),
                    startDate.value
                )
            }
        },
        dismissButton = {
            OutlineButton("Отмена", onDismiss)
        },
        title = {
            Text("Профиль", fontWeight = FontWeight.Bold)
        },
        text = {
            Column {
                OutlinedTextField(
                    value = startW.value,
                    onValueChange = { startW.value = it },
                    label = { Text("Стартовый вес") }
                )
                OutlinedTextField(
                    value = targetW.value,
                    onValueChange = { targetW.value = it },
                    label = { Text("Целевой вес") }
                )
                OutlinedTextField(
                    value = height.value,
                    onValueChange = { height.value = it },
                    label = { Text("Рост, см") }
                )
                OutlinedTextField(
                    value = startDate.value,
                    onValueChange = { startDate.value = it },
                    label = { Text("Дата старта") }
                )
            }
        },
        containerColor = CardBg
    )
}

/**
 * Shows the load error message and a retry button. retry bumps reloadTick in BraretiaOS, which
 * runs api.load again.
 */
@Composable
private fun ErrorScreen(message: String, retry: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(30.dp), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Ошибка подключения", color = TextMain, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(message, color = TextMuted)
            Spacer(Modifier.height(18.dp))
            GreenButton("ПОВТОРИТЬ") { retry() }
        }
    }
}

// One decimal place with a comma as the decimal separator.
private fun oneDecimal(value: Double): String = String.format(Locale.US, "%.1f", value).replace(".", ",")

// Trims an ISO timestamp down to "yyyy-MM-dd HH:mm".
private fun formatDate(value: String): String {
    return try {
        value.replace("T", " ").substringBefore(".").take(16)
    } catch (e: Exception) {
        value
    }
}

/**
 * Formats a change in kilograms. null shows a dash, positive values get a plus sign, and zero or
 * negative values turn green. For example, -2.0 prints "-2,0 кг" in green and 1.5 prints "+1,5 кг"
 * in the main colour.
 */
@Composable
private fun StatChange(title: String, value: Double?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(title, color = TextMuted, fontSize = 11.sp)
        Spacer(Modifier.weight(1f))
        Text(value?.let { (if (it > 0) "+" else "") + oneDecimal(it) + " кг" } ?: "—", color = if (value != null && value <= 0) Green else TextMain, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Edit dialog for one history entry, opened by tapping a row in MeScreen. Save parses the text
 * with a comma taken as a decimal point and calls onSave only when it parses; otherwise nothing
 * happens. The delete button calls onDelete at once, without a confirmation step.
 */
@Composable
private fun EditWeightDialog(item: WeightEntryData, onDismiss: () -> Unit, onSave: (Double) -> Unit, onDelete: () -> Unit) {
    // Starts from the entry's weight, so 81.0 becomes "81,0". remember has no key, so the text is
    // set when the dialog first appears, which is each time selectedEntry becomes non-null.
    var weightText by remember { mutableStateOf(oneDecimal(item.weight)) }
    var showError by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { GreenButton("СОХРАНИТЬ") { weightText.replace(",", ".").toDoubleOrNull()?.let(onSave) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("ОТМЕНА", color = TextMuted) } },
        title = { Text("Изменение записи", color = TextMain, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Spacer(Modifier.height(10.dp))
                // Shows the first ten characters of measuredAt, the date part of an ISO timestamp,
                // without the zone conversion the history rows use.
                Text(item.measuredAt.take(10), color = TextMain, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                // fatRatio is multiplied by 100 before formatting, so 0.25 shows "25,0%".
                Text("Коэффициент: ${oneDecimal(item.fatRatio.times(100))}%", color = TextMuted)
                Spacer(Modifier.height(12.dp))
                // Typing clears showError. A decimal keyboard is requested, and a comma typed
                // there is still accepted by Save.
                OutlinedTextField(value = weightText, onValueChange = { weightText = it; showError = false }, label = { Text("Вес, кг") }, isError = showError, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                Spacer(Modifier.height(12.dp))
                TextButton(onClick = { onDelete() }) { Text("УДАЛИТЬ", color = Color(0xFFB42318)) }
            }
        },
        containerColor = CardBg
    )
}
