/*
 * Serializable record of one seat's occupant and lobby flags.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class SeatInfo(
    val seatIndex: Int,
    val playerId: String,
    val displayName: String,
    val type: SeatType,
    val botDifficulty: BotDifficulty? = null,
    val isReady: Boolean = false,
    val isHost: Boolean = false,
    val isConnected: Boolean = true
) {
    /**
     * Computed on each read, so seat index 2 maps to TEAM_A.
     */
    val team: TeamId
        get() = SeatPosition.teamForSeat(seatIndex)
}
