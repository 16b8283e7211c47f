/*
 * Application subclass holding one SessionManager, created lazily on first access.
 */
package com.example.chorebot

import android.app.Application
import com.example.chorebot.data.local.SessionManager

class ChoreBotApplication : Application() {
    val sessionManager by lazy { SessionManager(this) }
}
