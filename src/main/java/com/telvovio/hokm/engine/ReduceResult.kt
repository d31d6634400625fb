/*
 * Holds the outcome of applying a game action: either the next state with the events it produced,
 * or an error code.
 */
package com.telvovio.hokm.engine

import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.GameState

sealed interface ReduceResult {
    data class Success(
        val newState: GameState,
        val events: List<GameEvent>,
    ) : ReduceResult

    data class Invalid(
        val error: ErrorCode,
    ) : ReduceResult
}
