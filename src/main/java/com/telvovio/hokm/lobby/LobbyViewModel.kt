/*
 * Backs the lobby screen and, once a table is created or joined, the waiting room for that table.
 * Table listing, creation and joining go through the HTTP client and publish results as state
 * flows, with one-off errors and kicks sent on shared flows. Creating or joining opens a table
 * socket whose outbound channel and job are held in fields. Seat actions are queued on that
 * channel, and incoming server messages rewrite the waiting-room state. When a game snapshot
 * arrives, the screen hands the table id, ticket and view to the game session, which closes the
 * lobby socket.
 */
package com.telvovio.hokm.lobby

import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.ClientWsMessage
import com.telvovio.hokm.model.CreateTableRequest
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.model.ServerWsMessage
import com.telvovio.hokm.model.TableConfig
import com.telvovio.hokm.model.TableDetail
import com.telvovio.hokm.model.TableSummary
import com.telvovio.hokm.network.ApiResult
import com.telvovio.hokm.network.HokmApiClient
import com.telvovio.hokm.persistence.SettingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Owns table discovery + (after you create/join a table) the interactive waiting room: snapshot, socket, and seat actions.
 */
class LobbyViewModel(
    private val apiClient: HokmApiClient,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {

    /**
     * Replaced as a whole on each successful refresh and left unchanged when a refresh fails.
     */
    private val _tables = MutableStateFlow<List<TableSummary>>(emptyList())
    val tables: StateFlow<List<TableSummary>> = _tables.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Set from the network-error flag of the last failed call and cleared by any successful one.
     */
    private val _networkOffline = MutableStateFlow(false)
    val networkOffline: StateFlow<Boolean> = _networkOffline.asStateFlow()

    /**
     * Has no replay, so errors emitted while nothing is collecting are lost. The extra buffer lets
     * tryEmit succeed from the socket callback without suspending.
     */
    private val _error = MutableSharedFlow<ErrorCode>(extraBufferCapacity = 16)
    val error: SharedFlow<ErrorCode> = _error.asSharedFlow()

    // --- Waiting room / table socket fields ---
    private val _currentTable = MutableStateFlow<TableDetail?>(null)
    val currentTable: StateFlow<TableDetail?> = _currentTable.asStateFlow()

    /** Set when the host starts the match; navigate to the game screen, then [handoffToRemoteGameSession]. */
    private val _startedGameView = MutableStateFlow<PlayerGameView?>(null)
    val startedGameView: StateFlow<PlayerGameView?> = _startedGameView.asStateFlow()

    /** Emoji overlay per seat while waiting; entries self-clear after ~2.4s. */
    private val _seatEmojiReactions = MutableStateFlow<Map<String, PlayerEmojiReaction>>(emptyMap())
    val seatEmojiReactions: StateFlow<Map<String, PlayerEmojiReaction>> = _seatEmojiReactions.asStateFlow()

    /** Host removed you from the table. */
    private val _kickedEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    val kickedEvent: SharedFlow<Unit> = _kickedEvent.asSharedFlow()

    /**
     * Follows the settings flow, but is also written directly on create and join so it is set
     * before the waiting room shows.
     */
    private val _localPlayerId = MutableStateFlow<String?>(null)
    val localPlayerId: StateFlow<String?> = _localPlayerId.asStateFlow()

    /**
     * Kept for the game handoff; neither disconnecting nor leaving clears it.
     */
    private var activeTicket: String? = null
    private var wsJob: Job? = null
    private var wsOutbound: Channel<ClientWsMessage>? = null

    /**
     * The collector runs for the life of viewModelScope and copies the guest id on every settings
     * change.
     */
    init {
        viewModelScope.launch {
            settingsRepository.settingsFlow.collect { s ->
                _localPlayerId.value = s.guestPlayerId
            }
        }
    }

    /**
     * Network failures only raise the offline flag. Other failures also emit their error code, so
     * a dropped connection does not produce an error message.
     */
    fun refreshTables(openOnly: Boolean = false, noPasscodeOnly: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            val res = apiClient.listTables(openOnly, noPasscodeOnly)
            when (res) {
                is ApiResult.Ok -> {
                    _tables.value = res.value
                    _networkOffline.value = false
                }
                is ApiResult.Err -> {
                    _networkOffline.value = res.networkError
                    if (!res.networkError) _error.tryEmit(res.code)
                }
            }
            _isLoading.value = false
        }
    }

    /**
     * Unlike refreshTables, this emits the error code for network failures too. onEntered runs
     * only after enterWaitingRoom, so currentTable is already set when the caller navigates.
     */
    fun createTable(
        name: String,
        isListed: Boolean,
        passcode: String?,
        config: TableConfig,
        onEntered: () -> Unit
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            when (val res = apiClient.createTable(CreateTableRequest(name, isListed, passcode, config))) {
                is ApiResult.Ok -> {
                    _networkOffline.value = false
                    // Reads settings now instead of waiting for the init collector, which may not
                    // have delivered a value yet.
                    _localPlayerId.value = settingsRepository.current().guestPlayerId
                    enterWaitingRoom(res.value.table, res.value.wsTicket)
                    onEntered()
                }
                is ApiResult.Err -> {
                    _networkOffline.value = res.networkError
                    _error.tryEmit(res.code)
                }
            }
            _isLoading.value = false
        }
    }

    /**
     * Follows the same steps as createTable, with the server response supplying both the table
     * snapshot and the socket ticket.
     */
    fun joinTable(idOrCode: String, passcode: String? = null, onEnterWaitingRoom: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            when (val res = apiClient.joinTable(idOrCode, passcode)) {
                is ApiResult.Ok -> {
                    _networkOffline.value = false
                    _localPlayerId.value = settingsRepository.current().guestPlayerId
                    enterWaitingRoom(res.value.table, res.value.wsTicket)
                    onEnterWaitingRoom()
                }
                is ApiResult.Err -> {
                    _networkOffline.value = res.networkError
                    _error.tryEmit(res.code)
                }
            }
            _isLoading.value = false
        }
    }

    private fun enterWaitingRoom(table: TableDetail, ticket: String) {
        // Cancels any earlier table's socket first, so its callbacks stop writing into the new
        // table's state.
        disconnectWaitingSocket()
        // Clears any game view left from an earlier table, which would otherwise set off
        // navigation straight away.
        _startedGameView.value = null
        _seatEmojiReactions.value = emptyMap()
        _currentTable.value = table
        activeTicket = ticket
        // The channel exists before the socket job starts, so seat actions sent right after
        // entering are buffered instead of dropped.
        val outbound = Channel<ClientWsMessage>(capacity = Channel.BUFFERED)
        wsOutbound = outbound
        // Callbacks run on an IO thread; they only write StateFlow values and call tryEmit,
        // neither of which needs the main thread.
        wsJob = viewModelScope.launch(Dispatchers.IO) {
            apiClient.openTableSocket(
                tableId = table.summary.tableId,
                ticket = ticket,
                outbound = outbound,
                onConnected = {},
                onMessage = { msg ->
                    when (msg) {
                        is ServerWsMessage.LobbySnapshot -> {
                            // Each snapshot replaces the whole table detail, including seats and
                            // ready flags.
                            _currentTable.value = msg.table
                        }
                        is ServerWsMessage.GameSnapshot -> {
                            // A non-null view here is the signal the screen watches to move to the
                            // game.
                            _startedGameView.value = msg.view
                        }
                        is ServerWsMessage.ActionRejected -> {
                            _error.tryEmit(msg.error)
                        }
                        is ServerWsMessage.KickedFromTable -> {
                            // Clears the table but leaves the socket job and outbound channel in
                            // their fields.
                            _currentTable.value = null
                            _kickedEvent.tryEmit(Unit)
                        }
                        is ServerWsMessage.EmojiBroadcast -> handleWaitingRoomEmoji(msg.reaction)
                        is ServerWsMessage.TimerTick -> { }
                    }
                },
                onDisconnected = { }
            )
        }
    }

    private fun handleWaitingRoomEmoji(reaction: PlayerEmojiReaction) {
        // The map is keyed by player, so a newer reaction from the same player replaces the older
        // one.
        _seatEmojiReactions.update { it + (reaction.playerId to reaction) }
        viewModelScope.launch {
            // Each reaction gets its own timer. If A arrives at 0s and B at 1s, A's timer at 2.4s
            // finds B's id and keeps it, and B is removed at 3.4s.
            delay(2400)
            _seatEmojiReactions.update { current ->
                if (current[reaction.playerId]?.id == reaction.id) current - reaction.playerId else current
            }
        }
    }

    /**
     * These actions do nothing when no socket channel exists. Their results come back as a
     * LobbySnapshot or an ActionRejected.
     */
    fun swapSeat(targetSeatIndex: Int) = sendWs(ClientWsMessage.SwapSeat(targetSeatIndex))

    fun setReady(ready: Boolean) = sendWs(ClientWsMessage.SetReady(ready))

    fun addBot(difficulty: BotDifficulty, seatIndex: Int? = null) =
        sendWs(ClientWsMessage.AddBot(difficulty, seatIndex))

    fun removeSeat(seatIndex: Int) = sendWs(ClientWsMessage.RemoveSeat(seatIndex))

    fun sendEmoji(emoji: EmojiReaction) = sendWs(ClientWsMessage.SendEmoji(emoji))

    fun startGame() = sendWs(ClientWsMessage.StartGame)

    fun leaveWaitingRoom() {
        // Queue the leave message before the channel is closed; once closed, trySend fails
        // silently. The socket is not cancelled: it sends the queued LeaveTable, then closes.
        sendWs(ClientWsMessage.LeaveTable)
        // Any sendWs call after this does nothing, because the channel is now null.
        wsOutbound?.close()
        wsOutbound = null
        // The job is dropped without being cancelled, so a later disconnectWaitingSocket cannot
        // reach it.
        wsJob = null
        _currentTable.value = null
        _seatEmojiReactions.value = emptyMap()
    }

    /** Puts the table's invite code on the clipboard through [setText]. */
    fun copyInviteCode(table: TableDetail, setText: (AnnotatedString) -> Unit) =
        setText(AnnotatedString(table.summary.tableCode))

    /**
     * Consumes the current waiting-room session: closes the lobby socket and returns the table id, ticket and game view
     * for the remote game session.
     */
    fun handoffToRemoteGameSession(): Triple<String, String?, PlayerGameView>? {
        // If either the table or the started view is missing, it returns null and tears nothing
        // down.
        val tableId = _currentTable.value?.summary?.tableId ?: return null
        val gameView = _startedGameView.value ?: return null
        // The ticket is read before disconnecting; the field itself keeps its value.
        val ticket = activeTicket
        disconnectWaitingSocket()
        _startedGameView.value = null
        _currentTable.value = null
        _seatEmojiReactions.value = emptyMap()
        return Triple(tableId, ticket, gameView)
    }

    private fun sendWs(msg: ClientWsMessage) {
        // trySend does not suspend, and its result is not checked, so a message that cannot be
        // queued is dropped.
        wsOutbound?.trySend(msg)
    }

    private fun disconnectWaitingSocket() {
        // Cancels the job first, then closes the channel. With both fields already null it does
        // nothing.
        wsJob?.cancel()
        wsJob = null
        wsOutbound?.close()
        wsOutbound = null
    }

    override fun onCleared() {
        super.onCleared()
        // Makes sure the table socket job stops together with the view model.
        disconnectWaitingSocket()
    }
}
