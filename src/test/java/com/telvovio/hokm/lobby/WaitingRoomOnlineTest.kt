package com.telvovio.hokm.lobby

import android.content.ClipboardManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telvovio.hokm.R
import com.telvovio.hokm.game.RemoteGameSession
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.SeatType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The waiting room and the online match, the app as host against the stand-in and a second player. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class WaitingRoomOnlineTest : OnlineAppTest() {
    private val scope = CoroutineScope(Dispatchers.IO)

    @After fun stopScope() = scope.cancel()

    @Test
    fun hostFillsTheTableStartsAndPlaysOnline() {
        // The app creates a table; the invite code goes to the clipboard and Sara joins with it.
        rule.openTables()
        rule.waitFor { rule.onAllNodesWithContentDescription(rule.str(R.string.create_table)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(rule.str(R.string.create_table)).performClick()
        val create = hasText(rule.str(R.string.create_table)) and hasClickAction() and isEnabled()
        rule.waitFor { rule.onAllNodes(create).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(create).performClick()
        rule.waitForText(rule.str(R.string.waiting_other_players))
        rule.onNodeWithContentDescription(rule.str(R.string.copy_code)).performClick()
        val code = rule.activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        val sara = SecondPlayer("Sara", url)
        sara.join(rule, code)
        sara.lobby.setReady(true)
        rule.waitForText("• " + rule.str(R.string.ready), substring = true)

        // Host: a bot on one empty seat, a move to the other, a bot on the seat left behind.
        rule.onAllNodesWithText(rule.str(R.string.add_bot))[0].performClick()
        rule.waitFor { sara.table?.seats?.count { it.type == SeatType.BOT } == 1 }
        val freeSeat = (0..3).first { i -> sara.table!!.seats.none { it.seatIndex == i } }
        rule.waitFor { rule.onAllNodesWithText(rule.str(R.string.empty_seat_tap_move), substring = true).fetchSemanticsNodes().size == 1 }
        // The seat's right end: its add-bot button sits at the start.
        rule.onNodeWithText(rule.str(R.string.empty_seat_tap_move)).performTouchInput { click(centerRight - Offset(8f, 0f)) }
        // The host's first seat (South) is the empty one now.
        val southEmpty = hasText(rule.str(R.string.seat_south)) and hasText(rule.str(R.string.empty_seat_tap_move))
        rule.waitFor { seatOf(sara, appId)?.seatIndex == freeSeat && rule.onAllNodes(southEmpty).fetchSemanticsNodes().size == 1 }
        rule.onNodeWithText(rule.str(R.string.add_bot)).performClick()
        rule.waitFor { sara.table?.seats?.size == 4 }

        // Full table: the app's emoji reaches Sara and shows on the app's seat.
        rule.onNodeWithContentDescription(rule.str(R.string.emoji_button_cd)).performClick()
        rule.onNodeWithText(rule.str(R.string.emoji_laugh)).performClick()
        rule.waitFor { sara.lobby.seatEmojiReactions.value[appId]?.emoji == EmojiReaction.LAUGH }
        rule.waitForText(EmojiReaction.LAUGH.unicode)

        // Start needs the host ready too.
        val start = hasText(rule.str(R.string.start_game)) and hasClickAction()
        rule.onNode(start).assertIsNotEnabled()
        rule.onNodeWithText(rule.str(R.string.not_ready)).performClick()
        rule.waitFor { rule.onAllNodes(start and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(start).performClick()
        rule.waitForText(rule.str(R.string.hakem_draw_title))
        rule.waitFor { sara.lobby.startedGameView.value != null }

        // Sara plays on through her own session; the app plays through its screen (within 30 s, so
        // not by the table's 45 s turn timer).
        val (tableId, _, view) = sara.lobby.handoffToRemoteGameSession()!!
        val session = RemoteGameSession(sara.api, tableId, null, view)
        val played = mutableListOf<GameEvent.CardPlayed>()
        scope.launch { session.events.collect { if (it is GameEvent.CardPlayed) synchronized(played) { played += it } } }
        fun appCardsSeen() = synchronized(played) { played.count { it.playerId == appId } }
        var submitted = -1L to 0L
        fun step() {
            val v = session.playerView.value ?: return
            val action = when {
                // Once per version, again after 3 s in case the socket dropped it.
                v.version == submitted.first && System.currentTimeMillis() - submitted.second < 3_000 -> null
                v.phase == HokmPhase.HAKEM_DRAW -> GameAction.AcknowledgeHakemDraw
                v.activePlayerId != v.viewerPlayerId -> null
                v.phase == HokmPhase.CHOOSE_HOKM -> GameAction.DeclareHokm(v.viewerHand.first().suit)
                v.phase == HokmPhase.TRICK_PLAY -> GameAction.PlayCard(v.legalCards.first())
                else -> null
            }
            if (action != null) { submitted = v.version to System.currentTimeMillis(); runBlocking { session.submit(action) } }
            if (rule.shown(rule.str(R.string.choose_hokm_title))) rule.onNodeWithText(rule.str(R.string.suit_spades)).performClick()
            if (rule.shown(rule.str(R.string.your_turn_play_card)) || rule.shown(rule.str(R.string.tap_again_to_play))) playACard()
        }
        rule.waitFor(30_000) { step(); appCardsSeen() >= 1 }

        // The server drops every socket: both sessions rejoin and the app still plays.
        server.dropConnections()
        rule.waitFor(30_000) { step(); appCardsSeen() >= 2 }
        session.close()
    }

    /** Taps hand cards until one is selected (a legal one), then taps it again to play it. */
    private fun playACard() {
        val yourTurn = rule.str(R.string.your_turn_play_card)
        val tapAgain = rule.str(R.string.tap_again_to_play)
        var i = 0
        while (i < rule.onAllNodesWithTag("hand_card").fetchSemanticsNodes().size) {
            val card = rule.onAllNodesWithTag("hand_card")[i++]
            card.performTouchInput { click(Offset(6f, height / 2f)) }
            rule.waitForIdle()
            if (rule.shown(tapAgain)) card.performTouchInput { click(Offset(6f, height / 2f)) }
            rule.waitForIdle()
            if (!rule.shown(yourTurn) && !rule.shown(tapAgain)) return
        }
    }

}
