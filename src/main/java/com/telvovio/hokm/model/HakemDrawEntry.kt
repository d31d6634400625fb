/*
 * Serializable pair of a seat index and the card tied to that seat.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class HakemDrawEntry(
    val seatIndex: Int,
    val card: Card
)
