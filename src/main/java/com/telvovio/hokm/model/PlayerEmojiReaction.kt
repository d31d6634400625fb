/*
 * Serializable record of an EmojiReaction, tagged with its own id, a playerId and a sentAtEpochMs
 * Long.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayerEmojiReaction(
    val id: String,
    val playerId: String,
    val emoji: EmojiReaction,
    val sentAtEpochMs: Long,
)
