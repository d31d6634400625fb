/*
 * Serializable table states, written as their constant names when encoded.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class TableStatus {
    WAITING,
    IN_GAME,
    FINISHED
}
