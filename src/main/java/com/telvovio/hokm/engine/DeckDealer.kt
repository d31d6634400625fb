/*
 * Sets up the opening state of a four-player Hokm game. createNewGame checks that the players fill
 * seats 0 to 3 and picks the first hakem with drawForFirstHakem. It then builds players with empty
 * hands and passes them to dealFreshHand, which shuffles a second deck and splits it by seat. Both
 * shuffles use the same rng, so a seeded Random repeats both the draw and the deal. The result
 * starts in HAKEM_DRAW, with the hakem seat also active.
 */
package com.telvovio.hokm.engine

import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HakemDrawEntry
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerSetupSpec
import com.telvovio.hokm.model.PlayerState
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.SeatPosition
import com.telvovio.hokm.model.StandardDeck
import kotlin.random.Random

/**
 * Creates a new game: hakem draw, shuffle, and staged deal (5 cards, then 8 more per player).
 */
object DeckDealer {

    /**
     * The first deal takes deck indices 0 to 19, and the second deal starts at 20, so all 52 cards
     * are used.
     */
    private const val FirstDealSize = 5
    private const val SecondDealSize = 8

    fun createNewGame(
        gameId: String,
        config: GameConfig,
        rng: Random = Random.Default,
    ): GameState {
        require(config.players.size == 4) { "Hokm requires exactly 4 players" }
        val seats = config.players.sortedBy { it.seatIndex }
        // Sorting and then comparing to the exact list rejects duplicate or missing seats, such as
        // 0, 1, 1, 3.
        require(seats.map { it.seatIndex } == listOf(0, 1, 2, 3)) {
            "Players must occupy seats 0, 1, 2, and 3"
        }

        // The drawn seat is hakem and the active seat already in the HAKEM_DRAW phase.
        val (hakemDraw, firstHakem) = drawForFirstHakem(rng)
        val players = seats.map { spec ->
            PlayerState(
                id = spec.id,
                displayName = spec.displayName,
                seatIndex = spec.seatIndex,
                team = SeatPosition.teamForSeat(spec.seatIndex),
                isBot = spec.isBot,
                botDifficulty = spec.botDifficulty,
                hand = emptyList(),
                pendingSecondDeal = emptyList(),
                connected = true,
            )
        }

        val dealt = dealFreshHand(players, rng)

        // The stored config keeps the players sorted by seat, matching the order of the dealt
        // players.
        return GameState(
            gameId = gameId,
            config = config.copy(players = seats),
            players = dealt,
            phase = HokmPhase.HAKEM_DRAW,
            handNumber = 1,
            hakemSeatIndex = firstHakem,
            activeSeatIndex = firstHakem,
            trickNumber = 1,
            hakemDrawSequence = hakemDraw,
            version = 1,
        )
    }

    /** Draw cards in seat order until an Ace appears; that seat becomes the first hakem. */
    fun drawForFirstHakem(rng: Random = Random.Default): Pair<List<HakemDrawEntry>, Int> {
        val shuffled = StandardDeck.allCards.shuffled(rng)
        val entries = mutableListOf<HakemDrawEntry>()
        for ((index, card) in shuffled.withIndex()) {
            // The seat cycles 0, 1, 2, 3, 0 and so on, so an Ace at index 6 makes seat 2 the hakem
            // after seven entries.
            val seat = index % 4
            entries.add(HakemDrawEntry(seat, card))
            if (card.rank == Rank.ACE) {
                return entries to seat
            }
        }
        // This is reached only if no card in allCards has rank ACE.
        error("Standard 52-card deck must contain an Ace")
    }

    /**
     * Shuffle full 52 cards and deal first 5 to each player, next 8 to pending.
     */
    fun dealFreshHand(
        players: List<PlayerState>,
        rng: Random = Random.Default,
    ): List<PlayerState> {
        val deck = StandardDeck.allCards.shuffled(rng)
        val ordered = players.sortedBy { it.seatIndex }
        return ordered.mapIndexed { i, player ->
            val firstFive = deck.subList(i * FirstDealSize, i * FirstDealSize + FirstDealSize).toList()
            // For seat i, the hand is deck[5i, 5i+5) and pending is deck[20+8i, 28+8i), so seat 3
            // gets pending cards 44 to 51.
            val offset = 4 * FirstDealSize + i * SecondDealSize
            val pending = deck.subList(offset, offset + SecondDealSize).toList()
            player.copy(hand = firstFive, pendingSecondDeal = pending)
        }
    }
}
