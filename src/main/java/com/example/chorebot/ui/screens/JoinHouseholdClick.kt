/*
 * Click handler for joining a household: it normalizes the invite code, then either forwards the
 * code and trimmed user name to the view model or sets an error message.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel
import java.util.Locale

internal class JoinHouseholdClick(
    val viewModel: OnboardingViewModel,
    val inviteCodeInput: MutableState<String>,
    val userNameInput: MutableState<String>,
    val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Locale.ROOT keeps uppercasing independent of the device locale, so " ab12 " becomes
        // "AB12".
        val code = inviteCodeInput.value.trim().uppercase(Locale.ROOT)
        if (code.isNotBlank() && userNameInput.value.isNotBlank()) {
            viewModel.joinHousehold(code, userNameInput.value.trim())
            return
        }
        errorMessageState.value = "Please enter a valid invite code and name."
    }
}
