/*
 * Decides which cards a seat may play, whether the hakem may ask for a redeal, which card wins a
 * trick and how a hand is ordered, reading its arguments without changing them.
 */
package com.telvovio.hokm.engine

import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayedCard
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.Suit

object LegalMoves {

    fun legalCardsToPlay(state: GameState, seatIndex: Int): List<Card> {
        // Seats that are not active, and every phase other than trick play, get an empty list.
        if (state.phase != HokmPhase.TRICK_PLAY || state.activeSeatIndex != seatIndex) return emptyList()
        val hand = state.playerBySeat(seatIndex).hand
        if (state.currentTrick.isEmpty()) return hand
        val leadSuit = state.currentTrick.first().card.suit
        val sameSuit = hand.filter { it.suit == leadSuit }
        // Follow suit when possible; with no lead-suit card, any card in hand is legal.
        return if (sameSuit.isNotEmpty()) sameSuit else hand
    }

    fun canRequestRedeal(state: GameState, seatIndex: Int): Boolean {
        if (state.phase != HokmPhase.CHOOSE_HOKM) return false
        if (seatIndex != state.hakemSeatIndex) return false
        if (!state.config.allowBelowTenRedeal) return false
        if (state.redealsUsedThisHand >= state.config.maxRedealsPerHand) return false
        val hand = state.playerBySeat(seatIndex).hand
        // Eligible only if no card outranks a ten, so a hand holding a jack is refused.
        return hand.isNotEmpty() && hand.all { it.rank.power <= Rank.TEN.power }
    }

    fun determineTrickWinner(cards: List<PlayedCard>, hokmSuit: Suit): PlayedCard {
        require(cards.isNotEmpty()) { "Cannot determine winner of an empty trick" }
        val leadSuit = cards.first().card.suit
        val trumps = cards.filter { it.card.suit == hokmSuit }
        // The highest trump wins if any trump was played; otherwise the highest lead-suit card
        // wins, which always exists because the first card sets the lead suit.
        if (trumps.isNotEmpty()) return trumps.maxBy { it.card.rank.power }
        val followers = cards.filter { it.card.suit == leadSuit }
        return followers.maxBy { it.card.rank.power }
    }

    fun sortHand(cards: List<Card>, hokmSuit: Suit?): List<Card> {
        val suitOrder: List<Suit> = when (hokmSuit) {
            Suit.SPADES -> listOf(Suit.SPADES, Suit.HEARTS, Suit.CLUBS, Suit.DIAMONDS)
            Suit.HEARTS -> listOf(Suit.HEARTS, Suit.SPADES, Suit.DIAMONDS, Suit.CLUBS)
            Suit.CLUBS -> listOf(Suit.CLUBS, Suit.DIAMONDS, Suit.SPADES, Suit.HEARTS)
            Suit.DIAMONDS -> listOf(Suit.DIAMONDS, Suit.CLUBS, Suit.HEARTS, Suit.SPADES)
            null -> listOf(Suit.SPADES, Suit.HEARTS, Suit.CLUBS, Suit.DIAMONDS)
        }
        val orderIndex = suitOrder.withIndex().associate { it.value to it.index }
        // Puts the trump suit first, then alternates suit colours, and orders cards within a suit
        // from highest power down through the negated key.
        return cards.sortedWith(compareBy({ orderIndex[it.suit] ?: it.suit.ordinal }, { -it.rank.power }))
    }
}
