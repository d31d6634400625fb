/*
 * Four seats in index order, with partners sharing a team.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class SeatPosition(val index: Int, val team: TeamId) {
    SOUTH(0, TeamId.TEAM_A),
    EAST(1, TeamId.TEAM_B),
    NORTH(2, TeamId.TEAM_A),
    WEST(3, TeamId.TEAM_B);

    /**
     * Steps index by one, wrapping WEST (3) to SOUTH (0).
     */
    fun nextCounterClockwise(): SeatPosition = entries[(index + 1) % entries.size]

    fun partner(): SeatPosition = entries[(index + 2) % entries.size]

    companion object {
        /**
         * floorMod accepts any integer, so -1 maps to WEST.
         */
        fun fromIndex(index: Int): SeatPosition = entries[Math.floorMod(index, entries.size)]

        fun teamForSeat(seatIndex: Int): TeamId = fromIndex(seatIndex).team
    }
}
