/*
 * Serializable table rules; any field missing from decoded input takes the default shown here.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class TableConfig(
    val targetScore: Int = 7,
    val kotScoringEnabled: Boolean = true,
    val allowBelowTenRedeal: Boolean = true,
    val turnTimerSeconds: Int = 45,
    val botTakeoverOnDisconnect: Boolean = true
) {
    /**
     * Getter with no backing field, so it is never serialized.
     */
    val maxPlayers: Int
        get() = 4
}
