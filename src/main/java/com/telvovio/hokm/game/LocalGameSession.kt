/*
 * Runs a Hokm game on one device. Human actions from submit and bot moves from a background loop
 * both pass through GameReducer under one mutex. Each accepted result goes through
 * applyNewStateLocked, which swaps the state, publishes a sanitized view and the events, raises
 * the pass-and-play curtain and saves or clears the saved game. After a move, a pause chosen from
 * the emitted events runs before bots act again, so hokm declarations, trick wins and new hands
 * stay on screen. Emoji reactions use their own flow, with bots sometimes answering on delayed
 * coroutines, and close cancels every coroutine in the shared scope.
 */
package com.telvovio.hokm.game

import com.telvovio.hokm.ai.BotFactory
import com.telvovio.hokm.engine.GameReducer
import com.telvovio.hokm.engine.ReduceResult
import com.telvovio.hokm.engine.StateSanitizer
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.HandOutcomeType
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.persistence.GameSaveRepository
import java.util.UUID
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
 * Local game runtime.
 * Coordinates the engine, bots, persistence, and sanitized views.
 */
class LocalGameSession(
    initialState: GameState,
    private val saveRepository: GameSaveRepository,
    private val botDelayMs: Long = 850L,
    private val rng: Random = Random.Default
) : GameSession {

    /**
     * SupervisorJob keeps a failure in one launched coroutine, such as a bot loop or a delayed
     * emoji, from cancelling the others; close cancels them all.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Guards state, currentViewerId and every reducer call. Mutex is not reentrant, so
     * applyNewStateLocked must be called by code that already holds it and must never lock it
     * again.
     */
    private val mutex = Mutex()

    /**
     * Replaced only inside applyNewStateLocked while the mutex is held.
     */
    private var state: GameState = initialState

    /** The human player IDs that sit on this device (from config). */
    private val localHumanIds: List<String> = initialState.config.players
        .filter { !it.isBot && it.isLocalHuman }
        .map { it.id }

    /** True only when there are multiple local humans (pass-and-play mode). */
    private val isPassAndPlay = localHumanIds.size > 1

    /**
     * Must be declared after localHumanIds, because determineViewer reads that list during
     * construction.
     */
    private var currentViewerId: String = determineViewer(initialState)

    private val _playerView = MutableStateFlow(
        StateSanitizer.forPlayer(initialState, determineViewer(initialState))
    )
    override val playerView: StateFlow<PlayerGameView?> = _playerView.asStateFlow()

    /**
     * tryEmit never suspends. With no subscriber an event is simply dropped, and once 32 are
     * buffered for a slow subscriber further emits return false and are lost.
     */
    private val _events = MutableSharedFlow<GameEvent>(extraBufferCapacity = 32)
    override val events: SharedFlow<GameEvent> = _events.asSharedFlow()

    private val _errors = MutableSharedFlow<ErrorCode>(extraBufferCapacity = 16)
    override val errors: SharedFlow<ErrorCode> = _errors.asSharedFlow()
    private val _emojiReactions = MutableSharedFlow<PlayerEmojiReaction>(extraBufferCapacity = 32)
    override val emojiReactions: SharedFlow<PlayerEmojiReaction> = _emojiReactions.asSharedFlow()

    /**
     * A local session never changes this status.
     */
    override val connectionStatus: StateFlow<ConnectionStatus> =
        MutableStateFlow(ConnectionStatus.OFFLINE_LOCAL).asStateFlow()

    /**
     * No turn timer runs locally, so this stays null.
     */
    override val turnSecondsRemaining: StateFlow<Int?> = MutableStateFlow<Int?>(null).asStateFlow()

    // ---- Pass-and-play state ----
    /** When non-null the UI should show a curtain asking that local human to take the device. */
    private val _pendingPassAndPlayPlayerId = MutableStateFlow<String?>(null)
    override val pendingPassAndPlayPlayerId: StateFlow<String?> =
        _pendingPassAndPlayPlayerId.asStateFlow()

    /**
     * Time of the last bot reply to a human emoji, which keeps replies at least 2500 ms apart; it
     * is read and written outside the mutex.
     */
    private var lastBotReplyAtMs: Long = 0

    init {
        scope.launch {
            // The initial state is saved before the bot loop starts, so a game that opens on a
            // bot's turn is on disk before the first bot move.
            saveRepository.saveGame(state)
            runBotsIfNeeded()
        }
    }

    override fun acknowledgePassAndPlayCurtain() {
        // Only hides the curtain; applyNewStateLocked has already switched the viewer.
        _pendingPassAndPlayPlayerId.value = null
    }

    override suspend fun submit(action: GameAction) {
        var botPauseMs = 0L
        mutex.withLock {
            // The actor comes from the current state, not from the caller, and the reducer decides
            // whether that player may act.
            val actor = resolveHumanActorId(state)
            when (val result = GameReducer.reduce(state, actor, action, rng)) {
                is ReduceResult.Invalid -> {
                    _errors.tryEmit(result.error)
                }
                is ReduceResult.Success -> {
                    applyNewStateLocked(result.newState, result.events)
                    if (botDelayMs > 0L) {
                        // The first matching case wins, so events holding both HokmDeclared and
                        // TrickWon wait 4450 ms rather than 950.
                        botPauseMs = when {
                            result.events.any { it is GameEvent.HokmDeclared } -> 4450L
                            result.events.any { it is GameEvent.TrickWon } -> 950L
                            result.events.any { it is GameEvent.HakemDetermined || it is GameEvent.HandRedalt } ||
                                action is GameAction.StartNextHand -> 2350L
                            else -> 0L
                        }
                    }
                }
            }
        }
        // The pause runs after the lock is released, so other submits can enter while it lasts.
        if (botPauseMs > 0L) delay(botPauseMs)
        // Runs after every submit, rejected ones included; the loop ends at once when no bot is
        // active.
        runBotsIfNeeded()
    }

    override suspend fun sendEmoji(emoji: EmojiReaction) {
        // Values are copied out under the lock so that the emits and random draws below run
        // without holding it.
        lateinit var senderId: String
        lateinit var botPlayers: List<String>
        var now = 0L
        mutex.withLock {
            senderId = currentViewerId
            botPlayers = state.players.filter { it.isBot }.map { it.id }
            now = System.currentTimeMillis()
        }
        _emojiReactions.tryEmit(
            PlayerEmojiReaction(
                id = UUID.randomUUID().toString(),
                playerId = senderId,
                emoji = emoji,
                sentAtEpochMs = now
            )
        )
        // A reply needs bots, at least 2500 ms since the last reply and a 60% draw. Example: a
        // last reply at 8000 ms and a send at 10000 ms give 2000 ms, so there is no reply and no
        // random draw.
        if (botPlayers.isNotEmpty() && now - lastBotReplyAtMs >= 2500L && rng.nextFloat() < 0.60f) {
            lastBotReplyAtMs = now
            val replyBotId = botPlayers[rng.nextInt(botPlayers.size)]
            val reply = when (emoji) {
                EmojiReaction.CELEBRATE -> EmojiReaction.CROWN
                EmojiReaction.THUMBS_UP -> EmojiReaction.CELEBRATE
                EmojiReaction.ANGRY -> EmojiReaction.LAUGH
                EmojiReaction.CROWN -> EmojiReaction.THUMBS_UP
                else -> emoji
            }
            // The delay falls between 650 and 1199 ms on the session scope, so close cancels a
            // reply that has not been sent yet.
            scope.launch {
                delay(rng.nextLong(650, 1200))
                _emojiReactions.tryEmit(
                    PlayerEmojiReaction(
                        id = UUID.randomUUID().toString(),
                        playerId = replyBotId,
                        emoji = reply,
                        sentAtEpochMs = System.currentTimeMillis()
                    )
                )
            }
        }
    }

    override fun close() {
        scope.cancel()
    }

    /**
     * During hakem draw and hand summary actions go to the first local human;
     * otherwise to the active player when it is local, else to the current viewer.
     */
    private fun resolveHumanActorId(cur: GameState): String {
        return when (cur.phase) {
            // Example: with local humans A and B in HAND_SUMMARY, A acts even while B is viewing.
            // In TRICK_PLAY with bot C active, the current viewer is passed as the actor.
            HokmPhase.HAKEM_DRAW, HokmPhase.HAND_SUMMARY -> localHumanIds.firstOrNull() ?: currentViewerId
            else -> if (localHumanIds.contains(cur.activePlayer.id)) cur.activePlayer.id else currentViewerId
        }
    }

    private suspend fun applyNewStateLocked(next: GameState, newEvents: List<GameEvent>) {
        val oldViewer = currentViewerId
        state = next
        // The viewer is recomputed before the view is built, so the published view belongs to
        // whoever now holds the device.
        currentViewerId = determineViewer(next)
        _playerView.value = StateSanitizer.forPlayer(next, currentViewerId)
        for (ev in newEvents) _events.tryEmit(ev)

        emitEventBotReactions(next, newEvents)

        // Pass-and-play: queue the curtain when the viewer changes mid-game.
        if (isPassAndPlay
            && currentViewerId != oldViewer
            && (next.phase == HokmPhase.CHOOSE_HOKM || next.phase == HokmPhase.TRICK_PLAY)
        ) {
            _pendingPassAndPlayPlayerId.value = currentViewerId
        }

        // A finished match leaves no save behind; every other state overwrites the saved game.
        if (next.phase == HokmPhase.MATCH_OVER) {
            saveRepository.clearSavedGame()
        } else {
            saveRepository.saveGame(next)
        }
    }

    /**
     * Only HandCompleted events cause reactions. The first bot on the winning team shows CROWN for
     * KOT or HAKEM_KOT and CELEBRATE for NORMAL, and a hand won by a team with no bot yields none.
     */
    private fun emitEventBotReactions(next: GameState, newEvents: List<GameEvent>) {
        val pending = mutableListOf<Pair<String, EmojiReaction>>()
        for (ev in newEvents) {
            if (ev is GameEvent.HandCompleted) {
                val winners = next.players.filter {
                    it.isBot && it.team == ev.summary.winningTeam
                }
                winners.firstOrNull()?.let { bot ->
                    val emoji = when (ev.summary.outcomeType) {
                        HandOutcomeType.KOT, HandOutcomeType.HAKEM_KOT -> EmojiReaction.CROWN
                        HandOutcomeType.NORMAL -> EmojiReaction.CELEBRATE
                    }
                    pending += bot.id to emoji
                }
            }
        }
        if (pending.isEmpty()) return
        // The reactions are sent together 450 ms later, after the state update that caused them
        // has been published.
        scope.launch {
            delay(450)
            pending.forEach { (botId, react) ->
                _emojiReactions.tryEmit(
                    PlayerEmojiReaction(
                        id = UUID.randomUUID().toString(),
                        playerId = botId,
                        emoji = react,
                        sentAtEpochMs = System.currentTimeMillis()
                    )
                )
            }
        }
    }

    /**
     * Each pass checks under the lock whether a bot is active, waits botDelayMs without the lock,
     * then checks again before moving. The second check is needed because a submit or another loop
     * started by a submit may have changed the state during the wait.
     */
    private fun runBotsIfNeeded() {
        scope.launch {
            while (isActive) {
                var botId: String? = null
                mutex.withLock {
                    // Returning here leaves botId null, which ends the loop at the break below.
                    if (state.phase == HokmPhase.MATCH_OVER) return@withLock
                    // With delays on, bots wait for a local human on draw and summary screens.
                    val humanBeat = state.phase == HokmPhase.HAKEM_DRAW || state.phase == HokmPhase.HAND_SUMMARY
                    // Example: in HAND_SUMMARY with one local human and botDelayMs 850, the loop
                    // stops and waits for the human. With botDelayMs 0, a bot active there moves
                    // straight on.
                    if (humanBeat && localHumanIds.isNotEmpty() && botDelayMs > 0) return@withLock
                    val act = state.activePlayer
                    if (act.isBot) botId = act.id
                }
                val id = botId ?: break

                if (botDelayMs > 0) delay(botDelayMs)

                var extraPauseMs = 0L
                val proceed = mutex.withLock {
                    if (state.phase == HokmPhase.MATCH_OVER) return@withLock false
                    val humanBeat = state.phase == HokmPhase.HAKEM_DRAW || state.phase == HokmPhase.HAND_SUMMARY
                    if (humanBeat && localHumanIds.isNotEmpty() && botDelayMs > 0) return@withLock false
                    // If the player is gone, is no longer a bot or is no longer active after the
                    // wait, this loop ends and leaves the turn to whatever changed it.
                    val bot = state.playerById(id) ?: return@withLock false
                    if (!bot.isBot || state.activePlayer.id != id) return@withLock false
                    // Bots with no difficulty set play as MEDIUM.
                    val difficulty = bot.botDifficulty ?: BotDifficulty.MEDIUM
                    val botPlayer = BotFactory.forDifficulty(difficulty)
                    val action = botPlayer.chooseAction(state, id, rng)
                    val res = GameReducer.reduce(state, id, action, rng)
                    return@withLock when (res) {
                        is ReduceResult.Success -> {
                            applyNewStateLocked(res.newState, res.events)
                            // Same pause table as submit, except that a trick win waits 1050 ms
                            // here.
                            extraPauseMs = when {
                                res.events.any { it is GameEvent.HokmDeclared } -> 4450L
                                res.events.any { it is GameEvent.TrickWon } -> 1050L
                                res.events.any { it is GameEvent.HakemDetermined || it is GameEvent.HandRedalt } ||
                                    action is GameAction.StartNextHand -> 2350L
                                else -> 0L
                            }
                            // Example with botDelayMs 850: a bot that takes a trick waits 850 ms
                            // before playing and 1050 ms after. With 0, both waits drop.
                            if (botDelayMs <= 0L) extraPauseMs = 0L
                            true
                        }
                        is ReduceResult.Invalid -> false
                    }
                }
                // A rejected bot action also ends this loop; the next submit starts a new one.
                if (!proceed) break
                if (extraPauseMs > 0L) delay(extraPauseMs)
            }
        }
    }

    private fun determineViewer(cur: GameState): String {
        return when {
            // This picks the active player if that player is a local human, then the first local
            // human, then the first seat. That last case calls first(), which throws on an empty
            // player list.
            localHumanIds.contains(cur.activePlayer.id) -> cur.activePlayer.id
            else -> localHumanIds.firstOrNull() ?: cur.players.first().id
        }
    }
}
