/*
 * Click handler for creating a household: if both inputs hold non-whitespace text, it sends their
 * trimmed values to the view model; otherwise it writes an error message into the shared error
 * state.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel

internal class CreateHouseholdClick(
    val viewModel: OnboardingViewModel,
    val householdNameInput: MutableState<String>,
    val userNameInput: MutableState<String>,
    val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (householdNameInput.value.isNotBlank() && userNameInput.value.isNotBlank()) {
            viewModel.createHousehold(householdNameInput.value.trim(), userNameInput.value.trim())
            // This return leaves any earlier error message in place, because only the failing path
            // writes errorMessageState.
            return
        }
        errorMessageState.value = "Please enter both names."
    }
}
