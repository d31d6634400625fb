/*
 * Keeps a live table connection to the server and exposes its state as flows. One coroutine loop,
 * started in init, joins the table for a socket ticket when it has none, opens the socket, and
 * routes each server message into the view, timer, event, error and emoji flows. submit and
 * sendEmoji only enqueue onto the shared outbound channel, so messages sent while reconnecting
 * wait there until a socket drains it. close ends both the channel and the loop.
 */
package com.telvovio.hokm.game

import com.telvovio.hokm.model.ClientWsMessage
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.model.ServerWsMessage
import com.telvovio.hokm.network.ApiResult
import com.telvovio.hokm.network.HokmApiClient
import java.util.UUID
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Game session played against the server over a table WebSocket; reconnects with exponential backoff. */
class RemoteGameSession(
    private val apiClient: HokmApiClient,
    private val tableId: String,
    initialTicket: String? = null,
    initialView: PlayerGameView? = null,
    initialTurnSecondsRemaining: Int? = null,
) : GameSession {

    /**
     * Runs the reconnect loop on the IO dispatcher; close cancels this scope, which stops the loop
     * even while it is suspended in a delay.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Outbound channel; the persistent connection drains this and survives reconnects. */
    private val outbound = Channel<ClientWsMessage>(Channel.BUFFERED)

    /**
     * Holds the latest server snapshot; its version is what submit sends as expectedVersion.
     */
    private val _playerView = MutableStateFlow(initialView)

    override val playerView: StateFlow<PlayerGameView?> = _playerView.asStateFlow()

    /**
     * With no replay, events emitted while nobody collects are lost, and tryEmit drops any event
     * that arrives while 32 are still waiting for a slow collector.
     */
    private val _events = MutableSharedFlow<GameEvent>(extraBufferCapacity = 32)

    override val events: SharedFlow<GameEvent> = _events.asSharedFlow()

    private val _errors = MutableSharedFlow<ErrorCode>(extraBufferCapacity = 16)

    override val errors: SharedFlow<ErrorCode> = _errors.asSharedFlow()

    private val _emojiReactions = MutableSharedFlow<PlayerEmojiReaction>(extraBufferCapacity = 32)

    override val emojiReactions: SharedFlow<PlayerEmojiReaction> = _emojiReactions.asSharedFlow()

    /**
     * Starts as CONNECTING, becomes CONNECTED when a socket opens and RECONNECTING when it drops;
     * nothing here sets CONNECTING again.
     */
    private val _connectionStatus = MutableStateFlow(ConnectionStatus.CONNECTING)

    override val connectionStatus: StateFlow<ConnectionStatus> = _connectionStatus.asStateFlow()

    private val _turnSecondsRemaining = MutableStateFlow<Int?>(initialTurnSecondsRemaining)

    override val turnSecondsRemaining: StateFlow<Int?> = _turnSecondsRemaining.asStateFlow()

    /** Always null: online play has no pass-and-play hand-off curtain. */
    override val pendingPassAndPlayPlayerId = MutableStateFlow<String?>(null).asStateFlow()

    /**
     * A ticket passed in is used for the first socket only; every later attempt rejoins for a new
     * one.
     */
    init {
        scope.launch {
            var ticket: String? = initialTicket
            var backoff = 1000L
            while (isActive) {
                if (ticket == null) {
                    // Any non-Ok join result waits and retries, doubling the wait from the same
                    // backoff counter the socket loop uses, e.g. 1000, 2000, 4000, then 8000 ms.
                    when (val join = apiClient.joinTable(tableId, null)) {
                        is ApiResult.Ok -> ticket = join.value.wsTicket
                        else -> {
                            delay(backoff)
                            backoff = (backoff * 2).coerceAtMost(8000L)
                            continue
                        }
                    }
                }
                // The loop relies on this call returning once the socket closes; until then no new
                // join or delay happens.
                apiClient.openTableSocket(
                    tableId = tableId,
                    ticket = ticket,
                    outbound = outbound,
                    onConnected = {
                        _connectionStatus.value = ConnectionStatus.CONNECTED
                        backoff = 1000L
                    },
                    onMessage = { msg ->
                        when (msg) {
                            is ServerWsMessage.GameSnapshot -> {
                                // A snapshot replaces the whole view and the timer, then pushes
                                // its bundled events in their listed order.
                                _playerView.value = msg.view
                                _turnSecondsRemaining.value = msg.turnSecondsRemaining
                                msg.events.forEach { _events.tryEmit(it) }
                            }
                            is ServerWsMessage.ActionRejected -> _errors.tryEmit(msg.error)
                            is ServerWsMessage.TimerTick -> _turnSecondsRemaining.value = msg.secondsRemaining
                            is ServerWsMessage.EmojiBroadcast -> _emojiReactions.tryEmit(msg.reaction)
                            // Lobby-related messages are ignored by the game session.
                            is ServerWsMessage.KickedFromTable,
                            is ServerWsMessage.LobbySnapshot,
                            -> Unit
                        }
                    },
                    onDisconnected = { _connectionStatus.value = ConnectionStatus.RECONNECTING },
                )
                // The socket closed — drop the ticket so the next attempt rejoins for a fresh one.
                ticket = null
                // Wait before rejoining. onConnected resets backoff to 1000, so a connection that
                // opened retries after 1s. Repeated failures wait 1s, 2s, 4s, 8s, then stay at 8s.
                delay(backoff)
                // Doubling after a wait means the next failure waits longer: 1000 becomes 2000 and
                // 8000 stays 8000.
                backoff = (backoff * 2).coerceAtMost(8000L)
            }
        }
    }

    override suspend fun submit(action: GameAction) {
        // With no snapshot yet, version 0 is sent; a fresh UUID per call gives each submission its
        // own clientActionId.
        val expectedVersion = _playerView.value?.version ?: 0L
        outbound.send(
            ClientWsMessage.SubmitGameAction(
                clientActionId = UUID.randomUUID().toString(),
                expectedVersion = expectedVersion,
                action = action,
            ),
        )
    }

    /**
     * Suspends if the buffered channel is full and throws once close has closed it.
     */
    override suspend fun sendEmoji(emoji: EmojiReaction) {
        outbound.send(ClientWsMessage.SendEmoji(emoji))
    }

    override fun acknowledgePassAndPlayCurtain() {
        // No-op in the online mode — see [pendingPassAndPlayPlayerId].
    }

    /**
     * Closing the channel first makes later submit and sendEmoji calls fail instead of queueing
     * messages that no socket would drain.
     */
    override fun close() {
        outbound.close()
        scope.cancel()
    }
}
