package com.telvovio.hokm.game

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayedCard
import com.telvovio.hokm.model.PlayerSetupSpec
import com.telvovio.hokm.model.PlayerState
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.model.TeamId
import com.telvovio.hokm.persistence.GameSaveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules LocalGameSession decides: bots wait for the human on the draw and summary screens; the save follows each step and goes at match end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalGameSessionTest {
    private val repo = GameSaveRepository(ApplicationProvider.getApplicationContext())

    /** Human at seat 0, bots at 1..3; seat 1 is hakem and active unless told otherwise. */
    private fun table(phase: HokmPhase, targetScore: Int = 7, hands: List<List<Card>> = List(4) { emptyList() }) = GameState(
        gameId = "t",
        config = GameConfig(
            players = (0..3).map { PlayerSetupSpec("p$it", "P$it", it, isBot = it != 0, botDifficulty = if (it != 0) BotDifficulty.EASY else null) },
            targetScore = targetScore,
        ),
        players = (0..3).map {
            PlayerState(
                "p$it", "P$it", it, if (it % 2 == 0) TeamId.TEAM_A else TeamId.TEAM_B,
                isBot = it != 0, botDifficulty = if (it != 0) BotDifficulty.EASY else null, hand = hands[it],
            )
        },
        phase = phase,
        hakemSeatIndex = 1,
        activeSeatIndex = 1,
    )

    @Test
    fun botsWaitForTheHumanOnDrawAndSummaryScreens() = runBlocking {
        for ((phase, humanAction) in listOf(
            HokmPhase.HAKEM_DRAW to GameAction.AcknowledgeHakemDraw,
            HokmPhase.HAND_SUMMARY to GameAction.StartNextHand,
        )) {
            val session = LocalGameSession(table(phase), repo, botDelayMs = 20L)
            // The active bot would act within 20 ms if it did not wait.
            delay(400)
            assertEquals(phase, session.playerView.value?.phase)
            // The human moves the table on, and the new step is saved.
            val submit = launch(Dispatchers.Default) { session.submit(humanAction) }
            withTimeout(3_000) { session.playerView.first { it?.phase == HokmPhase.CHOOSE_HOKM } }
            withTimeout(3_000) { while (repo.loadGame()?.phase != HokmPhase.CHOOSE_HOKM) delay(20) }
            submit.cancel()
            session.close()
        }
    }

    @Test
    fun matchEndClearsTheSave() = runBlocking {
        repo.clearSavedGame()
        // Trick 7 of a hand team A leads 6-0; the human trumps the three hearts and wins the match.
        val lastTrick = table(HokmPhase.TRICK_PLAY, targetScore = 1, hands = listOf(listOf(Card(Suit.SPADES, Rank.ACE))) + List(3) { emptyList() })
            .copy(
                hakemSeatIndex = 0, activeSeatIndex = 0, hokmSuit = Suit.SPADES, trickNumber = 7, tricksTeamA = 6,
                currentTrick = listOf(Rank.TWO, Rank.THREE, Rank.FOUR).mapIndexed { i, r -> PlayedCard(i + 1, Card(Suit.HEARTS, r)) },
            )
        val session = LocalGameSession(lastTrick, repo, botDelayMs = 0L)
        withTimeout(3_000) { while (repo.loadGame() == null) delay(20) }

        session.submit(GameAction.PlayCard(Card(Suit.SPADES, Rank.ACE)))

        assertEquals(HokmPhase.MATCH_OVER, session.playerView.value?.phase)
        assertNull(repo.loadGame())
        assertFalse(repo.observeHasSavedGame().first())
        session.close()
    }
}
