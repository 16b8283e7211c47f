/*
 * Opens the server IP dialog with its text field refilled from the saved IP. Any earlier unsaved
 * edit in the field is discarded.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class ResetIpInputAction(
    private val savedIp: State<String>,
    private val ipDialogInput: MutableState<String>,
    private val showIpDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        ipDialogInput.value = savedIp.value
        showIpDialog.value = true
    }
}
