/*
 * Suspending action that stores an already cleaned server host through the application's session
 * manager.
 */
package com.example.chorebot.ui.screens

import com.example.chorebot.ChoreBotApplication

internal class SaveServerIpAction(
    private val app: ChoreBotApplication,
    private val cleaned: String
) {
    suspend operator fun invoke() {
        app.sessionManager.saveServerIp(cleaned)
    }
}
