/*
 * Text-field callback that writes each user name edit, untrimmed, into the shared state.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState

internal class OnJoinUserNameChanged(
    val userNameInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        userNameInput.value = value
    }
}
