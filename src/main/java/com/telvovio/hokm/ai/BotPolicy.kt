/*
 * Defines the bot contract: pick one action for a player from the game state, drawing randomness
 * from the supplied source.
 */
package com.telvovio.hokm.ai

import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameState
import kotlin.random.Random

interface BotPolicy {
    fun chooseAction(state: GameState, playerId: String, rng: Random = Random.Default): GameAction
}
