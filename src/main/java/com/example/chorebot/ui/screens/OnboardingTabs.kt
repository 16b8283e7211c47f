/*
 * Draws two tabs, Create at index 0 and Join at index 1. Each tab reads the shared selected index
 * to mark itself selected and passes both states to its own click handler object.
 */
package com.example.chorebot.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
private fun OnboardingTabs(
    selectedTabIndex: MutableIntState,
    errorMessageState: MutableState<String?>
) {
    Tab(
        selected = selectedTabIndex.intValue == 0,
        onClick = remember {
            OnSelectFirstTab(selectedTabIndex, errorMessageState)
        },
        text = { Text("Create") },
        icon = null
    )
    Tab(
        selected = selectedTabIndex.intValue == 1,
        onClick = remember {
            OnSelectSecondTab(selectedTabIndex, errorMessageState)
        },
        text = { Text("Join") },
        icon = null
    )
}
