package com.example.chorebot

import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.ui.screens.OnboardingScreen
import com.example.chorebot.ui.viewmodel.OnboardingUiState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Drives MainActivity in Robolectric against the household server's stand-in in stubs/. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class OnboardingTest {
    /**
     * Launches MainActivity before each test and gives access to its activity and scenario.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Looks up the OnboardingViewModel in the activity's ViewModelStore, creating it if absent,
     * and reads the state at the moment of the call.
     */
    private val uiState get() = ViewModelProvider(composeRule.activity)[OnboardingViewModel::class.java].uiState.value

    /**
     * Polls for up to 10,000 ms until some node shows the text, since network and DataStore work
     * finish asynchronously.
     */
    private fun waitFor(text: String) = composeRule.waitUntilAtLeastOneExists(hasText(text), 10_000)

    private fun type(label: String, text: String) = composeRule.onNodeWithText(label).performTextInput(text)

    private fun click(text: String) = composeRule.onNodeWithText(text).performClick()

    /**
     * Types into the editable field labelled "Server IP", because a plain text match could also
     * hit the button. It then waits for the confirmation label, so later steps use the new
     * address.
     */
    private fun setServerIp(ip: String) {
        click("Set Server IP")
        composeRule.onNode(hasSetTextAction() and hasText("Server IP")).performTextInput(ip)
        click("Save")
        waitFor("Server: $ip")
    }

    @After
    fun forgetTheApplication() {
        // Robolectric makes a new Application for each test; this factory would keep the first.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun appStartsOnTheOnboardingScreen() {
        // Without any setup, the welcome text and the server button must show.
        composeRule.onNodeWithText("Welcome to CleanrHome!").assertIsDisplayed()
        composeRule.onNodeWithText("Set Server IP").assertIsDisplayed()
    }

    @Test
    fun serverIpIsSavedAndSurvivesRecreation() {
        // Text typed and then cancelled must not stay in the field, which the disabled Save on
        // reopening shows.
        click("Set Server IP")
        composeRule.onNode(hasSetTextAction() and hasText("Server IP")).performTextInput("10.0.0.9")
        click("Cancel")
        composeRule.onNodeWithText("Save").assertDoesNotExist()
        click("Set Server IP")
        composeRule.onNodeWithText("Save").assertIsNotEnabled()
        click("Cancel")

        setServerIp("127.0.0.1")
        composeRule.onNodeWithText("Save").assertDoesNotExist()
        // Recreating the activity rebuilds the UI, so the IP can only reappear by being read back
        // from DataStore.
        composeRule.activityRule.scenario.recreate()
        waitFor("Server: 127.0.0.1")
        click("Server: 127.0.0.1")
        composeRule.onNodeWithText("Current: 127.0.0.1").assertIsDisplayed()
    }

    @Test
    fun createsAHouseholdOnTheServer() {
        setServerIp("127.0.0.1")
        // Both required-field checks must fire before any request, which the Idle state shows.
        click("Create Household")
        composeRule.onNodeWithText("Please enter your name").assertIsDisplayed()
        type("Your Name", "Ann")
        click("Create Household")
        composeRule.onNodeWithText("Please enter a household name").assertIsDisplayed()
        assertEquals(OnboardingUiState.Idle, uiState)

        type("Household Name", "Home")
        click("Create Household")
        waitFor("Household Created!")
        val code = (uiState as OnboardingUiState.Success).household.inviteCode
        composeRule.onNodeWithText(code).assertIsDisplayed()
        // Invite codes are six characters of uppercase letters and digits.
        assertTrue(code.matches(Regex("[A-Z0-9]{6}")))
        // Joining with the code directly must return the same household, proving the server stored
        // it.
        assertEquals("Home", post("households/join", JSONObject().put("invite_code", code).put("user_name", "Bo")).getString("name"))
    }

    @Test
    fun joinsAHouseholdByItsCode() {
        // The household is made directly on the server, so only joining goes through the UI.
        val code = post("households", JSONObject().put("name", "Flat").put("creator_name", "Ann")).getString("invite_code")
        setServerIp("127.0.0.1")
        click("Join")
        type("Your Name", "Bo")
        click("Join Household")
        composeRule.onNodeWithText("Please enter an invite code").assertIsDisplayed()

        // The error text must come from the server's response for an unknown code.
        type("Invite Code", "NOPE")
        click("Join Household")
        waitFor("Invalid invite code")

        // Replaces the wrong code rather than appending to it.
        composeRule.onNodeWithText("Invite Code").performTextReplacement(code)
        click("Join Household")
        // A successful join leads to the same success screen as creating.
        waitFor("Household Created!")
        composeRule.onNodeWithText(code).assertIsDisplayed()
    }

    @Test
    fun continueHandsOnTheServersHousehold() {
        var selected: HouseholdEntity? = null
        // setContent must run on the main thread, and this swaps in a screen whose callback
        // records the household it is given.
        composeRule.runOnUiThread {
            composeRule.activity.setContent { MaterialTheme { OnboardingScreen(onHouseholdSelected = { selected = it }) } }
        }
        val household = post("households", JSONObject().put("name", "Loft").put("creator_name", "Ann"))
        setServerIp("127.0.0.1")
        click("Join")
        type("Your Name", "Cy")
        type("Invite Code", household.getString("invite_code"))
        click("Join Household")
        waitFor("Continue")
        click("Continue")
        // The entity handed on must equal the server's id, name and code.
        assertEquals(HouseholdEntity(household.getInt("id"), "Loft", household.getString("invite_code")), selected)
    }

    @Test
    fun showsAnErrorWhenNothingAnswers() {
        // This address is expected to give no answer, so the request must fail.
        setServerIp("127.0.0.2")
        type("Your Name", "Ann")
        type("Household Name", "Home")
        click("Create Household")
        composeRule.waitUntil(10_000) { uiState is OnboardingUiState.Error }
        composeRule.onNodeWithText((uiState as OnboardingUiState.Error).message).assertIsDisplayed()
        // After the failure the button is enabled again, so the user can retry.
        composeRule.onNodeWithText("Create Household").assertIsEnabled()
    }

    companion object {
        private lateinit var server: Process

        /**
         * Setting doOutput makes HttpURLConnection send a POST. Reading inputStream throws on an
         * error status, so any failed call fails the test.
         */
        private fun post(path: String, body: JSONObject): JSONObject {
            val connection = URL("http://127.0.0.1:8000/$path").openConnection() as HttpURLConnection
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            return JSONObject(connection.inputStream.reader().use { it.readText() })
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The script path is relative to the working directory, and inheritIO puts the
            // server's output into the test log.
            server = ProcessBuilder("python3", "stubs/household_server.py").inheritIO().start()
            // Tries up to 50 times with 100 ms pauses, about 5 seconds. The return inside the
            // inline repeat leaves startServer as soon as a connection succeeds.
            repeat(50) {
                try {
                    return Socket("127.0.0.1", 8000).close()
                } catch (e: IOException) {
                    Thread.sleep(100)
                }
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // Ends the server process once every test in the class has run.
            server.destroy()
        }
    }
}
