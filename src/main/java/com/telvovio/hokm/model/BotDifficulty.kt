/*
 * Three serializable bot difficulty levels, in ordinal order EASY, MEDIUM, HARD.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class BotDifficulty {
    EASY,
    MEDIUM,
    HARD
}
