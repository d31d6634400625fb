/*
 * Serializable set of game phases, declared from HAKEM_DRAW through MATCH_OVER.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class HokmPhase {
    HAKEM_DRAW,
    CHOOSE_HOKM,
    TRICK_PLAY,
    HAND_SUMMARY,
    MATCH_OVER,
}
