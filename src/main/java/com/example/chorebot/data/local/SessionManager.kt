/*
 * Persists the household server IP across restarts in a Preferences DataStore. Reads come through
 * a flow that emits the stored value, and writes go through a suspending save, so any collector
 * sees the new IP after a save.
 */
package com.example.chorebot.data.local

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Keeps the session's settings in DataStore Preferences, so they survive a restart. The
 * application holds the only instance.
 */
class SessionManager(context: Context) {
    /**
     * The backing file is named "session" in the app's DataStore directory, and DataStore allows
     * only one live instance per file.
     */
    private val dataStore = PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("session") }
    private val serverIpKey = stringPreferencesKey("server_ip")

    // "" while no IP has been saved.
    val serverIpFlow: Flow<String> = dataStore.data.map { it[serverIpKey] ?: "" }

    /**
     * edit suspends until the change is committed, after which serverIpFlow emits the new IP.
     */
    suspend fun saveServerIp(ip: String) {
        dataStore.edit { it[serverIpKey] = ip }
    }
}
