/*
 * Confirms the server IP dialog. It cuts the typed text down to a bare host, saves it in the
 * background when the result is not blank, and closes the dialog in every case.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState
import com.example.chorebot.ChoreBotApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ServerIpConfirmAction(
    private val coroutineScope: CoroutineScope,
    private val ipDialogInput: MutableState<String>,
    private val app: ChoreBotApplication,
    private val showIpDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Keep only the host: drop the scheme and any port
        val cleaned =
            ipDialogInput.value
                .trim()
                .removePrefix("http://")
                .removePrefix("https://")
                .substringBefore(":")
        if (cleaned.isNotBlank()) coroutineScope.launch { SaveServerIpAction(app, cleaned)() }
        showIpDialog.value = false
    }
}
