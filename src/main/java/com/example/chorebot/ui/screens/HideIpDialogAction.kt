/*
 * Closes the server IP dialog by setting its shared visibility flag to false.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState

private class HideIpDialogAction(private val showIpDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showIpDialog.value = false
    }
}
