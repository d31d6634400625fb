/*
 * Immutable app preferences and guest identity, each field with a default value.
 */
package com.telvovio.hokm.persistence

/**
 * Guest token and guest player id are nullable and default to null.
 */
data class AppSettings(
    val displayName: String = "Player",
    val serverUrl: String = "http://10.0.2.2:8080",
    val soundEnabled: Boolean = true,
    val musicEnabled: Boolean = true,
    val hapticsEnabled: Boolean = true,
    val fastBots: Boolean = false,
    val guestToken: String? = null,
    val guestPlayerId: String? = null,
    val hasCompletedTutorial: Boolean = false,
)
