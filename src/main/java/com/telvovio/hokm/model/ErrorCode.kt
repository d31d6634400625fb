/*
 * Serializable enum of error codes grouped by concern: move and phase validation, redeal limits,
 * authorization, table access and passcodes, seats, versioning and internal failures.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class ErrorCode {
    INVALID_ACTION, NOT_YOUR_TURN, WRONG_PHASE, CARD_NOT_IN_HAND,
    MUST_FOLLOW_SUIT, REDEAL_NOT_ALLOWED, REDEAL_LIMIT_REACHED,
    UNAUTHORIZED, INVALID_DISPLAY_NAME,
    TABLE_NOT_FOUND, TABLE_FULL, TABLE_ALREADY_STARTED,
    INVALID_PASSCODE, PASSCODE_RATE_LIMITED, NOT_TABLE_HOST,
    NOT_ENOUGH_PLAYERS, PLAYERS_NOT_READY,
    SEAT_NOT_FOUND, SEAT_OCCUPIED,
    STALE_VERSION, INTERNAL_ERROR
}
