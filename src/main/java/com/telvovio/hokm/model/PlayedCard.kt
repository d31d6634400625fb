/*
 * Serializable pairing of a seatIndex with the Card recorded for that seat.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayedCard(
    val seatIndex: Int,
    val card: Card,
)
