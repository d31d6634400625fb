/*
 * Runs a local tutorial game with one human seat, p_0, and three bots. Human actions from submit
 * and bot turns both go through GameReducer.reduce under one mutex. Each success replaces state,
 * republishes the human's sanitized view and emits the reducer's events. After each human
 * submission, a coroutine plays bot turns for as long as the phase is TRICK_PLAY and a bot is
 * active, with pauses so the table can be read. A separate guide flow moves from WELCOME to
 * COMPLETE, driven by advanceWelcome and by the human's successful actions, starting from a fixed
 * deal built in the companion object.
 */
package com.telvovio.hokm.tutorial

import com.telvovio.hokm.ai.BotFactory
import com.telvovio.hokm.engine.GameReducer
import com.telvovio.hokm.engine.ReduceResult
import com.telvovio.hokm.engine.StateSanitizer
import com.telvovio.hokm.game.ConnectionStatus
import com.telvovio.hokm.game.GameSession
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.model.PlayerSetupSpec
import com.telvovio.hokm.model.PlayerState
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.StandardDeck
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.model.TeamId

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Guided local tutorial session driven by the real [GameReducer].
 * Only the human acts when it is their turn.
 * Bots use the Medium difficulty.
 */
class TutorialGameSession(
    playerName: String,
    private val botDelayMs: Long = 550L,
) : GameSession {

    /**
     * SupervisorJob keeps a failed bot-loop coroutine from cancelling the scope, so later launches
     * still run until close cancels everything.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Guards every read and write of state and keeps reducer calls in order between submit and the
     * bot loop; it is never held across a delay.
     */
    private val mutex = Mutex()
    /**
     * The fixed seed makes reducer and bot randomness repeat from run to run when the same actions
     * are made.
     */
    private val rng = Random(42)

    /**
     * A blank or whitespace-only name, such as "  ", becomes "Player". The ids built by
     * createTutorialState must include humanId ("p_0").
     */
    private var state: GameState = createTutorialState(playerName.trim().ifEmpty { "Player" })

    private val humanId = "p_0"

    /**
     * Starts from the initial state; every successful reduce replaces it with a fresh view
     * filtered for humanId.
     */
    private val _playerView = MutableStateFlow(StateSanitizer.forPlayer(state, humanId))
    override val playerView: StateFlow<PlayerGameView?> = _playerView.asStateFlow()

    /**
     * tryEmit does not suspend and returns false, dropping the item, once a slow collector has
     * filled the 32 extra slots.
     */
    private val _events = MutableSharedFlow<GameEvent>(extraBufferCapacity = 32)
    override val events: SharedFlow<GameEvent> = _events.asSharedFlow()

    private val _errors = MutableSharedFlow<ErrorCode>(extraBufferCapacity = 16)
    override val errors: SharedFlow<ErrorCode> = _errors.asSharedFlow()

    private val _emojiReactions = MutableSharedFlow<PlayerEmojiReaction>(extraBufferCapacity = 16)
    override val emojiReactions: SharedFlow<PlayerEmojiReaction> = _emojiReactions.asSharedFlow()

    /**
     * These three flows keep their first values for the whole session.
     */
    override val connectionStatus: StateFlow<ConnectionStatus> =
        MutableStateFlow(ConnectionStatus.OFFLINE_LOCAL).asStateFlow()
    override val turnSecondsRemaining: StateFlow<Int?> = MutableStateFlow(null).asStateFlow()
    override val pendingPassAndPlayPlayerId: StateFlow<String?> = MutableStateFlow(null).asStateFlow()

    // UI-exposed tutorial guidance state
    private val _tutorialState = MutableStateFlow(
        TutorialGuideState(
            currentStep = TutorialStep.WELCOME,
            showRulesheet = true,
        )
    )
    val tutorialState: StateFlow<TutorialGuideState> = _tutorialState.asStateFlow()

    /**
     * This only moves forward from WELCOME, so calls at any later step are ignored.
     */
    fun advanceWelcome() {
        if (_tutorialState.value.currentStep == TutorialStep.WELCOME) {
            _tutorialState.value = TutorialGuideState(currentStep = TutorialStep.CHOOSE_HOKM, showRulesheet = false)
        }
    }

    override fun acknowledgePassAndPlayCurtain() {
        // Not used in local tutorial
    }

    /**
     * The pause length is decided inside the lock, but the delay runs after the lock is released,
     * so the bot loop is not held up. Bots are started even after an invalid action; the loop
     * exits at once if a bot is not on turn.
     */
    override suspend fun submit(action: GameAction) {
        var postPauseMs = 0L
        mutex.withLock {
            val result = GameReducer.reduce(state, humanId, action, rng)
            when (result) {
                is ReduceResult.Invalid -> {
                    _errors.tryEmit(result.error)
                }
                is ReduceResult.Success -> {
                    state = result.newState
                    _playerView.value = StateSanitizer.forPlayer(state, humanId)
                    result.events.forEach { _events.tryEmit(it) }

                    // Track tutorial progression from actions
                    updateTutorialStepAfterHumanAction(action, result.newState)

                    // Pause after a won trick so the result can be seen before the bots act.
                    val trickWonEvent = result.events.any { it is GameEvent.TrickWon }
                    // 950 ms only after a won trick, and only when bot delays are on; a botDelayMs
                    // of 0 turns off both pauses.
                    if (trickWonEvent && botDelayMs > 0) postPauseMs = 950L
                }
            }
        }

        if (postPauseMs > 0) delay(postPauseMs)
        runBotsIfNeeded()
    }

    /**
     * Branches are tried in order and the first match wins. Each step moves only from the step
     * before it, so one action advances at most one step. For example, DeclareHokm during
     * CHOOSE_HOKM leads to FOLLOW_SUIT. Bot moves never call this, so trick-count changes made by
     * the bots are picked up only at the human's next successful action.
     */
    private fun updateTutorialStepAfterHumanAction(action: GameAction, nextState: GameState) {
        when {
            action is GameAction.DeclareHokm && _tutorialState.value.currentStep == TutorialStep.CHOOSE_HOKM -> {
                _tutorialState.value = TutorialGuideState(currentStep = TutorialStep.FOLLOW_SUIT)
            }
            nextState.trickNumber == 2 && _tutorialState.value.currentStep == TutorialStep.FOLLOW_SUIT -> {
                _tutorialState.value = TutorialGuideState(currentStep = TutorialStep.TRUMP_CUT)
            }
            nextState.trickNumber == 3 && _tutorialState.value.currentStep == TutorialStep.TRUMP_CUT -> {
                _tutorialState.value = TutorialGuideState(currentStep = TutorialStep.PARTNER_PLAY)
            }
            nextState.trickNumber >= 4 && _tutorialState.value.currentStep == TutorialStep.PARTNER_PLAY -> {
                _tutorialState.value = TutorialGuideState(currentStep = TutorialStep.COMPLETE, showRulesheet = true)
            }
            // The end of a hand or match moves the guide to COMPLETE from any step not handled
            // above.
            nextState.phase == HokmPhase.HAND_SUMMARY || nextState.phase == HokmPhase.MATCH_OVER -> {
                _tutorialState.value = TutorialGuideState(currentStep = TutorialStep.COMPLETE, showRulesheet = true)
            }
        }
    }

    /**
     * Each call launches its own loop. The first lock reads who is on turn and ends the loop
     * unless the phase is TRICK_PLAY and that player is a bot, so bots never act in other phases.
     */
    private fun runBotsIfNeeded() {
        scope.launch {
            while (isActive) {
                val actorId = mutex.withLock {
                    // Returning from inside withLock ends the coroutine, and withLock still
                    // releases the mutex on the way out.
                    if (state.phase != HokmPhase.TRICK_PLAY) return@launch
                    val active = state.activePlayer
                    if (!active.isBot) return@launch
                    active.id
                }

                // Pause before the bot acts so the human can read the table
                if (botDelayMs > 0) delay(botDelayMs)

                // During the delay, the human or another bot loop may have moved state on. If the
                // phase or the active player changed, this loop stops instead of acting for a turn
                // that no longer exists.
                val pauseMs = mutex.withLock {
                    // re-check
                    if (state.phase != HokmPhase.TRICK_PLAY || state.activePlayer.id != actorId) return@launch
                    // A MEDIUM bot is built for every turn, whatever botDifficulty the player's
                    // state holds.
                    val bot = BotFactory.forDifficulty(BotDifficulty.MEDIUM)
                    val action = bot.chooseAction(state, actorId, rng)

                    val result = GameReducer.reduce(state, actorId, action, rng)
                    if (result is ReduceResult.Success) {
                        state = result.newState
                        _playerView.value = StateSanitizer.forPlayer(state, humanId)
                        result.events.forEach { _events.tryEmit(it) }

                        // If a trick was won, pause after releasing the lock
                        val trickWon = result.events.any { it is GameEvent.TrickWon }
                        // This if expression is the value returned by withLock, giving the pause
                        // to take after the lock is released.
                        if (trickWon && botDelayMs > 0) 950L else 0L
                    } else {
                        // invalid bot move: stop the bot loop
                        return@launch
                    }
                } // end withLock for bot turn

                // Waits after a trick the bots finished so the result stays on screen before the
                // next lead.
                if (pauseMs > 0) delay(pauseMs)
            }
        }
    }

    override suspend fun sendEmoji(emoji: EmojiReaction) {
        // Emoji reactions are not sent in the local tutorial.
    }

    /**
     * Cancelling stops any running bot loop; coroutines launched into the cancelled scope later do
     * not run.
     */
    override fun close() {
        scope.cancel()
    }

    companion object {
        /**
         * Seats 0–3 alternate TEAM_A, TEAM_B, TEAM_A, TEAM_B, so the human in seat 0 partners the
         * bot in seat 2.
         */
        fun createTutorialState(playerName: String): GameState {
            val specs = listOf(
                PlayerSetupSpec(id = "p_0", displayName = playerName, seatIndex = 0, isBot = false, isLocalHuman = true),
                PlayerSetupSpec(id = "p_1", displayName = "Omid", seatIndex = 1, isBot = true, botDifficulty = BotDifficulty.MEDIUM, isLocalHuman = false),
                PlayerSetupSpec(id = "p_2", displayName = "Sara", seatIndex = 2, isBot = true, botDifficulty = BotDifficulty.MEDIUM, isLocalHuman = false),
                PlayerSetupSpec(id = "p_3", displayName = "Reza", seatIndex = 3, isBot = true, botDifficulty = BotDifficulty.MEDIUM, isLocalHuman = false),
            )

            // Curated deterministic deal: South (player 0) gets Hearts strength + spades help.
            // This makes Hokm selection and early Hearts leads intuitive for the tutorial.
            val southFirst5 = listOf(
                Card(Suit.HEARTS, Rank.ACE), Card(Suit.HEARTS, Rank.KING), Card(Suit.HEARTS, Rank.TEN),
                Card(Suit.SPADES, Rank.ACE), Card(Suit.SPADES, Rank.QUEEN),
            )
            // South's 13 cards are five Hearts, three Spades and five Clubs across both parts of
            // the deal.
            val southNext8 = listOf(
                Card(Suit.HEARTS, Rank.SEVEN), Card(Suit.HEARTS, Rank.FOUR),
                Card(Suit.SPADES, Rank.NINE),
                Card(Suit.CLUBS, Rank.ACE), Card(Suit.CLUBS, Rank.JACK), Card(Suit.CLUBS, Rank.EIGHT),
                Card(Suit.CLUBS, Rank.FIVE), Card(Suit.CLUBS, Rank.TWO),
            )
            // Removing South's 13 cards before slicing keeps the bots from receiving any of
            // South's cards.
            val used = (southFirst5 + southNext8).toSet()
            val remaining = StandardDeck.allCards.filter { it !in used }
            // The remaining 39 cards go to the bots in deck order: five first, then eight
            val p1First5 = remaining.subList(0, 5)
            val p1Next8 = remaining.subList(5, 13)
            // The slices run back to back: p_1 takes indices 0–4 and 5–12, p_2 takes 13–17 and
            // 18–25, and p_3 takes 26–30 and 31–38.
            val p2First5 = remaining.subList(13, 18)
            val p2Next8 = remaining.subList(18, 26)
            val p3First5 = remaining.subList(26, 31)
            val p3Next8 = remaining.subList(31, 39)

            val players = listOf(
                PlayerState(
                    id = "p_0",
                    displayName = specs[0].displayName,
                    seatIndex = 0,
                    team = TeamId.TEAM_A,
                    isBot = false,
                    botDifficulty = null,
                    southFirst5,
                    southNext8,
                ),
                PlayerState(
                    id = "p_1",
                    displayName = specs[1].displayName,
                    seatIndex = 1,
                    team = TeamId.TEAM_B,
                    isBot = true,
                    botDifficulty = BotDifficulty.MEDIUM,
                    p1First5,
                    p1Next8,
                ),
                PlayerState(
                    id = "p_2",
                    displayName = specs[2].displayName,
                    seatIndex = 2,
                    team = TeamId.TEAM_A,
                    isBot = true,
                    botDifficulty = BotDifficulty.MEDIUM,
                    p2First5,
                    p2Next8,
                ),
                PlayerState(
                    id = "p_3",
                    displayName = specs[3].displayName,
                    seatIndex = 3,
                    team = TeamId.TEAM_B,
                    isBot = true,
                    botDifficulty = BotDifficulty.MEDIUM,
                    p3First5,
                    p3Next8,
                ),
            )

            // The hand starts in CHOOSE_HOKM with seat 0 as both hakem and active seat, so the
            // human's first action is declaring hokm. trickNumber starts at 0, and the guide's
            // later steps key off this value.
            return GameState(
                gameId = "tutorial",
                config = GameConfig(
                    players = specs,
                    targetScore = 7,
                ),
                players = players,
                phase = HokmPhase.CHOOSE_HOKM,
                handNumber = 1,
                trickNumber = 0,
                hakemSeatIndex = 0, // human starts (chooses hokm)
                activeSeatIndex = 0,
                version = 1L,
            )
        }
    }
}
