/*
 * Checks both ways out of a waiting room: the player leaves with system Back, or the table's
 * creator removes the player's seat. Each step waits on the screen and on the second player's
 * table, so the server's seat list confirms what the UI shows.
 */
package com.telvovio.hokm.lobby

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telvovio.hokm.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Leaving the waiting room and being sent back from it, against the stand-in and a second player. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class WaitingRoomLeaveTest : OnlineAppTest() {
    @Test
    fun leavingFreesTheSeatAndAKickSendsThePlayerBack() {
        val sara = SecondPlayer("Sara", url)
        sara.create(rule, "Sara's den")
        rule.openTables()
        rule.waitForText("Sara's den")
        rule.onNodeWithText("Sara's den").performClick()
        rule.waitFor { seatOf(sara, appId) != null && rule.shown(rule.str(R.string.waiting_other_players)) }

        // System Back leaves as the arrow does: the server frees the seat.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // One seat left means only the creator remains.
        rule.waitFor { rule.shown(rule.str(R.string.table_browser_title)) && sara.table?.seats?.size == 1 }

        rule.waitForText("Sara's den")
        rule.onNodeWithText("Sara's den").performClick()
        rule.waitFor { seatOf(sara, appId) != null && rule.shown(rule.str(R.string.waiting_other_players)) }
        // Removes the seat that holds the app's guest id.
        sara.lobby.removeSeat(seatOf(sara, appId)!!.seatIndex)
        rule.waitFor { rule.shown(rule.str(R.string.table_browser_title)) }
        assertEquals(1, sara.table?.seats?.size)
        // The waiting room is gone, not just covered by the browser.
        assertTrue(!rule.shown(rule.str(R.string.waiting_other_players)))
    }
}
