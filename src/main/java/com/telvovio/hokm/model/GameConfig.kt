/*
 * Serializable game settings: a required player list plus rule options, each of which takes the
 * default shown when missing on decode.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class GameConfig(
    val players: List<PlayerSetupSpec>,
    val targetScore: Int = 7,
    val kotScoringEnabled: Boolean = true,
    val allowBelowTenRedeal: Boolean = true,
    val maxRedealsPerHand: Int = 2,
    val requireAllHumansForNextHand: Boolean = false
)
