/*
 * Defines the closed, serializable set of game actions: two carry a suit or card, three are
 * singletons without data.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/**
 * Being sealed lets kotlinx.serialization encode each variant polymorphically with a type
 * discriminator.
 */
@Serializable
sealed interface GameAction {
    @Serializable data class DeclareHokm(val suit: Suit) : GameAction
    @Serializable data class PlayCard(val card: Card) : GameAction
    @Serializable data object StartNextHand : GameAction
    @Serializable data object AcknowledgeHakemDraw : GameAction
    @Serializable data object RequestRedeal : GameAction
}
