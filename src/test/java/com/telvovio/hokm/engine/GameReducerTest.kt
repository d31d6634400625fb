/*
 * Holds the shared test helpers: a four-seat config with chosen human seats, a card parser, a
 * seat-to-player-id reducer call and a success cast. HeuristicBotTest also uses them. The tests
 * drive GameReducer.reduce through whole stages of a hand: the hakem draw and the 5-plus-8 deal,
 * declaring hokm, following suit and trick winners, scoring at seven tricks, the next hand, the
 * end of the match and the below-ten redeal. Most states are built by copying a freshly dealt game
 * and overriding hands, phase, hokm suit and counters, so each case starts exactly where it needs
 * to.
 */
package com.telvovio.hokm.engine

import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameAction.PlayCard
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HandOutcomeType
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayedCard
import com.telvovio.hokm.model.PlayerSetupSpec
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.StandardDeck
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.model.TeamId
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Seats listed in [humans] are humans, the others MEDIUM bots. */
internal fun testConfig(humans: Set<Int> = setOf(0), bot: BotDifficulty = BotDifficulty.MEDIUM) = GameConfig(
    players = (0..3).map { PlayerSetupSpec("p$it", "P$it", it, isBot = it !in humans, botDifficulty = bot.takeIf { _ -> it !in humans }) },
)

/** "AS" = ace of spades, "10H" = ten of hearts. */
internal fun card(code: String): Card = Card(
    Suit.entries.first { it.name.first() == code.last() },
    Rank.entries.first { it.symbol == code.dropLast(1) },
)

/**
 * Passes Random(seat) to the reducer, so any randomness it uses, such as a redeal, is fixed per
 * acting seat and repeats on every run.
 */
internal fun GameState.act(seat: Int, action: GameAction) = GameReducer.reduce(this, players[seat].id, action, Random(seat))

/**
 * Turns a rejection into an AssertionError that carries the Invalid result, so a failing step
 * shows its error code.
 */
internal fun ReduceResult.ok(): ReduceResult.Success = this as? ReduceResult.Success ?: throw AssertionError("rejected: $this")

class GameReducerTest {

    /** A TRICK_PLAY state with the given hands (one string per seat). */
    private fun trickState(hands: List<String>, hakem: Int = 0, lead: Int = hakem, config: GameConfig = testConfig()) =
        DeckDealer.createNewGame("g", config, Random(1)).let { g ->
            g.copy(
                players = g.players.map { p -> p.copy(hand = hands[p.seatIndex].split(" ").map(::card), pendingSecondDeal = emptyList()) },
                phase = HokmPhase.TRICK_PLAY, hokmSuit = Suit.SPADES, hakemSeatIndex = hakem, activeSeatIndex = lead,
            )
        }

    // Each card is played by whichever seat is active after the previous card, so the arguments
    // are in play order starting from the lead seat. Returns the last result, whose events end the
    // trick. With no cards, the !! throws.
    private fun GameState.playTrick(vararg cards: String): ReduceResult.Success {
        var result: ReduceResult.Success? = null
        var s = this
        for (c in cards) {
            result = s.act(s.activeSeatIndex, PlayCard(card(c))).ok()
            s = result.newState
        }
        return result!!
    }

    @Test
    fun newGameDrawsHakemDealsFiveAndEightThenDeclaringMergesHands() {
        // With Random(5), seats draw one card each in turn from seat 0 until the first ace, and
        // the seat holding that ace becomes hakem and the active seat.
        val g = DeckDealer.createNewGame("g", testConfig(), Random(5))
        val draw = g.hakemDrawSequence
        assertEquals(Rank.ACE, draw.last().card.rank)
        assertTrue(draw.dropLast(1).none { it.card.rank == Rank.ACE })
        draw.forEachIndexed { i, e -> assertEquals(i % 4, e.seatIndex) }
        assertEquals(HokmPhase.HAKEM_DRAW, g.phase)
        assertEquals(draw.last().seatIndex, g.hakemSeatIndex)
        assertEquals(g.hakemSeatIndex, g.activeSeatIndex)
        assertTrue(g.players.all { it.hand.size == 5 && it.pendingSecondDeal.size == 8 })
        // There are four hands of 5 plus 8 cards, which is 52 cards, and they form the 52-card
        // deck as a set, so no card is dealt twice.
        assertEquals(StandardDeck.allCards.toSet(), g.players.flatMap { it.hand + it.pendingSecondDeal }.toSet())

        val hakem = g.hakemSeatIndex
        val other = (hakem + 1) % 4
        // A seat other than the hakem may acknowledge the draw, and the turn then goes to the
        // hakem to choose hokm.
        val chosen = g.act(other, GameAction.AcknowledgeHakemDraw).ok()
        assertEquals(HokmPhase.CHOOSE_HOKM, chosen.newState.phase)
        assertEquals(hakem, chosen.newState.activeSeatIndex)
        assertEquals(listOf(GameEvent.HakemDetermined(hakem, "p$hakem")), chosen.events)

        val s = chosen.newState
        assertEquals(ReduceResult.Invalid(ErrorCode.NOT_YOUR_TURN), s.act(other, GameAction.DeclareHokm(Suit.HEARTS)))
        val played = s.act(hakem, GameAction.DeclareHokm(Suit.HEARTS)).ok().newState
        assertEquals(HokmPhase.TRICK_PLAY, played.phase)
        assertEquals(Suit.HEARTS, played.hokmSuit)
        assertEquals(hakem, played.activeSeatIndex)
        assertTrue(played.players.all { it.hand.size == 13 && it.pendingSecondDeal.isEmpty() })
        // Only the first card is checked: any hand holding hearts must start with a heart once
        // hearts are hokm.
        played.players.forEach { p ->
            if (p.hand.any { it.suit == Suit.HEARTS }) assertEquals(Suit.HEARTS, p.hand.first().suit)
        }
    }

    @Test
    fun mustFollowSuitAndTrickGoesToHighestTrumpElseHighestOfLeadSuit() {
        // Spades are hokm; seat 2 is void in hearts, seat 1 void in clubs.
        val s = trickState(listOf("5H 2C", "2H AD", "3S KC", "AH AC"))
        // AS is not in seat 0's hand, and seat 1 may not play before seat 0 leads.
        assertEquals(ReduceResult.Invalid(ErrorCode.CARD_NOT_IN_HAND), s.act(0, PlayCard(card("AS"))))
        assertEquals(ReduceResult.Invalid(ErrorCode.NOT_YOUR_TURN), s.act(1, PlayCard(card("2H"))))
        val led = s.act(0, PlayCard(card("5H"))).ok().newState
        // Seat 1 holds 2H and AD, so after a heart lead the heart is its only legal card.
        assertEquals(listOf(card("2H")), LegalMoves.legalCardsToPlay(led, 1))
        assertEquals(ReduceResult.Invalid(ErrorCode.MUST_FOLLOW_SUIT), led.act(1, PlayCard(card("AD"))))

        // Trump beats the ace of the lead suit.
        val first = s.playTrick("5H", "2H", "3S", "AH")
        val trick = (first.events.last() as GameEvent.TrickWon).trick
        assertEquals(2, trick.winnerSeatIndex)
        val afterFirst = first.newState
        assertEquals(trick, afterFirst.lastCompletedTrick)
        assertEquals(2, afterFirst.activeSeatIndex)
        assertEquals(2, afterFirst.trickNumber)
        assertEquals(1 to 0, afterFirst.tricksTeamA to afterFirst.tricksTeamB)

        // No trump: the highest lead-suit card wins, the off-suit ace does not.
        val second = afterFirst.playTrick("KC", "AC", "2C", "AD").newState
        assertEquals(3, second.lastCompletedTrick!!.winnerSeatIndex)
        assertEquals(1 to 1, second.tricksTeamA to second.tricksTeamB)

        // Among several trumps the highest wins.
        val cut = listOf(PlayedCard(0, card("AH")), PlayedCard(1, card("4S")), PlayedCard(2, card("QS")), PlayedCard(3, card("KH")))
        // Hearts were led, but the two spades outrank every heart, and QS beats 4S.
        assertEquals(2, LegalMoves.determineTrickWinner(cut, Suit.SPADES).seatIndex)
    }

    /** Seat 0 (team A) wins the next trick with the ace of trumps. */
    private fun teamAWinsTrick(tricksA: Int, tricksB: Int, hakem: Int, config: GameConfig = testConfig(), scoreA: Int = 0) =
        trickState(listOf("AS 2H", "2C 3H", "3C 4H", "4C 5H"), hakem = hakem, lead = 0, config = config)
            .copy(tricksTeamA = tricksA, tricksTeamB = tricksB, trickNumber = tricksA + tricksB + 1, matchScoreTeamA = scoreA)
            .playTrick("AS", "2C", "3C", "4C")

    @Test
    fun handEndsAtSevenTricksWithKotOrNormalScoringAndNextHakem() {
        // Going from 5 to 6 tricks does not end the hand, so the hand needs seven.
        val going = teamAWinsTrick(5, 1, hakem = 0).newState
        assertEquals(HokmPhase.TRICK_PLAY, going.phase)
        assertEquals(6, going.tricksTeamA)

        // (tricks A, tricks B, hakem, kot on) to (outcome, points, next hakem)
        val cases = listOf(
            listOf(6, 1, 0, 1) to Triple(HandOutcomeType.NORMAL, 1, 0),
            listOf(6, 0, 0, 1) to Triple(HandOutcomeType.KOT, 2, 0),
            listOf(6, 0, 1, 1) to Triple(HandOutcomeType.HAKEM_KOT, 3, 2),
            listOf(6, 0, 1, 0) to Triple(HandOutcomeType.NORMAL, 1, 2),
            listOf(6, 3, 3, 1) to Triple(HandOutcomeType.NORMAL, 1, 0),
        )
        // After the trick team A has 7. When the hakem's team wins, the hakem stays: 7-1 earns 1
        // point and 7-0 with kot on earns 2. When hakem 1 of team B is shut out, it is 3 points
        // and the hakem passes to seat 2. With kot off, the same shutout is a normal 1 point. At
        // 7-3 under hakem 3, the hakem passes from 3 to seat 0.
        for ((input, expected) in cases) {
            val (a, b, hakem, kot) = input
            val result = teamAWinsTrick(a, b, hakem, testConfig().copy(kotScoringEnabled = kot == 1))
            val s = result.newState
            val summary = s.lastHandSummary!!
            assertEquals("$input", expected, Triple(summary.outcomeType, summary.pointsAwarded, summary.nextHakemSeatIndex))
            assertEquals(HokmPhase.HAND_SUMMARY, s.phase)
            assertEquals(TeamId.TEAM_A, summary.winningTeam)
            assertEquals(expected.second, s.matchScoreTeamA)
            assertEquals(1, s.handsWonTeamA)
            // Only a KOT outcome counts in kotsTeamA, and only a HAKEM_KOT outcome counts in
            // hakemKotsTeamA.
            assertEquals(if (expected.first == HandOutcomeType.KOT) 1 else 0, s.kotsTeamA)
            assertEquals(if (expected.first == HandOutcomeType.HAKEM_KOT) 1 else 0, s.hakemKotsTeamA)
            assertEquals(GameEvent.HandCompleted(summary), result.events.last())
            // The remaining cards are not played out.
            assertEquals(listOf(card("2H")), s.players[0].hand)
        }
    }

    @Test
    fun nextHandDealsAfreshForTheNextHakemOnceAllHumansAreReady() {
        // Hakem 1 of team B is shut out 7-0, so team A holds 3 points and seat 2 becomes hakem.
        val summary = teamAWinsTrick(6, 0, hakem = 1).newState
        // With the default config, a StartNextHand from bot seat 3 deals at once. The deal skips
        // the draw and goes straight to CHOOSE_HOKM for the new hakem, and trick counts and hokm
        // are reset.
        val next = summary.act(3, GameAction.StartNextHand).ok().newState
        assertEquals(HokmPhase.CHOOSE_HOKM, next.phase)
        assertEquals(2, next.hakemSeatIndex)
        assertEquals(2, next.activeSeatIndex)
        assertEquals(2, next.handNumber)
        assertNull(next.hokmSuit)
        assertEquals(0 to 0, next.tricksTeamA to next.tricksTeamB)
        assertEquals(3, next.matchScoreTeamA)
        assertTrue(next.players.all { it.hand.size == 5 && it.pendingSecondDeal.size == 8 })

        // With seats 0 and 2 human and all humans required, the first StartNextHand only records
        // p0 as ready. The second human's StartNextHand deals the next hand.
        val waiting = teamAWinsTrick(6, 0, 1, testConfig(humans = setOf(0, 2)).copy(requireAllHumansForNextHand = true)).newState
        val oneReady = waiting.act(0, GameAction.StartNextHand).ok()
        assertEquals(HokmPhase.HAND_SUMMARY, oneReady.newState.phase)
        assertEquals(setOf("p0"), oneReady.newState.readyForNextHandPlayerIds)
        assertEquals(HokmPhase.CHOOSE_HOKM, oneReady.newState.act(2, GameAction.StartNextHand).ok().newState.phase)
    }

    @Test
    fun matchEndsWhenTheTargetScoreIsReached() {
        val target3 = testConfig().copy(targetScore = 3)
        // Hakem 0 is on team A, so 7-2 is a normal hand worth 1 point. That takes 1 to 2, short of
        // the target of 3.
        val notYet = teamAWinsTrick(6, 2, hakem = 0, config = target3, scoreA = 1).newState
        assertEquals(HokmPhase.HAND_SUMMARY, notYet.phase)
        assertNull(notYet.winnerTeam)

        // Starting from 2, the point reaches 3 and ends the match. MatchWon carries the 3 to 0
        // score, and no further hand can be started.
        val won = teamAWinsTrick(6, 2, hakem = 0, config = target3, scoreA = 2)
        assertEquals(HokmPhase.MATCH_OVER, won.newState.phase)
        assertEquals(TeamId.TEAM_A, won.newState.winnerTeam)
        assertEquals(GameEvent.MatchWon(TeamId.TEAM_A, 3, 0), won.events.last())
        assertEquals(ReduceResult.Invalid(ErrorCode.WRONG_PHASE), won.newState.act(0, GameAction.StartNextHand))
    }

    @Test
    fun belowTenRedealIsAllowedOnlyForTheHakemWithNoCardAboveTenWithinTheLimit() {
        // With Random(3), seat 0's acknowledgement moves the game to CHOOSE_HOKM. Only the hakem's
        // five visible cards are replaced below.
        val g = DeckDealer.createNewGame("g", testConfig(), Random(3))
        val choosing = g.act(0, GameAction.AcknowledgeHakemDraw).ok().newState
        val hakem = choosing.hakemSeatIndex
        fun withHakemHand(hand: String, s: GameState = choosing) =
            s.copy(players = s.players.map { if (it.seatIndex == hakem) it.copy(hand = hand.split(" ").map(::card)) else it })

        // The ten is the highest card here and counts as not above ten, so the hakem may ask for a
        // redeal. The sanitized view for the hakem reports this through canRequestRedeal.
        val low = withHakemHand("10H 9S 2C 5D 3H")
        assertTrue(StateSanitizer.forPlayer(low, "p$hakem").canRequestRedeal)
        val redealt = low.act(hakem, GameAction.RequestRedeal).ok()
        assertEquals(listOf(GameEvent.HandRedalt(hakem, 1)), redealt.events)
        assertEquals(1, redealt.newState.redealsUsedThisHand)
        assertEquals(HokmPhase.CHOOSE_HOKM, redealt.newState.phase)
        assertTrue(redealt.newState.players.all { it.hand.size == 5 && it.pendingSecondDeal.size == 8 })
        assertFalse(redealt.newState.players.map { it.hand } == low.players.map { it.hand })

        // Each case is refused: the jack is above ten, two redeals have already been used, or the
        // rule is off in the config.
        val refusals = listOf(
            withHakemHand("JH 9S 2C 5D 3H") to ErrorCode.REDEAL_NOT_ALLOWED,
            low.copy(redealsUsedThisHand = 2) to ErrorCode.REDEAL_LIMIT_REACHED,
            low.copy(config = low.config.copy(allowBelowTenRedeal = false)) to ErrorCode.REDEAL_NOT_ALLOWED,
        )
        for ((s, error) in refusals) {
            assertEquals(ReduceResult.Invalid(error), s.act(hakem, GameAction.RequestRedeal))
            // The hakem's sanitized view agrees with the reducer and offers no redeal in any
            // refused case.
            assertFalse(StateSanitizer.forPlayer(s, "p$hakem").canRequestRedeal)
        }
        val other = (hakem + 1) % 4
        // Even with a qualifying hakem hand, another seat's request is rejected as NOT_YOUR_TURN.
        assertEquals(ReduceResult.Invalid(ErrorCode.NOT_YOUR_TURN), low.act(other, GameAction.RequestRedeal))
    }
}
