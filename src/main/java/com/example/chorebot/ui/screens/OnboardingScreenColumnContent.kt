/*
 * Renders the body of the onboarding card, switching between a create-household form and a
 * join-by-code form based on selectedTabIndex. All input text lives in MutableState holders
 * supplied by the caller, so typed values survive recomposition and tab switches. Each form's
 * button clears errorMessageState and then hands the inputs to OnboardingViewModel, whose onError
 * callback writes the failure text back into errorMessageState. Both buttons are disabled while
 * uiState is OnboardingUiState.Loading, so no click fires while a request is in progress.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.chorebot.ui.viewmodel.OnboardingUiState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel

/**
 * Wraps the caller's state holders so the card content can be invoked as a composable taking a
 * ColumnScope; it keeps no state of its own and works only through the holders, the uiState and
 * the view model it receives.
 */
internal class OnboardingScreenColumnContent(
    private val errorMessage: String?,
    val selectedTabIndex: MutableIntState,
    private val userNameInput: MutableState<String>,
    private val householdNameInput: MutableState<String>,
    private val viewModel: OnboardingViewModel,
    private val errorMessageState: MutableState<String?>,
    private val uiState: State<OnboardingUiState>,
    private val inviteCodeInput: MutableState<String>
) {
    // Content of the onboarding card; the card's ColumnScope is not used.
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
                // The 20 dp padding and 16 dp spacing apply to both forms and to the error line,
                // since all of them are children of this one Column.
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Index 0 shows the create form; every other value, whether 1 or out of range,
                    // shows the join form.
                    if (selectedTabIndex.intValue == 0) {
                        // CREATE TAB
                        Text(
                            text = "Create a New Household",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "Set up a new home workspace and generate a unique invite code for your family.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                        // Writes to the same userNameInput as the join form, so a name typed here
                        // is already filled in after switching tabs.
                        OutlinedTextField(
                            value = userNameInput.value,
                            onValueChange = { userNameInput.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Your Name") },
                            placeholder = { Text("e.g. Alex Sample") },
                            singleLine = true
                        )

                        OutlinedTextField(
                            value = householdNameInput.value,
                            onValueChange = { householdNameInput.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Household Name") },
                            placeholder = { Text("e.g. My Cozy Home") },
                            singleLine = true
                        )

                        // Clearing errorMessageState before the call drops any earlier failure
                        // text, so only this attempt's result is reported. The button is enabled
                        // only when both fields contain a non-whitespace character and uiState is
                        // not Loading; a household name of three spaces, for example, keeps it
                        // disabled.
                        Button(
                            onClick = {
                                errorMessageState.value = null
                                viewModel.createHousehold(
                                    householdName = householdNameInput.value,
                                    creatorName = userNameInput.value,
                                    onSuccess = { },
                                    onError = { err -> errorMessageState.value = err }
                                )
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = householdNameInput.value.isNotBlank() && userNameInput.value.isNotBlank() && uiState.value !is OnboardingUiState.Loading
                        ) {
                            Text("Create and Start Managing Chores")
                        }
                    } else {
                        // JOIN TAB
                        Text(
                            text = "Join Existing Household",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "Type in the invite code provided by another member to sync into that home session.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                        // Shares userNameInput with the create form, so switching tabs keeps the
                        // name the user entered.
                        OutlinedTextField(
                            value = userNameInput.value,
                            onValueChange = { userNameInput.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Your Name") },
                            placeholder = { Text("e.g. Alex Sample") },
                            singleLine = true
                        )

                        // Each change is uppercased and then trimmed before it is stored, so
                        // typing " abc12 " stores "ABC12". The stored code therefore never has
                        // leading or trailing whitespace.
                        OutlinedTextField(
                            value = inviteCodeInput.value,
                            onValueChange = { inviteCodeInput.value = it.uppercase().trim() },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("6-Digit Invite Code") },
                            placeholder = { Text("e.g. ABCXYZ") },
                            singleLine = true
                        )

                        // Uses the same clear-then-call order as the create button. The invite
                        // code it passes is already uppercased and trimmed by the field above. The
                        // button needs a non-blank code, a non-blank name and a uiState that is
                        // not Loading.
                        Button(
                            onClick = {
                                errorMessageState.value = null
                                viewModel.joinByCode(
                                    inviteCode = inviteCodeInput.value,
                                    userName = userNameInput.value,
                                    onSuccess = { },
                                    onError = { err -> errorMessageState.value = err }
                                )
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = inviteCodeInput.value.isNotBlank() && userNameInput.value.isNotBlank() && uiState.value !is OnboardingUiState.Loading
                        ) {
                            Text("Join Cloud Household Workspace")
                        }
                    }

                    // Error message, if any
                    if (errorMessage != null) {
                        // The text comes from the errorMessage constructor value, which stays
                        // fixed for this instance. It is drawn below whichever form is active, and
                        // nothing is drawn when it is null.
                        Text(
                            text = errorMessage,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
    }
}
