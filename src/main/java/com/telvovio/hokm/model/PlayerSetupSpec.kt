/*
 * Serializable setup for one seated player; isLocalHuman defaults to the opposite of isBot, and
 * team follows seatIndex.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayerSetupSpec(
    val id: String,
    val displayName: String,
    val seatIndex: Int,
    val isBot: Boolean = false,
    val botDifficulty: BotDifficulty? = null,
    val isLocalHuman: Boolean = !isBot,
) {
    /**
     * Has no backing field, so team is recomputed on each read and never serialized.
     */
    val team: TeamId get() = SeatPosition.teamForSeat(seatIndex)
}
