/*
 * Sends create and join requests to the household server and reports the outcome as a StateFlow of
 * OnboardingUiState. The public functions only build JSON bodies and hand them to request. request
 * sets Loading, then runs post on the IO dispatcher inside viewModelScope. post reads the saved IP
 * and does a blocking HTTP POST. The parsed household or the failure ends as Success or Error, and
 * only then is the matching callback called.
 */
package com.example.chorebot.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.entity.HouseholdEntity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Creates or joins a household on the household server, at the saved server IP on port 8000.
 */
class OnboardingViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts at Idle and is written only by request, and uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow<OnboardingUiState>(OnboardingUiState.Idle)
    val uiState: StateFlow<OnboardingUiState> = _uiState

    /**
     * For example, name "Home" and creator "Ann" post {"name":"Home","creator_name":"Ann"} to path
     * households.
     */
    fun createHousehold(
        householdName: String,
        creatorName: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = request(
        "households",
        JSONObject().put("name", householdName).put("creator_name", creatorName),
        onSuccess,
        onError
    )

    /**
     * Same request as joinByCode, with no-op callbacks, so callers see the result only through
     * uiState.
     */
    fun joinHousehold(inviteCode: String, userName: String) = joinByCode(inviteCode, userName)

    fun joinByCode(
        inviteCode: String,
        userName: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = request(
        "households/join",
        JSONObject().put("invite_code", inviteCode).put("user_name", userName),
        onSuccess,
        onError
    )

    /**
     * Loading is set before the coroutine starts, so it is visible right after this call returns.
     */
    private fun request(path: String, body: JSONObject, onSuccess: () -> Unit, onError: (String) -> Unit) {
        _uiState.value = OnboardingUiState.Loading
        viewModelScope.launch {
            try {
                // The state is replaced only once post has returned a parsed household, and any
                // thrown exception skips straight to the catch.
                _uiState.value = OnboardingUiState.Success(withContext(Dispatchers.IO) { post(path, body) })
                // onSuccess runs after the state is already Success, so the callback can read the
                // new household from uiState.
                onSuccess()
            } catch (e: Exception) {
                // An exception without a message falls back to toString, which gives at least the
                // exception's class name as text for the UI.
                val message = e.message ?: e.toString()
                _uiState.value = OnboardingUiState.Error(message)
                onError(message)
            }
        }
    }

    private suspend fun post(path: String, body: JSONObject): HouseholdEntity {
        // Takes the current stored value once, which is "" if no IP was ever saved.
        val ip = getApplication<ChoreBotApplication>().sessionManager.serverIpFlow.first()
        val connection = URL("http://$ip:8000/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // The JSON text is sent as UTF-8, and use closes the stream so the request body is
            // complete before the response is read.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Only status 200 counts as success, and every other code reads the error body
            // instead.
            val ok = connection.responseCode == HttpURLConnection.HTTP_OK
            // Both bodies are parsed as JSON, and an error body must carry a "detail" string,
            // which becomes the exception message and so the text shown in Error.
            val answer = JSONObject((if (ok) connection.inputStream else connection.errorStream).reader().use { it.readText() })
            if (!ok) throw IOException(answer.getString("detail"))
            // Maps the server's snake_case invite_code field onto inviteCode.
            return HouseholdEntity(answer.getInt("id"), answer.getString("name"), answer.getString("invite_code"))
        } finally {
            // Runs on both the return and the throw paths, so the connection is released either
            // way.
            connection.disconnect()
        }
    }
}
