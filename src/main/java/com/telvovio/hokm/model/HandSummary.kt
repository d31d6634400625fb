/*
 * Serializable record of one hand's result: trick counts, winning team, outcome type, points
 * awarded and the next hakem seat.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class HandSummary(
    val handNumber: Int,
    val hakemSeatIndex: Int,
    val hokmSuit: Suit,
    val tricksTeamA: Int,
    val tricksTeamB: Int,
    val winningTeam: TeamId,
    val outcomeType: HandOutcomeType,
    val pointsAwarded: Int,
    val nextHakemSeatIndex: Int,
)
