package com.telvovio.hokm.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telvovio.hokm.HokmApplication
import com.telvovio.hokm.MainActivity
import com.telvovio.hokm.engine.StateSanitizer
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.TeamId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The local match on the game screen, driven through MainActivity as a player would. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
class GameScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    private val container get() = (rule.activity.application as HokmApplication).container

    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, timeoutMs: Long = 20_000) =
        rule.waitUntil(timeoutMs) { shown(text) }

    private fun openSoloSetup() {
        waitFor("Single player")
        rule.onNodeWithText("Single player").performClick()
        waitFor("Start game")
    }

    private fun startFromSetup(extraHumanSeats: List<Int> = emptyList()) {
        openSoloSetup()
        extraHumanSeats.forEach { rule.onAllNodesWithText("Human")[it].performClick() }
        rule.onNodeWithText("Start game").performClick()
        waitFor("Who is hakem?")
        // A tap on the table skips the draw animation.
        rule.onNodeWithText("Who is hakem?").performClick()
        waitFor("Continue")
        rule.onNodeWithText("Continue").performClick()
    }

    /** Touches a hand card on its left edge, the part the next card does not cover. */
    private fun SemanticsNodeInteraction.touchEdge() = performTouchInput { click(Offset(6f, height / 2f)) }

    /**
     * Plays the first legal card of the player on turn (known from the saved game) with two taps,
     * or selects it and drags it onto the table. False while the deal still runs or the selection
     * (dispatched on the test clock) is not yet shown; the next call goes on from the selected card.
     */
    private fun playACard(byDrag: Boolean): Boolean {
        val state = runBlocking { container.gameSaveRepository.loadGame() }!!
        val view = StateSanitizer.forPlayer(state, state.activePlayer.id)
        val cards = rule.onAllNodesWithTag("hand_card")
        val card = cards[view.viewerHand.indexOfFirst { it in view.legalCards }]
        if (!shown("Tap again to play") && cards.fetchSemanticsNodes().size == view.viewerHand.size) {
            card.touchEdge()
            rule.waitForIdle()
        }
        if (!shown("Tap again to play")) {
            rule.mainClock.advanceTimeBy(500)
            return false
        }
        if (byDrag) {
            card.performTouchInput {
                down(Offset(6f, height / 2f))
                advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
                repeat(10) { moveBy(Offset(0f, -30f)) }
            }
            rule.waitForIdle()
            assertTrue(shown("Release to play the card"))
            card.performTouchInput { up() }
        } else {
            card.touchEdge()
        }
        // Played: the card leaves the hand (the same player may lead the next trick).
        rule.waitUntil(5_000) { cards.fetchSemanticsNodes().size < view.viewerHand.size || shown("Show my hand") }
        return true
    }

    /** A card in the hand of the player on turn that the rules refuse (-1 if none). */
    private fun illegalCardIndex(): Int {
        val state = runBlocking { container.gameSaveRepository.loadGame() }!!
        val view = StateSanitizer.forPlayer(state, state.activePlayer.id)
        return view.viewerHand.indexOfFirst { it !in view.legalCards }
    }

    @Test
    fun hotSeatHandFromSetupToSummary() {
        // Four humans share the device: every seat is played here, and each turn passes the device.
        startFromSetup(extraHumanSeats = listOf(1, 2, 3))
        var curtains = 0
        var trumpChosen = false
        var tapPlays = 0
        var dragPlays = 0
        var illegalRefused = false
        val deadline = System.currentTimeMillis() + 150_000
        while (!shown("Next hand")) {
            assertTrue("hand did not finish", System.currentTimeMillis() < deadline)
            rule.waitUntil(20_000) {
                shown("Show my hand") || shown("Choose hokm") || shown("Your turn: play a card") || shown("Tap again to play") || shown("Next hand")
            }
            when {
                shown("Show my hand") -> {
                    assertTrue(shown("Pass the device"))
                    assertTrue(shown("Hand the device to", substring = true))
                    rule.onNodeWithText("Show my hand").performClick()
                    curtains++
                }
                shown("Choose hokm") -> {
                    rule.onNodeWithText("Spades").performClick()
                    rule.waitUntil(10_000) { !shown("Choose hokm") }
                    trumpChosen = true
                }
                !illegalRefused && shown("Your turn: play a card") && illegalCardIndex() >= 0 -> {
                    // Refused and explained; a tap can come before the card listens on the test clock.
                    rule.waitUntil(10_000) {
                        rule.onAllNodesWithTag("hand_card")[illegalCardIndex()].touchEdge()
                        rule.mainClock.advanceTimeBy(500)
                        shown("You must follow the suit that was led.")
                    }
                    illegalRefused = true
                }
                shown("Your turn: play a card") || shown("Tap again to play") -> {
                    val drag = dragPlays == 0 && tapPlays > 0
                    if (playACard(byDrag = drag)) if (drag) dragPlays++ else tapPlays++
                }
            }
            rule.waitForIdle()
        }
        assertTrue(trumpChosen)
        assertTrue(illegalRefused)
        assertTrue(curtains > 0)
        assertTrue(dragPlays == 1 && tapPlays >= 6)
        // The summary names the outcome and the hakem of the next hand.
        assertTrue(shown("Hand won") || shown("Kot") || shown("Hakem kot"))
        assertTrue(shown("Next hakem:", substring = true))
        val saved = runBlocking { container.gameSaveRepository.loadGame() }
        assertEquals(HokmPhase.HAND_SUMMARY, saved?.phase)
    }

    @Test
    fun leavingAndResumingContinuesTheSameMatch() {
        runBlocking {
            val s = container.settingsRepository.current()
            container.settingsRepository.saveSettings(s.displayName, s.serverUrl, s.soundEnabled, s.musicEnabled, s.hapticsEnabled, fastBots = true)
        }
        startFromSetup()
        val suits = listOf("spades", "hearts", "clubs", "diamonds")
        // The session's pause after the draw runs on the main looper, whose clock moves only when
        // driven; the bots themselves play in real time (fast bots).
        rule.waitUntil(30_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            shown("Choose hokm") || suits.any { shown(it) }
        }
        if (shown("Choose hokm")) rule.onNodeWithText("Hearts").performClick()
        rule.waitUntil(10_000) { suits.any { shown(it) } }
        rule.onNodeWithContentDescription("Close").performClick()
        waitFor("Resume game")
        val saved = runBlocking { container.gameSaveRepository.loadGame() }
        assertNotNull(saved)
        saved!!

        rule.onNodeWithText("Resume game").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("hand_card").fetchSemanticsNodes().isNotEmpty() }
        // The same hand goes on: its trump, the player's cards and the scores, with no new draw.
        assertTrue(shown(saved.hokmSuit!!.name.lowercase()))
        assertFalse(shown("Who is hakem?"))
        assertEquals(saved.players[0].hand.size, rule.onAllNodesWithTag("hand_card").fetchSemanticsNodes().size)
        val resumed = runBlocking { container.gameSaveRepository.loadGame() }!!
        assertEquals(saved.gameId, resumed.gameId)
        assertEquals(saved.handNumber, resumed.handNumber)
        assertEquals(saved.matchScoreTeamA to saved.matchScoreTeamB, resumed.matchScoreTeamA to resumed.matchScoreTeamB)
    }

    @Test
    fun playAgainDealsAFreshMatchWithTheChosenRules() {
        openSoloSetup()
        // The target pills lie below the seats: the player scrolls down to them.
        rule.onNode(hasScrollAction()).performTouchInput { swipeUp() }
        // A tap while the list still flings only stops it.
        rule.mainClock.advanceTimeBy(3_000)
        rule.onNodeWithText("3 points").performClick()
        rule.onNodeWithText("Start game").performClick()
        waitFor("Who is hakem?")
        rule.waitUntil(10_000) { runBlocking { container.gameSaveRepository.loadGame() } != null }
        val first = runBlocking { container.gameSaveRepository.loadGame() }!!
        assertEquals(3, first.config.targetScore)
        rule.onNodeWithContentDescription("Close").performClick()
        waitFor("Resume game")
        // The saved match is over: team A reached the target.
        runBlocking {
            container.gameSaveRepository.saveGame(first.copy(phase = HokmPhase.MATCH_OVER, matchScoreTeamA = 3, winnerTeam = TeamId.TEAM_A))
        }
        rule.onNodeWithText("Resume game").performClick()
        waitFor("Play again")
        rule.onNodeWithText("Play again").performClick()
        waitFor("Who is hakem?")
        rule.waitUntil(10_000) { runBlocking { container.gameSaveRepository.loadGame() }?.gameId != first.gameId }
        val replay = runBlocking { container.gameSaveRepository.loadGame() }!!
        assertEquals(first.config, replay.config)
        assertEquals(HokmPhase.HAKEM_DRAW, replay.phase)
        assertEquals(0 to 0, replay.matchScoreTeamA to replay.matchScoreTeamB)
    }

    @Test
    fun anEmojiShowsOverTheTableAndABotAnswers() {
        openSoloSetup()
        rule.onNodeWithText("Start game").performClick()
        waitFor("Who is hakem?")
        // A bot answers a thumbs up with a celebration, but only some of the time and at most
        // every 2.5 s, so the player tries again until one does.
        var answered = false
        var tries = 0
        while (!answered && tries++ < 8) {
            rule.onNodeWithContentDescription("Send a reaction").performClick()
            waitFor("Thumbs up")
            rule.onNodeWithText("Thumbs up").performClick()
            rule.mainClock.autoAdvance = false
            val sentAt = System.currentTimeMillis()
            var ownBubble = false
            while (System.currentTimeMillis() - sentAt < 2_700) {
                rule.mainClock.advanceTimeBy(50)
                Thread.sleep(50)
                // Once the tray has closed, its tiles no longer show these glyphs.
                if (!shown("Thumbs up")) {
                    ownBubble = ownBubble || shown("👍")
                    answered = answered || shown("🎉")
                }
            }
            assertTrue(ownBubble)
            rule.mainClock.autoAdvance = true
        }
        assertTrue(answered)
    }
}
