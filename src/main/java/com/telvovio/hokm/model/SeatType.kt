/*
 * Tells whether a person or a bot fills a seat.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class SeatType {
    HUMAN,
    BOT
}
