/*
 * Bundles what one client needs to show a Hokm table into a single serializable snapshot; the
 * helpers below are computed from the stored fields rather than stored themselves.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/**
 * The game as seen by a single player: only the viewer's own hand is included,
 * other players appear through their public info.
 */
@Serializable
data class PlayerGameView(
    val gameId: String,
    val viewerPlayerId: String,
    val viewerSeatIndex: Int,
    val viewerTeam: TeamId,
    val viewerHand: List<Card>,
    val legalCards: List<Card>,
    val canRequestRedeal: Boolean,
    val players: List<PublicPlayerInfo>,
    val phase: HokmPhase,
    val handNumber: Int,
    val hakemSeatIndex: Int,
    val hokmSuit: Suit?,
    val activeSeatIndex: Int,
    val activePlayerId: String,
    val trickNumber: Int,
    val currentTrick: List<PlayedCard>,
    val lastCompletedTrick: CompletedTrick?,
    val tricksTeamA: Int,
    val tricksTeamB: Int,
    val matchScoreTeamA: Int,
    val matchScoreTeamB: Int,
    val targetScore: Int,
    val kotScoringEnabled: Boolean,
    val allowBelowTenRedeal: Boolean,
    val redealsUsedThisHand: Int,
    val maxRedealsPerHand: Int,
    val hakemDrawSequence: List<HakemDrawEntry>,
    val lastHandSummary: HandSummary?,
    val readyForNextHandPlayerIds: Set<String>,
    val winnerTeam: TeamId?,
    val handsWonTeamA: Int,
    val handsWonTeamB: Int,
    val kotsTeamA: Int,
    val kotsTeamB: Int,
    val hakemKotsTeamA: Int,
    val hakemKotsTeamB: Int,
    val version: Long
) {
    /**
     * Recomputed from the two ids on every read and has no backing field, so kotlinx.serialization
     * leaves it out of the encoded output.
     */
    val isViewerTurn: Boolean get() = activePlayerId == viewerPlayerId

    /**
     * Scans players for the viewer's id; first throws NoSuchElementException when nothing matches,
     * so this only works if the viewer is listed, and with duplicate ids the earliest entry wins.
     */
    fun viewerInfo(): PublicPlayerInfo = players.first { it.id == viewerPlayerId }
}
