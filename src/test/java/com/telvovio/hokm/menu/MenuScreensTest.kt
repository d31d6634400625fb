/*
 * Robolectric Compose UI tests that launch MainActivity, wait for the home screen and open the
 * Rules, Settings and single-player setup screens from it. Each test drives the screens through
 * their visible texts and switches, then checks what they show. The settings test also recreates
 * the activity and reads the saved values back through a new SettingsRepository.
 */
package com.telvovio.hokm.menu

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telvovio.hokm.MainActivity
import com.telvovio.hokm.persistence.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MenuScreensTest {
    /**
     * Each test gets a freshly launched MainActivity, and the rule gives both the Compose finders
     * and the activity itself.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the semantics tree for up to 15 s until some node shows exactly this text; waitUntil
     * throws on timeout, which fails the test.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(timeoutMillis = 15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Home counts as ready once its "Single player" entry is composed; clicking before that could
     * miss the node, and waitForIdle lets the navigation settle.
     */
    private fun openFromHome(entry: String) {
        waitForText("Single player")
        rule.onNodeWithText(entry).performClick()
        rule.waitForIdle()
    }

    @Test fun rulesOpenWithTheirFourSections() {
        openFromHome("Rules")
        // performScrollTo fails when no node has the title, so each of the four section titles
        // must exist and be reachable by scrolling.
        for (title in listOf("Overview", "The hakem and the deal", "Playing tricks", "Kot")) {
            rule.onNodeWithText(title).performScrollTo()
        }
        rule.onNodeWithContentDescription("Back to home").performClick()
        waitForText("Single player")
    }

    @Test fun settingsAreSavedAndReadBackAfterRecreation() {
        openFromHome("Settings")
        // The first text field is the name, the first switch the music.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Dariush")
        // The assertIsOff after recreation only holds if music started out on, so this click turns
        // it off.
        rule.onNodeWithText("Background music").performClick()
        rule.onNodeWithText("Save").performClick()
        waitForText("Settings saved")

        // Recreation rebuilds the activity, so anything shown afterwards has to come from storage
        // rather than in-memory UI state.
        rule.activityRule.scenario.recreate()
        waitForText("Settings")
        // These field and switch checks only pass if the settings screen is shown again after
        // recreation.
        rule.onAllNodes(hasSetTextAction())[0].assertTextContains("Dariush")
        rule.onAllNodes(isToggleable())[0].assertIsOff()
        // A fresh repository reads the same values back from storage.
        val stored = runBlocking { SettingsRepository(rule.activity).settingsFlow.first() }
        assertEquals("Dariush", stored.displayName)
        assertFalse(stored.musicEnabled)
    }

    @Test fun soloSetupRefusesToStartWithoutAHuman() {
        openFromHome("Single player")
        waitForText("New match")
        // The default setup already has a human seat, so Start begins enabled.
        rule.onNodeWithText("Start game").assertIsEnabled()
        // The first seat (south, the player) becomes a bot: no human is left.
        rule.onAllNodesWithText("Bot")[0].performClick()
        rule.onNodeWithText("At least one seat must be a human player.").assertExists()
        // Clicking a disabled node does nothing, and "New match" still being shown proves no game
        // was started.
        rule.onNodeWithText("Start game").assertIsNotEnabled().performClick()
        rule.onNodeWithText("New match").assertExists()
        // Making the first seat human again clears the error and re-enables Start.
        rule.onAllNodesWithText("Human")[0].performClick()
        rule.onNodeWithText("Start game").assertIsEnabled()
        rule.onNodeWithContentDescription("Back to home").performClick()
        waitForText("Single player")
    }
}
