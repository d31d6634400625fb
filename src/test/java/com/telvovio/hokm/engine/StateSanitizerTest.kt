/*
 * Checks what StateSanitizer.forPlayer lets each seat see in three phases of one game: the hakem
 * draw, trump choice and trick play. Each phase comes from a real transition
 * (act(...).ok().newState), and every seat's view is compared with that seat's full PlayerState.
 */
package com.telvovio.hokm.engine

import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.Suit
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StateSanitizerTest {

    @Test
    fun eachViewShowsOnlyTheViewersOwnCardsAndHidesAllHandsUntilAllowed() {
        // The fixed seed makes the draw and the deal the same on every run.
        val draw = DeckDealer.createNewGame("g", testConfig(), Random(9))
        for (p in draw.players) {
            val view = StateSanitizer.forPlayer(draw, p.id)
            assertTrue(view.viewerHand.isEmpty())
            assertTrue(view.players.all { it.cardCount == 0 })
        }

        val choosing = draw.act(0, GameAction.AcknowledgeHakemDraw).ok().newState
        val hakem = choosing.hakemSeatIndex
        for (p in choosing.players) {
            val view = StateSanitizer.forPlayer(choosing, p.id)
            val isHakem = p.seatIndex == hakem
            assertEquals(if (isHakem) p.hand.toSet() else emptySet(), view.viewerHand.toSet())
            // Compared in seat order: while trump is chosen, only the hakem holds five cards.
            assertEquals(view.players.map { if (it.seatIndex == hakem) 5 else 0 }, view.players.map { it.cardCount })
            assertEquals(listOf(hakem), view.players.filter { it.isHakem }.map { it.seatIndex })
        }

        val playing = choosing.act(hakem, GameAction.DeclareHokm(Suit.CLUBS)).ok().newState
        for (p in playing.players) {
            val view = StateSanitizer.forPlayer(playing, p.id)
            assertEquals(p.seatIndex, view.viewerSeatIndex)
            assertEquals(p.hand.toSet(), view.viewerHand.toSet())
            // No card held by another player may appear in this viewer's hand.
            assertTrue(playing.players.filter { it.id != p.id }.none { o -> o.hand.any { it in view.viewerHand } })
            assertTrue(view.players.all { it.cardCount == 13 })
            assertEquals(p.seatIndex == hakem, view.isViewerTurn)
            // Only the hakem is on turn, and with no suit led yet, each of its cards is legal.
            assertEquals(if (p.seatIndex == hakem) p.hand.toSet() else emptySet(), view.legalCards.toSet())
        }
    }
}
