/*
 * Picks a Hokm move for one bot seat, branching on the game phase. In the hokm-choice phase it
 * scores each suit by length and high cards, then declares the best suit or asks for a redeal. In
 * trick play it gets the legal cards from LegalMoves and weighs them against the current trick
 * winner, the partner's seat and the cards already seen this hand. The `beats` and `isMasterCard`
 * helpers drive those choices, and `difficulty` decides how much randomness and look-ahead each
 * branch uses.
 */
package com.telvovio.hokm.ai

import com.telvovio.hokm.engine.LegalMoves
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerState
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.Suit
import kotlin.comparisons.compareBy
import kotlin.comparisons.thenBy
import kotlin.random.Random

class HeuristicBot(
    private val difficulty: BotDifficulty
) : BotPolicy {

    override fun chooseAction(
        state: GameState,
        playerId: String,
        rng: Random
    ): GameAction {
        // If the id matches no player, the bot asks to start the next hand rather than failing.
        val player = state.playerById(playerId) ?: return GameAction.StartNextHand
        val seatIndex = player.seatIndex

        return when (state.phase) {
            HokmPhase.HAKEM_DRAW -> GameAction.AcknowledgeHakemDraw
            HokmPhase.CHOOSE_HOKM -> chooseHokmOrRedeal(state, player, rng)
            HokmPhase.TRICK_PLAY -> chooseCardPlay(state, player, seatIndex, rng)
            HokmPhase.HAND_SUMMARY,
            HokmPhase.MATCH_OVER -> GameAction.StartNextHand
        }
    }

    private fun chooseHokmOrRedeal(
        state: GameState,
        player: PlayerState,
        rng: Random
    ): GameAction {
        val hand = player.hand

        val suitScores = Suit.entries.associateWith { suit ->
            val cardsInSuit = hand.filter { it.suit == suit }
            // Worked score: a suit holding a lone king scores 4.5 + 5.5 = 10.0, while king and
            // queen together score 9.0 + 7.5 + 4.5 = 21.0.
            var score = cardsInSuit.size * 4.5

            // Length is useful but not dominant by itself. The added bonuses below make 4+ support strong.
            if (cardsInSuit.size >= 3) score += 5.0
            if (cardsInSuit.size >= 4) score += 12.0

            cardsInSuit.forEach { card ->
                val force = when (card.rank) {
                    Rank.ACE -> 9.0
                    Rank.KING -> if (cardsInSuit.size >= 2) 7.5 else 5.5
                    Rank.QUEEN -> if (cardsInSuit.size >= 2) 4.5 else 3.0
                    Rank.JACK -> 2.2
                    Rank.TEN -> 1.1
                    else -> 0.25
                }
                score += force
            }

            if (difficulty == BotDifficulty.EASY) {
                // Only EASY adds noise, drawn from [-4.0, 4.0), so it can declare a weaker suit.
                score += rng.nextDouble(-4.0, 4.0)
            }

            score
        }

        // Ties go to the suit that comes first in `Suit.entries` order. Against the 13.5 threshold
        // below, a lone ace scores exactly 13.5 and so does not trigger a redeal, but a lone king
        // at 10.0 does.
        val bestSuit = suitScores.maxBy { it.value }

        // A hand is garbage when the best available suit has no real force.
        // Medium/Hard request a redeal when allowed and no playable suit exists.
        if (
            difficulty != BotDifficulty.EASY &&
            LegalMoves.canRequestRedeal(state, player.seatIndex) &&
            bestSuit.value < 13.5
        ) {
            return GameAction.RequestRedeal
        }

        return GameAction.DeclareHokm(bestSuit.key)
    }

    private fun chooseCardPlay(
        state: GameState,
        player: PlayerState,
        seatIndex: Int,
        rng: Random
    ): GameAction {
        val legal = LegalMoves.legalCardsToPlay(state, seatIndex)

        if (legal.size == 1) {
            return GameAction.PlayCard(legal.first())
        }

        // Without a hokm suit the trump-aware logic below cannot run, so the first legal card is
        // played.
        val hokmSuit = state.hokmSuit
            ?: return GameAction.PlayCard(legal.first())

        // Easy sometimes plays a random legal card.
        if (difficulty == BotDifficulty.EASY && rng.nextFloat() < 0.35f) {
            return GameAction.PlayCard(legal[rng.nextInt(legal.size)])
        }

        // Cards played earlier in the hand feed the master checks, which decide whether a card can
        // still be beaten.
        val playedCards = state.playedCardsThisHand.map { it.card }.toSet()

        if (state.currentTrick.isEmpty()) {
            return GameAction.PlayCard(chooseLeadCard(legal, hokmSuit, playedCards, rng))
        }

        val leadSuit = state.currentTrick.first().card.suit
        val currentWinner = LegalMoves.determineTrickWinner(state.currentTrick, hokmSuit)
        // Seats are taken as 0–3, with the partner sitting directly opposite.
        val partnerSeat = (seatIndex + 2) % 4
        val partnerWinning = currentWinner.seatIndex == partnerSeat
        // With one card already in the trick, two seats still follow; with three cards, none
        // follow and this bot plays last.
        val seatsAfterMe = 3 - state.currentTrick.size

        if (partnerWinning) {
            // The partner is treated as safe when nobody plays after the bot, or when the
            // partner's card is trump, unbeatable, or king rank or higher.
            val partnerHasStrongLock =
                seatsAfterMe == 0 ||
                    currentWinner.card.suit == hokmSuit ||
                    isMasterCard(currentWinner.card, playedCards + state.currentTrick.map { it.card }) ||
                    currentWinner.card.rank.power >= Rank.KING.power

            if (partnerHasStrongLock || difficulty == BotDifficulty.EASY) {
                return GameAction.PlayCard(pickLowestDiscard(legal, hokmSuit))
            }

            // HARD overtakes its partner only with a lead-suit card that beats the partner's card
            // and has no higher rank left outside the earlier played set.
            if (difficulty == BotDifficulty.HARD) {
                val followMasters = legal.filter { card ->
                    card.suit == leadSuit &&
                        card.beats(currentWinner.card, leadSuit, hokmSuit) &&
                        isMasterCard(card, playedCards)
                }

                if (followMasters.isNotEmpty()) {
                    return GameAction.PlayCard(followMasters.minBy { it.rank.power })
                }
            }

            return GameAction.PlayCard(pickLowestDiscard(legal, hokmSuit))
        }

        val winningCandidates = legal.filter { card ->
            card.beats(currentWinner.card, leadSuit, hokmSuit)
        }

        if (winningCandidates.isNotEmpty()) {
            val chosen = when {
                seatsAfterMe == 0 || difficulty == BotDifficulty.MEDIUM -> {
                    // Non-trumps sort first because false orders before true, then lower rank. For
                    // example, a winning queen of the lead suit is chosen over a winning low
                    // trump.
                    winningCandidates
                        .minWith(compareBy<Card> { it.suit == hokmSuit }.thenBy { it.rank.power })
                }
                else -> {
                    // When players still follow, HARD first tries a winning lead-suit master,
                    // taking the first one in legal order.
                    winningCandidates
                        .firstOrNull { it.suit == leadSuit && isMasterCard(it, playedCards) }
                        ?: winningCandidates
                            .minWith(compareBy<Card> { it.suit == hokmSuit }.thenBy { it.rank.power })
                }
            }

            return GameAction.PlayCard(chosen)
        }

        return GameAction.PlayCard(pickLowestDiscard(legal, hokmSuit))
    }

    private fun chooseLeadCard(
        hand: List<Card>,
        hokmSuit: Suit,
        playedCards: Set<Card>,
        rng: Random
    ): Card {
        // This 25% random lead applies only after the 35% random check in `chooseCardPlay` has
        // already failed.
        if (difficulty == BotDifficulty.EASY && rng.nextFloat() < 0.25f) {
            return hand[rng.nextInt(hand.size)]
        }

        val trumps = hand.filter { it.suit == hokmSuit }
        val nonTrumps = hand.filter { it.suit != hokmSuit }

        // With many trumps, start drawing trumps instead of opening dangerous side suits.
        if (difficulty == BotDifficulty.HARD && trumps.size >= 4) {
            // With four or more trumps, HARD leads a master trump if it holds one, and otherwise
            // falls through to the side-suit logic.
            trumps.firstOrNull { isMasterCard(it, playedCards) }?.let { return it }
        }

        // Cash real master side cards first.
        val sideMasters = nonTrumps.filter { isMasterCard(it, playedCards) }
        if (sideMasters.isNotEmpty()) {
            // Among master side cards, the highest one is cashed.
            return sideMasters.maxBy { it.rank.power }
        }

        // Use shortest side suits for controlled voids, keep long suits for later.
        if (nonTrumps.isNotEmpty()) {
            val bySuit = nonTrumps.groupBy { it.suit }
            // The shortest side suit is chosen; when lengths tie, the suit whose lowest card has
            // the lower power wins, and that low card is led.
            val shortestSuit = bySuit.entries
                .sortedWith(
                    compareBy<Map.Entry<Suit, List<Card>>> { it.value.size }
                        .thenBy { entry -> entry.value.minOf { it.rank.power } }
                )
                .first()
                .value

            return shortestSuit.minBy { it.rank.power }
        }

        // This point is reached only when every card left is trump.
        return trumps.firstOrNull { isMasterCard(it, playedCards) }
            ?: trumps.minBy { it.rank.power }
    }

    private fun pickLowestDiscard(
        legal: List<Card>,
        hokmSuit: Suit
    ): Card {
        val nonTrumps = legal.filter { it.suit != hokmSuit }
        // When every legal card is trump, the lowest trump is thrown.
        if (nonTrumps.isEmpty()) return legal.minBy { it.rank.power }

        val suitCounts = nonTrumps.groupingBy { it.suit }.eachCount()

        // Throw low garbage first, and prefer cutting short suits.
        return nonTrumps.minWith(
            compareBy<Card> { it.rank.power }
                .thenBy { suitCounts[it.suit] ?: 0 }
        )
    }

    private fun Card.beats(
        currentBest: Card,
        leadSuit: Suit,
        hokmSuit: Suit
    ): Boolean {
        // Any trump beats a non-trump, and a non-trump never beats a trump.
        if (suit == hokmSuit && currentBest.suit != hokmSuit) return true
        if (suit != hokmSuit && currentBest.suit == hokmSuit) return false
        if (suit == currentBest.suit) return rank.power > currentBest.rank.power
        // A card of another suit wins only if it follows the lead while the current best is
        // neither lead suit nor trump.
        return suit == leadSuit && currentBest.suit != leadSuit && currentBest.suit != hokmSuit
    }

    // Practical full-deck master check: a card is safe when every higher rank in the same suit has already appeared.
    private fun isMasterCard(
        card: Card,
        playedCards: Set<Card>
    ): Boolean {
        // A card of the top rank has no higher ranks to check, so `all` over the empty list makes
        // it a master at once. For any other card, each higher rank of the same suit must appear
        // in `playedCards`.
        return Rank.entries
            .filter { it.power > card.rank.power }
            .all { higherRank -> Card(card.suit, higherRank) in playedCards }
    }
}
