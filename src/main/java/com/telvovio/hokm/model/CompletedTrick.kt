package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/** Record of one completed trick. */
@Serializable
data class CompletedTrick(
    val trickNumber: Int,
    val cards: List<PlayedCard>,
    val leadSuit: Suit,
    val winnerSeatIndex: Int,
    val winnerTeam: TeamId
)
