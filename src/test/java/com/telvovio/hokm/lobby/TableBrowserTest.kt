/*
 * Drives the Online tables browser through MainActivity against a stub server. A SecondPlayer
 * client creates the tables the UI must find. The server starts only when a test calls
 * startServer, so one test can open the browser with nothing listening and see the offline banner.
 * Each test also checks the second client's view of its table, so seat counts confirm what the
 * server did and not just what the screen shows.
 */
package com.telvovio.hokm.lobby

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telvovio.hokm.MainActivity
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.network.ApiResult
import com.telvovio.hokm.stub.StubServerHandle
import com.telvovio.hokm.stub.startStubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Online tables, create table and joining, through MainActivity against the stand-in server. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TableBrowserTest {
    private val port = freePort()
    private val url = "http://127.0.0.1:$port"
    /**
     * Uses the default test dispatcher, unlike OnlineAppTest.
     */
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The settings rule must wrap the activity rule so the URL is saved before launch.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(AppSettingsRule(url)).around(rule)
    private var server: StubServerHandle? = null

    /**
     * Kept nullable so stopServer does nothing in a test that never started it.
     */
    private fun startServer() { server = startStubServer(port = port, botDelayMs = 50) }

    @After fun stopServer() { server?.stop() }

    /**
     * Both matchers are limited to the dialog, so the browser's own code field and Join button
     * behind it are not matched.
     */
    private fun joinInDialog(passcode: String) {
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(passcode)
        rule.onNode(hasText(rule.str(R.string.join)) and hasAnyAncestor(isDialog())).performClick()
    }

    @Test
    fun offlineBannerUntilRetryReachesTheServer() {
        rule.openTables()
        val offline = rule.str(R.string.server_offline_title)
        // The first load fails because nothing listens on the port yet.
        rule.waitForText(offline)
        startServer()
        // The table exists before Retry, so the reloaded list has an entry to show.
        SecondPlayer("Sara", url).create(rule, "Sara's den")
        rule.onNodeWithText(rule.str(R.string.retry)).performClick()
        rule.waitForText("Sara's den")
        rule.onNodeWithText(offline).assertDoesNotExist()
    }

    @Test
    fun emptyStateThenListedTablesAndTheOpenOnlyFilter() {
        startServer()
        rule.openTables()
        rule.waitForText(rule.str(R.string.no_tables_found))
        val sara = SecondPlayer("Sara", url)
        sara.create(rule, "Full house")
        // Three bots plus the creator fill all four seats; the wait ensures the table is full
        // before the list is refreshed.
        repeat(3) { sara.lobby.addBot(BotDifficulty.EASY) }
        rule.waitFor { sara.table?.seats?.size == 4 }
        sara.create(rule, "Open seats")
        // The list loaded earlier still shows the empty state until it is refreshed.
        rule.onNodeWithContentDescription(rule.str(R.string.refresh)).performClick()
        rule.waitFor { rule.shown("Open seats") && rule.shown("Full house") }
        rule.onNodeWithText(rule.str(R.string.filter_open_only)).performClick()
        // The open-only filter must hide the full table and keep the one with free seats.
        rule.waitFor { !rule.shown("Full house") }
        rule.onNodeWithText("Open seats").assertExists()
    }

    @Test
    fun createTableOpensItsWaitingRoom() {
        startServer()
        rule.openTables()
        rule.onNodeWithContentDescription(rule.str(R.string.create_table)).performClick()
        // The default table name is built from the display name saved in settings.
        rule.waitForText(rule.str(R.string.table_name_default, "Ana"))
        rule.onNodeWithText(rule.str(R.string.table_name_default, "Ana")).performTextReplacement("Ana's night")
        val create = hasText(rule.str(R.string.create_table)) and hasClickAction() and isEnabled()
        rule.waitFor { rule.onAllNodes(create).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(create).performClick()
        rule.waitFor { rule.shown("Ana's night") && rule.shown(rule.str(R.string.waiting_other_players)) }
        // A separate client asks the server directly: exactly one listed table, with one occupied
        // seat.
        val listed = runBlocking { SecondPlayer("Sara", url).api.listTables() } as ApiResult.Ok
        assertEquals(listOf("Ana's night" to 1), listed.value.map { it.name to it.occupiedSeats })
    }

    @Test
    fun joinByCodeAndThroughThePasscodePrompt() {
        startServer()
        val sara = SecondPlayer("Sara", url)
        // Unlisted, so the only way in is its code.
        val hidden = sara.create(rule, "Hidden room", listed = false)
        rule.openTables()
        // At this point the browser's only text field is the join-by-code field.
        rule.onNode(hasSetTextAction()).performTextInput(hidden.summary.tableCode)
        rule.onNode(hasText(rule.str(R.string.join)) and hasClickAction()).performClick()
        rule.waitForText("Hidden room")
        // Two seats at the second player's table confirm the server seated the app.
        rule.waitFor { sara.table?.seats?.size == 2 }

        // Back in the browser, a locked table asks for its passcode and refuses a wrong one.
        rule.onNodeWithContentDescription(rule.str(R.string.leave_table)).performClick()
        // The second player's lobby now holds this new table.
        sara.create(rule, "Locked room", passcode = "4321")
        rule.onNodeWithContentDescription(rule.str(R.string.refresh)).performClick()
        rule.waitForText("Locked room")
        rule.onNodeWithText("Locked room").performClick()
        rule.waitForText(rule.str(R.string.passcode_required_title))
        // A wrong passcode; the expected error text is built with the app's own GameTextFormatter.
        joinInDialog("1111")
        rule.waitForText(GameTextFormatter.errorMessage(rule.activity, ErrorCode.INVALID_PASSCODE))
        // After the refusal the browser is still on screen.
        rule.onNodeWithText(rule.str(R.string.table_browser_title)).assertExists()

        rule.onNodeWithText("Locked room").performClick()
        joinInDialog("4321")
        // The right passcode seats the app: the waiting room shows and the table has two seats.
        rule.waitFor { rule.shown(rule.str(R.string.waiting_other_players)) && sara.table?.seats?.size == 2 }
    }
}
