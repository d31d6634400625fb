/*
 * Returns a HeuristicBot set to the given difficulty for every difficulty level.
 */
package com.telvovio.hokm.ai

import com.telvovio.hokm.model.BotDifficulty

object BotFactory {
    fun forDifficulty(difficulty: BotDifficulty): BotPolicy {
        return HeuristicBot(difficulty)
    }
}
