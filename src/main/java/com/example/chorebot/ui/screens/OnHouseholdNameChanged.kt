/*
 * Text-field callback that stores each edit to the household name, unchanged, in the shared state.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState

internal class OnHouseholdNameChanged(
    val householdNameInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        householdNameInput.value = value
    }
}
