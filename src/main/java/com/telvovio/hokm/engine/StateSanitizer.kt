/*
 * Turns the full game state into what one player may see, hiding every other player's cards while
 * copying the shared table, score and config fields. Only the viewer's own hand is shown, and hand
 * sizes are masked during the hakem draw and, while the hokm is chosen, for everyone but the
 * hakem. Legal cards and redeal eligibility come from LegalMoves for the viewer's seat.
 */
package com.telvovio.hokm.engine

import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.model.PublicPlayerInfo

object StateSanitizer {

    fun forPlayer(state: GameState, viewerPlayerId: String): PlayerGameView {
        // A viewer id that is not in the game throws instead of returning a partial view.
        val viewer = state.playerById(viewerPlayerId)
            ?: throw IllegalStateException("Viewer $viewerPlayerId not found in game ${state.gameId}")
        // While the hokm is being chosen, only the hakem's cards are visible.
        val isTrumpSelectionPrivate = state.phase == HokmPhase.CHOOSE_HOKM
        return PlayerGameView(
            gameId = state.gameId,
            viewerPlayerId = viewerPlayerId,
            viewerSeatIndex = viewer.seatIndex,
            viewerTeam = viewer.team,
            viewerHand = when {
                // During the hakem draw nobody is shown cards, not even the viewer.
                state.phase == HokmPhase.HAKEM_DRAW -> emptyList()
                // Outside the draw and the hokm choice, the viewer sees their own hand, sorted
                // around the current hokm suit.
                !isTrumpSelectionPrivate -> LegalMoves.sortHand(viewer.hand, state.hokmSuit)
                // The hakem's hand uses the default spades, hearts, clubs, diamonds order while
                // the hokm is still being picked.
                viewer.seatIndex == state.hakemSeatIndex -> LegalMoves.sortHand(viewer.hand, null)
                else -> emptyList()
            },
            legalCards = LegalMoves.legalCardsToPlay(state, viewer.seatIndex),
            canRequestRedeal = LegalMoves.canRequestRedeal(state, viewer.seatIndex),
            players = state.players.sortedBy { it.seatIndex }.map { p ->
                PublicPlayerInfo(
                    id = p.id,
                    displayName = p.displayName,
                    seatIndex = p.seatIndex,
                    team = p.team,
                    isBot = p.isBot,
                    botDifficulty = p.botDifficulty,
                    cardCount = when {
                        state.phase == HokmPhase.HAKEM_DRAW -> 0
                        // Non-hakem seats report zero cards while the hokm is chosen, matching
                        // their hidden hands.
                        isTrumpSelectionPrivate && p.seatIndex != state.hakemSeatIndex -> 0
                        else -> p.hand.size
                    },
                    isHakem = p.seatIndex == state.hakemSeatIndex,
                    connected = p.connected,
                )
            },
            phase = state.phase,
            handNumber = state.handNumber,
            hakemSeatIndex = state.hakemSeatIndex,
            hokmSuit = state.hokmSuit,
            activeSeatIndex = state.activeSeatIndex,
            activePlayerId = state.activePlayer.id,
            trickNumber = state.trickNumber,
            currentTrick = state.currentTrick,
            lastCompletedTrick = state.lastCompletedTrick,
            tricksTeamA = state.tricksTeamA,
            tricksTeamB = state.tricksTeamB,
            matchScoreTeamA = state.matchScoreTeamA,
            matchScoreTeamB = state.matchScoreTeamB,
            targetScore = state.config.targetScore,
            kotScoringEnabled = state.config.kotScoringEnabled,
            allowBelowTenRedeal = state.config.allowBelowTenRedeal,
            redealsUsedThisHand = state.redealsUsedThisHand,
            maxRedealsPerHand = state.config.maxRedealsPerHand,
            hakemDrawSequence = state.hakemDrawSequence,
            lastHandSummary = state.lastHandSummary,
            readyForNextHandPlayerIds = state.readyForNextHandPlayerIds,
            winnerTeam = state.winnerTeam,
            handsWonTeamA = state.handsWonTeamA,
            handsWonTeamB = state.handsWonTeamB,
            kotsTeamA = state.kotsTeamA,
            kotsTeamB = state.kotsTeamB,
            hakemKotsTeamA = state.hakemKotsTeamA,
            hakemKotsTeamB = state.hakemKotsTeamB,
            version = state.version,
        )
    }
}
