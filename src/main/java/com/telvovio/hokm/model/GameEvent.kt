/*
 * Defines every game event as an immutable, serializable data class under one sealed interface, so
 * a `when` over GameEvent can cover all seven cases without an else branch.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
sealed interface GameEvent {
    @Serializable
    data class HakemDetermined(val hakemSeatIndex: Int, val hakemPlayerId: String) : GameEvent

    @Serializable
    data class HokmDeclared(val hakemSeatIndex: Int, val suit: Suit) : GameEvent

    @Serializable
    data class CardPlayed(
        val seatIndex: Int,
        val playerId: String,
        val card: Card,
    ) : GameEvent

    @Serializable
    data class TrickWon(val trick: CompletedTrick) : GameEvent

    @Serializable
    data class HandCompleted(val summary: HandSummary) : GameEvent

    @Serializable
    data class MatchWon(
        val winningTeam: TeamId,
        val scoreTeamA: Int,
        val scoreTeamB: Int,
    ) : GameEvent

    @Serializable
    data class HandRedalt(
        val hakemSeatIndex: Int,
        val redealNumber: Int,
    ) : GameEvent
}
