/*
 * Two teams; opposite() swaps them, so applying it twice returns the original.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class TeamId {
    TEAM_A,
    TEAM_B;

    fun opposite(): TeamId = when (this) {
        TEAM_A -> TEAM_B
        TEAM_B -> TEAM_A
    }
}
