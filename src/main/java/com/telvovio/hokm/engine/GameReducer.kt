/*
 * Applies one player action to an immutable Hokm game state and returns either an Invalid error
 * code or a Success carrying the next state and the events it produced. The reduce method resolves
 * the actor, then hands off by action type to one handler. Each handler checks phase and seat
 * before building a copy of the state. The phases run HAKEM_DRAW, CHOOSE_HOKM, TRICK_PLAY, then
 * HAND_SUMMARY back to CHOOSE_HOKM, or to MATCH_OVER. Every Success path bumps version by one, and
 * dealing, hand sorting and trick winners are left to DeckDealer and LegalMoves.
 */
package com.telvovio.hokm.engine

import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.CompletedTrick
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HandOutcomeType
import com.telvovio.hokm.model.HandSummary
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayedCard
import com.telvovio.hokm.model.PlayerState
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.SeatPosition
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.model.TeamId
import kotlin.random.Random

object GameReducer {

    /**
     * The rng is used only when cards are dealt, by a redeal or a new hand, so a seeded Random
     * makes those deals reproducible.
     */
    fun reduce(state: GameState, actorPlayerId: String, action: GameAction, rng: Random = Random): ReduceResult {
        // MATCH_OVER is terminal: every action is refused here before the actor is even looked up.
        if (state.phase == HokmPhase.MATCH_OVER) {
            return ReduceResult.Invalid(ErrorCode.WRONG_PHASE)
        }
        // An id that matches no player is reported as NOT_YOUR_TURN, not as a separate error.
        val actor = state.playerById(actorPlayerId)
            ?: return ReduceResult.Invalid(ErrorCode.NOT_YOUR_TURN)

        return when (action) {
            GameAction.RequestRedeal -> handleRequestRedeal(state, actor, rng)
            is GameAction.DeclareHokm -> handleDeclareHokm(state, actor, action.suit)
            is GameAction.PlayCard -> handlePlayCard(state, actor, action.card)
            // The already-resolved actor is not passed on, but unknown ids have been rejected
            // above, so only known ids reach the ready set.
            GameAction.StartNextHand -> handleStartNextHand(state, actorPlayerId, rng)
            // The sender is not checked, so any known player can end the draw phase.
            GameAction.AcknowledgeHakemDraw -> handleAcknowledgeHakemDraw(state)
        }
    }

    private fun handleAcknowledgeHakemDraw(state: GameState): ReduceResult {
        if (state.phase != HokmPhase.HAKEM_DRAW) return ReduceResult.Invalid(ErrorCode.WRONG_PHASE)
        // The hakem becomes the active seat so that the following DeclareHokm or RequestRedeal
        // comes from the right seat.
        val next = state.copy(
            phase = HokmPhase.CHOOSE_HOKM,
            activeSeatIndex = state.hakemSeatIndex,
            version = state.version + 1
        )
        return ReduceResult.Success(next, listOf(GameEvent.HakemDetermined(state.hakemSeatIndex, state.hakemPlayer.id)))
    }

    private fun handleRequestRedeal(state: GameState, actor: PlayerState, rng: Random): ReduceResult {
        if (state.phase != HokmPhase.CHOOSE_HOKM) return ReduceResult.Invalid(ErrorCode.WRONG_PHASE)
        if (actor.seatIndex != state.hakemSeatIndex) return ReduceResult.Invalid(ErrorCode.NOT_YOUR_TURN)
        if (!state.config.allowBelowTenRedeal) return ReduceResult.Invalid(ErrorCode.REDEAL_NOT_ALLOWED)
        // With maxRedealsPerHand of 1, the first request sees 0 used and passes, and a second sees
        // 1 and is refused; the count is reset only when the next hand starts.
        if (state.redealsUsedThisHand >= state.config.maxRedealsPerHand) {
            return ReduceResult.Invalid(ErrorCode.REDEAL_LIMIT_REACHED)
        }
        // A redeal is allowed only when no card in the hakem's hand is above ten in power; one
        // higher card blocks it. An empty hand passes, since all is true on an empty list.
        if (!actor.hand.all { it.rank.power <= Rank.TEN.power }) {
            return ReduceResult.Invalid(ErrorCode.REDEAL_NOT_ALLOWED)
        }
        // All players are dealt again, not just the hakem. The phase stays CHOOSE_HOKM, so the
        // same hakem chooses again.
        val newPlayers = DeckDealer.dealFreshHand(state.players, rng)
        val newRedealCount = state.redealsUsedThisHand + 1
        val next = state.copy(
            players = newPlayers,
            redealsUsedThisHand = newRedealCount,
            version = state.version + 1
        )
        return ReduceResult.Success(next, listOf(GameEvent.HandRedalt(state.hakemSeatIndex, newRedealCount)))
    }

    private fun handleDeclareHokm(state: GameState, actor: PlayerState, suit: Suit): ReduceResult {
        if (state.phase != HokmPhase.CHOOSE_HOKM) return ReduceResult.Invalid(ErrorCode.WRONG_PHASE)
        if (actor.seatIndex != state.hakemSeatIndex) return ReduceResult.Invalid(ErrorCode.NOT_YOUR_TURN)

        // Cards held back in pendingSecondDeal join each hand only now, and are sorted with the
        // chosen trump. Before hokm is declared, players hold only their first deal.
        val fullPlayers = state.players.map { player ->
            val cards = (player.hand + player.pendingSecondDeal)
            player.copy(
                hand = LegalMoves.sortHand(cards, suit),
                pendingSecondDeal = emptyList()
            )
        }
        // The hakem leads the first trick. Trick counters for the teams are not cleared here;
        // handleStartNextHand resets them.
        val next = state.copy(
            players = fullPlayers,
            phase = HokmPhase.TRICK_PLAY,
            hokmSuit = suit,
            activeSeatIndex = state.hakemSeatIndex,
            trickNumber = 1,
            currentTrick = emptyList(),
            lastCompletedTrick = null,
            playedCardsThisHand = emptyList(),
            version = state.version + 1
        )
        return ReduceResult.Success(next, listOf(GameEvent.HokmDeclared(state.hakemSeatIndex, suit)))
    }

    private fun handlePlayCard(state: GameState, actor: PlayerState, card: Card): ReduceResult {
        if (state.phase != HokmPhase.TRICK_PLAY) return ReduceResult.Invalid(ErrorCode.WRONG_PHASE)
        if (actor.seatIndex != state.activeSeatIndex) return ReduceResult.Invalid(ErrorCode.NOT_YOUR_TURN)
        if (!actor.hand.contains(card)) return ReduceResult.Invalid(ErrorCode.CARD_NOT_IN_HAND)

        // The lead card is unrestricted. A later card off the lead suit is refused only while the
        // hand still holds a lead-suit card, so a player out of that suit may trump or discard.
        if (state.currentTrick.isNotEmpty()) {
            val leadSuit = state.currentTrick.first().card.suit
            if (card.suit != leadSuit && actor.hand.any { it.suit == leadSuit }) {
                return ReduceResult.Invalid(ErrorCode.MUST_FOLLOW_SUIT)
            }
        }

        // A null hokm during TRICK_PLAY is treated as a phase error. This is checked after the
        // move has been validated.
        val hokm = state.hokmSuit ?: return ReduceResult.Invalid(ErrorCode.WRONG_PHASE)
        val newPlayers = state.players.map { p ->
            if (p.seatIndex == actor.seatIndex) p.copy(hand = p.hand - card) else p
        }
        // The same play goes into both lists: currentTrick is emptied after each trick, while
        // playedCardsThisHand keeps every card of the hand.
        val newTrick = state.currentTrick + PlayedCard(actor.seatIndex, card)
        val newPlayed = state.playedCardsThisHand + PlayedCard(actor.seatIndex, card)
        val events = mutableListOf<GameEvent>(GameEvent.CardPlayed(actor.seatIndex, actor.id, card))

        // Play passes to the next seat modulo 4, so seat 3 is followed by seat 0.
        if (newTrick.size < 4) {
            val next = state.copy(
                players = newPlayers,
                currentTrick = newTrick,
                playedCardsThisHand = newPlayed,
                activeSeatIndex = (actor.seatIndex + 1) % 4,
                version = state.version + 1
            )
            return ReduceResult.Success(next, events)
        }

        val leadSuit = newTrick.first().card.suit
        // The winner of the four cards is decided by LegalMoves using the trump suit. The winner's
        // team comes from the seat.
        val winnerSeat = LegalMoves.determineTrickWinner(newTrick, hokm).seatIndex
        val winnerTeam = SeatPosition.teamForSeat(winnerSeat)
        val completedTrick = CompletedTrick(state.trickNumber, newTrick, leadSuit, winnerSeat, winnerTeam)
        events.add(GameEvent.TrickWon(completedTrick))

        // Exactly one of the two counts grows, by one trick.
        val tricksA = state.tricksTeamA + if (winnerTeam == TeamId.TEAM_A) 1 else 0
        val tricksB = state.tricksTeamB + if (winnerTeam == TeamId.TEAM_B) 1 else 0

        // The hand ends as soon as either team reaches 7 tricks. Any tricks left are not played,
        // and cards still held stay in the hands.
        if (tricksA >= 7 || tricksB >= 7) {
            val winner = if (tricksA >= 7) TeamId.TEAM_A else TeamId.TEAM_B
            val hakemTeam = SeatPosition.teamForSeat(state.hakemSeatIndex)
            val loserTricks = if (winner == TeamId.TEAM_A) tricksB else tricksA
            // Suppose kot scoring is on. If the hakem's team wins 7 to 0, that is KOT for 2
            // points; if the other team wins 7 to 0, it is HAKEM_KOT for 3. Any other result, or
            // any 7 to 0 with kot scoring off, scores 1.
            val (outcomeType, points) = when {
                loserTricks == 0 && state.config.kotScoringEnabled -> {
                    if (winner == hakemTeam) HandOutcomeType.KOT to 2
                    else HandOutcomeType.HAKEM_KOT to 3
                }
                else -> HandOutcomeType.NORMAL to 1
            }
            // The hakem keeps the seat if his team won; otherwise it passes on, for example from
            // seat 3 to seat 0.
            val nextHakem = if (winner == hakemTeam) state.hakemSeatIndex else (state.hakemSeatIndex + 1) % 4
            val newScoreA = state.matchScoreTeamA + if (winner == TeamId.TEAM_A) points else 0
            val newScoreB = state.matchScoreTeamB + if (winner == TeamId.TEAM_B) points else 0
            val summary = HandSummary(
                state.handNumber, state.hakemSeatIndex, hokm, tricksA, tricksB, winner,
                outcomeType, points, nextHakem
            )
            events.add(GameEvent.HandCompleted(summary))
            // Only the hand winner's score changed, so if either score meets the target, that
            // winner is the match winner.
            val matchWon = newScoreA >= state.config.targetScore || newScoreB >= state.config.targetScore
            val newPhase = if (matchWon) HokmPhase.MATCH_OVER else HokmPhase.HAND_SUMMARY
            if (matchWon) events.add(GameEvent.MatchWon(winner, newScoreA, newScoreB))

            // On this path trickNumber and activeSeatIndex keep their old values until the next
            // hand resets them. The ready set is emptied so that acknowledgements start fresh.
            val next = state.copy(
                players = newPlayers,
                currentTrick = emptyList(),
                lastCompletedTrick = completedTrick,
                playedCardsThisHand = newPlayed,
                tricksTeamA = tricksA,
                tricksTeamB = tricksB,
                matchScoreTeamA = newScoreA,
                matchScoreTeamB = newScoreB,
                phase = newPhase,
                lastHandSummary = summary,
                readyForNextHandPlayerIds = emptySet(),
                winnerTeam = if (matchWon) winner else null,
                handsWonTeamA = state.handsWonTeamA + if (winner == TeamId.TEAM_A) 1 else 0,
                handsWonTeamB = state.handsWonTeamB + if (winner == TeamId.TEAM_B) 1 else 0,
                kotsTeamA = state.kotsTeamA + if (winner == TeamId.TEAM_A && outcomeType == HandOutcomeType.KOT) 1 else 0,
                kotsTeamB = state.kotsTeamB + if (winner == TeamId.TEAM_B && outcomeType == HandOutcomeType.KOT) 1 else 0,
                hakemKotsTeamA = state.hakemKotsTeamA + if (winner == TeamId.TEAM_A && outcomeType == HandOutcomeType.HAKEM_KOT) 1 else 0,
                hakemKotsTeamB = state.hakemKotsTeamB + if (winner == TeamId.TEAM_B && outcomeType == HandOutcomeType.HAKEM_KOT) 1 else 0,
                version = state.version + 1
            )
            return ReduceResult.Success(next, events)
        }

        // The trick is done but the hand is not: the trick winner leads the next trick.
        val next = state.copy(
            players = newPlayers,
            currentTrick = emptyList(),
            lastCompletedTrick = completedTrick,
            playedCardsThisHand = newPlayed,
            tricksTeamA = tricksA,
            tricksTeamB = tricksB,
            trickNumber = state.trickNumber + 1,
            activeSeatIndex = winnerSeat,
            version = state.version + 1
        )
        return ReduceResult.Success(next, events)
    }

    private fun handleStartNextHand(state: GameState, actorPlayerId: String, rng: Random): ReduceResult {
        if (state.phase != HokmPhase.HAND_SUMMARY) return ReduceResult.Invalid(ErrorCode.WRONG_PHASE)
        // A repeat request from the same player adds nothing new to the set.
        val newReady = (state.readyForNextHandPlayerIds + actorPlayerId)
        // Only connected humans are counted, so bots and disconnected players never hold up the
        // next hand.
        val humans = state.players.filter { !it.isBot && it.connected }
        // The hand starts at once if the config does not require every human, or if no connected
        // human is left.
        val shouldAdvance = if (!state.config.requireAllHumansForNextHand || humans.isEmpty()) {
            true
        } else {
            humans.all { it.id in newReady }
        }
        // While still waiting, the only changes are the ready set and version, and no events are
        // sent.
        if (!shouldAdvance) {
            return ReduceResult.Success(
                state.copy(readyForNextHandPlayerIds = newReady, version = state.version + 1),
                emptyList()
            )
        }
        // If there is no summary, the current hakem is kept.
        val nextHakem = state.lastHandSummary?.nextHakemSeatIndex ?: state.hakemSeatIndex
        val newPlayers = DeckDealer.dealFreshHand(state.players, rng)
        // Match scores, hand wins and kot tallies carry over. Tricks, trump and redeal count start
        // again for the new hand.
        val next = state.copy(
            players = newPlayers,
            phase = HokmPhase.CHOOSE_HOKM,
            handNumber = state.handNumber + 1,
            hakemSeatIndex = nextHakem,
            hokmSuit = null,
            activeSeatIndex = nextHakem,
            trickNumber = 1,
            currentTrick = emptyList(),
            lastCompletedTrick = null,
            playedCardsThisHand = emptyList(),
            tricksTeamA = 0,
            tricksTeamB = 0,
            redealsUsedThisHand = 0,
            readyForNextHandPlayerIds = emptySet(),
            version = state.version + 1
        )
        return ReduceResult.Success(next, emptyList())
    }
}
