/*
 * Holds one seat's player data for kotlinx serialization, including a card count rather than the
 * cards themselves.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/**
 * The difficulty field is nullable, so entries may carry no difficulty.
 */
@Serializable
data class PublicPlayerInfo(
    val id: String,
    val displayName: String,
    val seatIndex: Int,
    val team: TeamId,
    val isBot: Boolean,
    val botDifficulty: BotDifficulty?,
    val cardCount: Int,
    val isHakem: Boolean,
    val connected: Boolean
)
