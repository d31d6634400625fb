/*
 * Serializable record that pairs a player's id and display name with a token string.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class GuestAuthResponse(
    val playerId: String,
    val displayName: String,
    val token: String
)
