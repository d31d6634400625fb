/*
 * Serializable, immutable record of one seated player, whose defaults describe a connected non-bot
 * with no difficulty, no hand and no pending cards.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayerState(
    val id: String,
    val displayName: String,
    val seatIndex: Int,
    val team: TeamId,
    val isBot: Boolean = false,
    val botDifficulty: BotDifficulty? = null,
    val hand: List<Card> = emptyList(),
    val pendingSecondDeal: List<Card> = emptyList(),
    val connected: Boolean = true
)
