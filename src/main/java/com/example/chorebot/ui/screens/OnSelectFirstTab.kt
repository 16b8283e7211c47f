/*
 * Callable that selects tab 0 and clears the error message, so a switch never shows an old error.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class OnSelectFirstTab(
    val selectedTabIndex: MutableIntState,
    val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedTabIndex.intValue = 0
        errorMessageState.value = null
    }
}
