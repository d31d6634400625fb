package com.telvovio.hokm.tutorial

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telvovio.hokm.MainActivity
import com.telvovio.hokm.persistence.SettingsRepository
import com.telvovio.hokm.ui.theme.HokmColors
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The guided hand, opened from home and played through the banner's steps to Finish. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class TutorialTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, timeoutMs: Long = 20_000) = rule.waitUntil(timeoutMs) { shown(text) }

    /** The "new" badge is a brass dot right after the home card's title: its pixels in a screenshot. */
    private fun badgeDotPixels(): Int {
        rule.mainClock.advanceTimeBy(1_000)
        val title = rule.onNodeWithText("Tutorial", useUnmergedTree = true).fetchSemanticsNode().boundsInWindow
        val decor = rule.activity.window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        val dot = HokmColors.BrassGold.toArgb()
        var count = 0
        for (x in title.right.toInt() until minOf(shot.width, title.right.toInt() + 40)) {
            for (y in title.top.toInt() until title.bottom.toInt()) {
                val c = shot.getPixel(x, y)
                if (abs(Color.red(c) - Color.red(dot)) + abs(Color.green(c) - Color.green(dot)) + abs(Color.blue(c) - Color.blue(dot)) < 12) count++
            }
        }
        return count
    }

    /** On the player's turn, selects the first legal card with a tap and plays it with a second. */
    private fun playACard() {
        val cards = rule.onAllNodesWithTag("hand_card")
        for (i in 0 until cards.fetchSemanticsNodes().size) {
            cards[i].performTouchInput { click(Offset(6f, height / 2f)) }
            rule.waitForIdle()
            if (!shown("Tap again to play")) continue
            cards[i].performTouchInput { click(Offset(6f, height / 2f)) }
            rule.waitUntil(5_000) { !shown("Your turn: play a card") }
            return
        }
    }

    @Test
    fun guidedHandFromHomeToFinish() {
        waitFor("Tutorial")
        assertTrue("badge before the tutorial", badgeDotPixels() > 0)
        rule.onNodeWithText("Tutorial").performClick()

        waitFor("Welcome to Hokm")
        rule.onNodeWithText("Let's start").performClick()
        waitFor("Choose the hokm")
        waitFor("Choose hokm")
        rule.onNodeWithText("Hearts").performClick()
        waitFor("Follow suit")

        // The player's own cards move the guide on, step by step, to the end.
        val deadline = System.currentTimeMillis() + 120_000
        val steps = linkedSetOf("Follow suit")
        while (!shown("Finish")) {
            assertTrue("tutorial did not finish", System.currentTimeMillis() < deadline)
            rule.waitUntil(20_000) { shown("Your turn: play a card") || shown("Finish") }
            if (shown("Your turn: play a card")) playACard()
            listOf("Cut with trump", "Play with your partner").filter { shown(it) }.forEach { steps += it }
        }
        assertEquals(listOf("Follow suit", "Cut with trump", "Play with your partner"), steps.toList())
        assertTrue(shown("Tutorial complete"))

        rule.onNodeWithText("Finish").performClick()
        waitFor("Single player")
        // Completion is stored asynchronously; home drops the badge once it is.
        rule.waitUntil(10_000) { badgeDotPixels() == 0 }
        // A repository read afresh, as after a restart, keeps the completion.
        assertTrue(runBlocking { SettingsRepository(rule.activity).current().hasCompletedTutorial })
    }
}
