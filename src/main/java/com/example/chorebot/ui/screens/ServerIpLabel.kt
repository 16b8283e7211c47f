/*
 * Fills a Row with the server label: a small Wi-Fi icon, a 6dp gap, and text showing either the
 * saved server or a prompt to set one. The RowScope receiver means it can only be called inside a
 * Row.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.ServerIpLabel(savedIp: State<String>) {
    // The null contentDescription leaves the text beside the icon to carry the meaning for
    // accessibility.
    Icon(
        Icons.Default.Wifi,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = if (savedIp.value.isNotBlank()) "Server: ${savedIp.value}" else "Set Server IP",
        fontSize = 13.sp
    )
}
