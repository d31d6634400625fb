/*
 * Plays complete all-bot matches for every bot difficulty with seeds 1 to 3, feeding each chosen
 * action through GameReducer until the match is over. Each card a bot plays is checked against
 * LegalMoves before the reducer sees it, and any action the reducer rejects fails the test with
 * the difficulty, seed, phase and error. A step cap guards against a match that never finishes,
 * and the final check confirms the winner reached the target score.
 */
package com.telvovio.hokm.ai

import com.telvovio.hokm.engine.DeckDealer
import com.telvovio.hokm.engine.GameReducer
import com.telvovio.hokm.engine.LegalMoves
import com.telvovio.hokm.engine.ReduceResult
import com.telvovio.hokm.engine.testConfig
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.HokmPhase
import kotlin.random.Random
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class HeuristicBotTest {

    @Test
    fun botsPlayOnlyLegalMovesThroughWholeMatches() {
        for (difficulty in BotDifficulty.entries) for (seed in 1..3) {
            // One Random per seed is shared by the dealer, the bot and the reducer, so each seed
            // replays the same match.
            val rng = Random(seed)
            var s = DeckDealer.createNewGame("bots", testConfig(humans = emptySet(), bot = difficulty), rng)
            var steps = 0
            while (s.phase != HokmPhase.MATCH_OVER) {
                // The draw acknowledgement and the hand summary are answered by a fixed seat
                // picked by the seed (seats 1 to 3); every other phase is answered by the active
                // player.
                val actor = if (s.phase == HokmPhase.HAKEM_DRAW || s.phase == HokmPhase.HAND_SUMMARY) s.players[seed] else s.activePlayer
                val action = BotFactory.forDifficulty(difficulty).chooseAction(s, actor.id, rng)
                if (action is GameAction.PlayCard) {
                    assertTrue(action.card in LegalMoves.legalCardsToPlay(s, actor.seatIndex))
                }
                when (val result = GameReducer.reduce(s, actor.id, action, rng)) {
                    is ReduceResult.Success -> s = result.newState
                    is ReduceResult.Invalid -> fail("$difficulty seed $seed: $action by ${actor.id} in ${s.phase} rejected: ${result.error}")
                }
                // Fails after 3000 actions instead of letting the loop hang.
                assertTrue("match does not end", ++steps < 3000)
            }
            assertTrue(maxOf(s.matchScoreTeamA, s.matchScoreTeamB) >= s.config.targetScore)
        }
    }
}
