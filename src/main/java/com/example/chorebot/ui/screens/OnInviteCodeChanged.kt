/*
 * Text-field callback that stores the invite code uppercased with Locale.ROOT, so typed "ab12" is
 * held as "AB12".
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class OnInviteCodeChanged(
    val inviteCodeInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        inviteCodeInput.value = value.uppercase(Locale.ROOT)
    }
}
