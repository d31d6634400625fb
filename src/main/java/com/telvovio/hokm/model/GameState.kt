/*
 * Holds one serializable snapshot of a Hokm game in read-only properties: seats, hand and trick
 * progress, team tallies and a version counter. The accessors below turn seat indexes and ids into
 * entries of the players list.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/**
 * Every property type must itself be serializable for the generated serializer to build.
 */
@Serializable
data class GameState(
    val gameId: String,
    val config: GameConfig,
    val players: List<PlayerState>,
    val phase: HokmPhase,
    val handNumber: Int = 1,
    val hakemSeatIndex: Int,
    val hokmSuit: Suit? = null,
    val activeSeatIndex: Int,
    val trickNumber: Int = 1,
    val currentTrick: List<PlayedCard> = emptyList(),
    val lastCompletedTrick: CompletedTrick? = null,
    val playedCardsThisHand: List<PlayedCard> = emptyList(),
    val tricksTeamA: Int = 0,
    val tricksTeamB: Int = 0,
    val matchScoreTeamA: Int = 0,
    val matchScoreTeamB: Int = 0,
    val redealsUsedThisHand: Int = 0,
    val hakemDrawSequence: List<HakemDrawEntry> = emptyList(),
    val lastHandSummary: HandSummary? = null,
    val readyForNextHandPlayerIds: Set<String> = emptySet(),
    val winnerTeam: TeamId? = null,
    val handsWonTeamA: Int = 0,
    val handsWonTeamB: Int = 0,
    val kotsTeamA: Int = 0,
    val kotsTeamB: Int = 0,
    val hakemKotsTeamA: Int = 0,
    val hakemKotsTeamB: Int = 0,
    val version: Long = 0,
) {
    /**
     * Indexes players directly without wrapping, so an activeSeatIndex outside the list throws,
     * unlike playerBySeat, where seat -1 maps to 3.
     */
    val activePlayer: PlayerState
        get() = players[activeSeatIndex]

    /**
     * Same direct lookup as activePlayer, keyed by hakemSeatIndex.
     */
    val hakemPlayer: PlayerState
        get() = players[hakemSeatIndex]

    /**
     * Linear scan that returns the first matching id, or null when none matches.
     */
    fun playerById(id: String): PlayerState? = players.firstOrNull { it.id == id }

    // Seat index wraps around the four-seat table, negative values included.
    fun playerBySeat(seatIndex: Int): PlayerState = players[Math.floorMod(seatIndex, 4)]
}
