/*
 * Text-field change handler that copies each new value into the shared dialog input state.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState

private class UpdateIpInputAction(private val ipDialogInput: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        ipDialogInput.value = value
    }
}
