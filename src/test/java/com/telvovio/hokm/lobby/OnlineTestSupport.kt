/*
 * Shared setup for online UI tests: settings written before the activity starts, waits that drain
 * the main looper, and a second client run in the same process. OnlineAppTest joins these
 * together. It builds the URL from a free port and starts the stub server on that port. Its rule
 * chain writes the URL to settings before MainActivity launches, and the server is stopped after
 * each test. Tests wait on the screen and also on SecondPlayer's own LobbyViewModel state, so
 * server-side effects can be checked from a second client.
 */
package com.telvovio.hokm.lobby

import android.content.ContextWrapper
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.telvovio.hokm.HokmApplication
import com.telvovio.hokm.MainActivity
import com.telvovio.hokm.R
import com.telvovio.hokm.hasShownStudioSplash
import com.telvovio.hokm.model.TableConfig
import com.telvovio.hokm.model.TableDetail
import com.telvovio.hokm.network.HokmApiClient
import com.telvovio.hokm.persistence.SettingsRepository
import java.net.ServerSocket
import com.telvovio.hokm.stub.StubServerHandle
import com.telvovio.hokm.stub.startStubServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import org.junit.After
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

internal typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Binding port 0 lets the system pick a free port; the socket is closed and only the number is
 * kept.
 */
internal fun freePort() = ServerSocket(0).use { it.localPort }

/** Before the activity starts: no splash, no audio, and the Settings server URL at the stand-in on this machine. */
internal class AppSettingsRule(private val url: String) : ExternalResource() {
    override fun before() {
        hasShownStudioSplash = true
        val settings = ApplicationProvider.getApplicationContext<HokmApplication>().container.settingsRepository
        // Arguments are the name, the server URL, then sound, music, haptics and fast bots, all
        // off.
        runBlocking { settings.saveSettings("Ana", url, false, false, false, false) }
    }
}

internal fun <A : ComponentActivity> AndroidComposeTestRule<*, A>.str(id: Int, vararg args: Any): String =
    activity.getString(id, *args)

internal fun AppRule.shown(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/** Waits while running what the main looper has queued (view-model coroutines resume there). */
internal fun AppRule.waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/**
 * Uses waitFor's default 15 s timeout.
 */
internal fun AppRule.waitForText(text: String, substring: Boolean = false) = waitFor { shown(text, substring) }

/** Home → Online tables. */
internal fun AppRule.openTables() {
    waitForText(str(R.string.online_tables))
    onNodeWithText(str(R.string.online_tables)).performClick()
    waitForText(str(R.string.table_browser_title))
}

/** A second player: the app's own client code under settings of its own. */
class SecondPlayer(name: String, url: String) {
    /**
     * Every preference file name gets the player's name as a prefix, so this client's settings are
     * stored apart from the app's own.
     */
    private val settings = SettingsRepository(object : ContextWrapper(ApplicationProvider.getApplicationContext()) {
        override fun getSharedPreferences(file: String, mode: Int) = super.getSharedPreferences("$name-$file", mode)
    }).apply { runBlocking { saveSettings(name, url, false, false, false, false) } }
    val api = HokmApiClient(settings)
    val lobby = LobbyViewModel(api, settings)
    val table: TableDetail? get() = lobby.currentTable.value

    /**
     * createTable runs asynchronously; the wait ends once currentTable carries the requested name,
     * and that table is returned.
     */
    fun create(rule: AppRule, name: String, listed: Boolean = true, passcode: String? = null): TableDetail {
        lobby.createTable(name, listed, passcode, TableConfig(), onEntered = {})
        rule.waitFor { table?.summary?.name == name }
        return table!!
    }

    /**
     * Joins with no passcode and waits until the lobby holds the table with that code.
     */
    fun join(rule: AppRule, code: String) {
        lobby.joinTable(code, null) {}
        rule.waitFor { table?.summary?.tableCode == code }
    }
}

/**
 * A test of the app as a player on a fresh stand-in server. Effects resume on the test thread as on
 * the device's main thread (the default test dispatcher resumes a collector on the socket thread
 * that emitted).
 */
abstract class OnlineAppTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own port and server.
     */
    protected val url = "http://127.0.0.1:${freePort()}"
    @OptIn(ExperimentalTestApi::class)
    protected val rule: AppRule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher(TestCoroutineScheduler()))
    /**
     * The settings rule is the outer rule, so the URL is saved before the compose rule launches
     * MainActivity.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(AppSettingsRule(url)).around(rule)
    /**
     * Starts when the instance is built, before any rule runs, on the port read back from the URL.
     */
    protected val server: StubServerHandle = startStubServer(port = url.substringAfterLast(':').toInt(), botDelayMs = 50)

    @After fun stopServer() = server.stop()

    /**
     * The app's guest player id from its settings, matched against seat player ids.
     */
    protected val appId get() = runBlocking {
        (rule.activity.application as HokmApplication).container.settingsRepository.current().guestPlayerId
    }

    /**
     * Null while that player holds no seat at the second player's table, so tests can wait for the
     * seat to appear or vanish.
     */
    protected fun seatOf(sara: SecondPlayer, playerId: String?) = sara.table?.seats?.firstOrNull { it.playerId == playerId }
}
