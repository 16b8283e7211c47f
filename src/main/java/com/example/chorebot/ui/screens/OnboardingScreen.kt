/*
 * Lets a user point the app at a server IP and then either create a household or join one by
 * invite code. Tab choice, text inputs and a local validation error live in remembered Compose
 * state. The view model's uiState supplies Loading, Error and Success. The server IP is read from
 * the session manager's flow and written back through saveServerIp in a coroutine. Input is
 * checked locally before any view model call, and a Success state swaps the form for an
 * invite-code card whose Continue button hands the household to onHouseholdSelected.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HomeWork
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.ui.viewmodel.OnboardingUiState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel
import kotlinx.coroutines.launch

/**
 * onHouseholdSelected defaults to a no-op, and viewModel defaults to the instance that viewModel()
 * resolves for the current ViewModelStoreOwner, so callers may pass neither.
 */
@Composable
fun OnboardingScreen(
    onHouseholdSelected: (HouseholdEntity) -> Unit = {},
    viewModel: OnboardingViewModel = viewModel()
) {
    // The cast throws at runtime if the application object is not a ChoreBotApplication, so this
    // screen only works under that application class; it is needed to reach sessionManager.
    val app = LocalContext.current.applicationContext as ChoreBotApplication
    // Coroutines launched here are tied to this composition, so a pending IP save is cancelled if
    // the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Index 0 is the Create tab and 1 is the Join tab; every branch below compares against these
    // two values.
    var selectedTabIndex by remember { mutableIntStateOf(0) }
    // Each input has its own state, so switching tabs keeps a typed household name and invite code
    // separately.
    var householdNameInput by remember { mutableStateOf("") }
    var inviteCodeInput by remember { mutableStateOf("") }
    var userNameInput by remember { mutableStateOf("") }
    // Holds only client-side validation messages. It is cleared on tab switch and at the start of
    // each submit, and it takes precedence over the view model's error.
    var errorMessageState by remember { mutableStateOf<String?>(null) }
    // These two are kept as State objects read through .value rather than delegated properties;
    // both belong to the IP dialog.
    val showIpDialog = remember { mutableStateOf(false) }
    val ipDialogInput = remember { mutableStateOf("") }
    // Starts as an empty string until the flow emits; a blank value is treated as no IP
    // configured, both for the button label and for the Current line in the dialog.
    val savedIp = app.sessionManager.serverIpFlow.collectAsState(initial = "")
    // Drives the whole lower section: Success shows the invite card, Loading disables submit, and
    // Error supplies a message.
    val uiState by viewModel.uiState.collectAsState()

    // === IP CONFIG DIALOG ===
    if (showIpDialog.value) {
        // The dialog only exists while showIpDialog is true; tapping outside or Cancel just hides
        // it without saving the typed text.
        AlertDialog(
            onDismissRequest = { showIpDialog.value = false },
            icon = { Icon(Icons.Default.Settings, contentDescription = null) },
            title = { Text("Server IP") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    Text(
"Enter the local IP of the machine running the CleanrHome server.\n\nPort 8000 is assumed automatically — just enter the IP.\n\nExample: 10.0.0.238",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    OutlinedTextField(
                        value = ipDialogInput.value,
                        onValueChange = { ipDialogInput.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Server IP") },
                        placeholder = { Text("10.0.0.238") },
                        singleLine = true
                    )
                    // The saved value is listed only when one exists, so the user can compare it
                    // with the text being edited.
                    if (savedIp.value.isNotBlank()) {
                        Text(
                            text = "Current: ${savedIp.value}",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        coroutineScope.launch {
                            // The value is trimmed before saving. The dialog closes only after
                            // saveServerIp returns, so it stays visible during the write. Save is
                            // enabled only for non-blank text, so an input of three spaces cannot
                            // be saved.
                            app.sessionManager.saveServerIp(ipDialogInput.value.trim())
                            showIpDialog.value = false
                        }
                    },
                    enabled = ipDialogInput.value.isNotBlank()
                ) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { showIpDialog.value = false }) { Text("Cancel") }
            }
        )
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Logo / Branding Header
            Icon(
                imageVector = Icons.Default.HomeWork,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = MaterialTheme.colorScheme.primary
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "Welcome to CleanrHome!",
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineLarge
            )
            Text(
                text = "Centralized Household & Invite Code System",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Server IP Setup Button
            OutlinedButton(
                onClick = {
                    ipDialogInput.value = savedIp.value
                    showIpDialog.value = true
                },
                modifier = Modifier.fillMaxWidth(0.75f)
            ) {
                Text(if (savedIp.value.isBlank()) "Set Server IP" else "Server: ${savedIp.value}")
            }

            // The local error is chosen first. If the view model holds an Error and the user then
            // submits with an empty name, Please enter your name is shown in its place.
            Spacer(modifier = Modifier.height(16.dp))

            // Local validation error first, otherwise the view model's error
            val errorMsg = errorMessageState ?: (uiState as? OnboardingUiState.Error)?.message

            // Show invite code card if household was just created
            if (uiState is OnboardingUiState.Success) {
                // The explicit cast is required because uiState is a delegated property, and
                // Kotlin does not smart-cast delegated properties after an is check.
                val successHousehold = (uiState as OnboardingUiState.Success).household
                // In the Success state this card fully replaces the tabs and form, so no further
                // create or join input is possible from this screen.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF10B981).copy(alpha = 0.15f))
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Text(
                            text = "Household Created!",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Text(
                            text = "Share this invite code:",
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Shown as-is from the returned household so it can be read out and typed
                        // on the Join tab of another device.
                        Text(
                            text = successHousehold.inviteCode,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.headlineMedium
                        )
                        // The screen does not reset uiState itself; leaving the Success state is
                        // up to whatever handles onHouseholdSelected.
                        Button(
                            onClick = { onHouseholdSelected(successHousehold) },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Continue") }
                    }
                }
            } else {
                // Onboarding Entry Cards
                TabRow(
                    selectedTabIndex = selectedTabIndex,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Switching tabs clears only the local error. A view model Error from an
                    // earlier attempt stays visible on either tab until the state changes.
                    Tab(
                        selected = selectedTabIndex == 0,
                        onClick = {
                            selectedTabIndex = 0
                            errorMessageState = null
                        },
                        text = { Text("Create") }
                    )
                    // Same handling as the Create tab, selecting index 1 so the invite code field
                    // and the join call are used.
                    Tab(
                        selected = selectedTabIndex == 1,
                        onClick = {
                            selectedTabIndex = 1
                            errorMessageState = null
                        },
                        text = { Text("Join") }
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The name field is shared by both tabs and is required for both create
                        // and join.
                        OutlinedTextField(
                            value = userNameInput,
                            onValueChange = { userNameInput = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Your Name") },
                            singleLine = true
                        )
                        // Only one of the two fields is composed at a time. The hidden one keeps
                        // its remembered value for when the user switches back.
                        if (selectedTabIndex == 0) {
                            OutlinedTextField(
                                value = householdNameInput,
                                onValueChange = { householdNameInput = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Household Name") },
                                singleLine = true
                            )
                        } else {
                            OutlinedTextField(
                                value = inviteCodeInput,
                                onValueChange = { inviteCodeInput = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Invite Code") },
                                singleLine = true
                            )
                        }
                        // Placed under the inputs and above the button, so both local and view
                        // model messages appear next to the action that caused them.
                        if (errorMsg != null) {
                            Text(
                                text = errorMsg,
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // Checks run in order and stop at the first failure. On the Join tab with
                        // both fields empty, only the name message appears. Checks use isBlank, so
                        // a name of space Ann space passes and is sent as Ann after trimming.
                        Button(
                            onClick = {
                                errorMessageState = null
                                when {
                                    userNameInput.isBlank() -> errorMessageState = "Please enter your name"
                                    selectedTabIndex == 0 && householdNameInput.isBlank() ->
                                        errorMessageState = "Please enter a household name"
                                    selectedTabIndex == 1 && inviteCodeInput.isBlank() ->
                                        errorMessageState = "Please enter an invite code"
                                    selectedTabIndex == 0 ->
                                        viewModel.createHousehold(householdNameInput.trim(), userNameInput.trim())
                                    else ->
                                        viewModel.joinHousehold(inviteCodeInput.trim(), userNameInput.trim())
                                }
                            },
                            enabled = uiState !is OnboardingUiState.Loading,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The label follows the selected tab, matching which view model call
                            // the click will make.
                            Text(if (selectedTabIndex == 0) "Create Household" else "Join Household")
                        }
                    }
                }
            }
        }
    }
}
