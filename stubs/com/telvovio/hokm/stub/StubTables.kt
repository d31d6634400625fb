// Stand-in for the real Hokm game server, for local runs and tests; not part of the app.
// Tables, seats, tickets and matches kept in memory. The match itself runs on the app's own
// engine (DeckDealer, GameReducer, StateSanitizer) and bots (BotFactory).
package com.telvovio.hokm.stub

import com.telvovio.hokm.ai.BotFactory
import com.telvovio.hokm.engine.DeckDealer
import com.telvovio.hokm.engine.GameReducer
import com.telvovio.hokm.engine.ReduceResult
import com.telvovio.hokm.engine.StateSanitizer
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.ClientWsMessage
import com.telvovio.hokm.model.CreateTableRequest
import com.telvovio.hokm.model.CreateTableResponse
import com.telvovio.hokm.model.DigitNormalizer
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.GameState
import com.telvovio.hokm.model.GuestAuthRequest
import com.telvovio.hokm.model.GuestAuthResponse
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.JoinTableRequest
import com.telvovio.hokm.model.JoinTableResponse
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.PlayerSetupSpec
import com.telvovio.hokm.model.SeatInfo
import com.telvovio.hokm.model.SeatType
import com.telvovio.hokm.model.ServerWsMessage
import com.telvovio.hokm.model.TableConfig
import com.telvovio.hokm.model.TableDetail
import com.telvovio.hokm.model.TableStatus
import com.telvovio.hokm.model.TableSummary
import io.ktor.http.HttpStatusCode
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import java.util.TreeMap
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

internal class ApiError(val status: HttpStatusCode, val code: ErrorCode) : Exception(code.name)

internal fun fail(code: ErrorCode, status: HttpStatusCode = HttpStatusCode.BadRequest): Nothing =
    throw ApiError(status, code)

private fun randomId(length: Int, alphabet: String = "abcdefghijkmnpqrstuvwxyz23456789") =
    (1..length).map { alphabet[Random.nextInt(alphabet.length)] }.joinToString("")

internal class StubTable(
    val id: String,
    val code: String,
    val name: String,
    val isListed: Boolean,
    val passcode: String?,
    val config: TableConfig,
    var hostId: String,
) {
    val createdAt = System.currentTimeMillis()
    val seats = TreeMap<Int, SeatInfo>()
    /** One open socket per seated human, by player id. */
    val sockets = HashMap<String, WebSocketSession>()
    var status = TableStatus.WAITING
    var game: GameState? = null
    /** The pending bot move or turn timer of the current step. */
    var job: Job? = null
    var secondsLeft: Int? = null

    fun seatOf(playerId: String) = seats.values.firstOrNull { it.playerId == playerId }

    fun summary() = TableSummary(
        tableId = id, tableCode = code, name = name,
        hostName = seatOf(hostId)?.displayName ?: "",
        hasPasscode = passcode != null, isListed = isListed, status = status,
        maxPlayers = config.maxPlayers, occupiedSeats = seats.size,
        humanCount = seats.values.count { it.type == SeatType.HUMAN },
        botCount = seats.values.count { it.type == SeatType.BOT },
        config = config, createdAtEpochMs = createdAt,
    )

    fun detail() = TableDetail(summary(), seats.values.map {
        it.copy(isHost = it.playerId == hostId, isConnected = it.type == SeatType.BOT || it.playerId in sockets)
    })
}

/** All server state; every public member is called with [lock] held. */
internal class StubState(private val scope: CoroutineScope, private val botDelayMs: Long) {
    val lock = Any()
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; allowStructuredMapKeys = true }
    private val guests = HashMap<String, GuestAuthResponse>()
    val tables = LinkedHashMap<String, StubTable>()
    private val tickets = HashMap<String, Pair<String, String>>()

    // ---- REST ----

    fun guest(req: GuestAuthRequest): GuestAuthResponse {
        val name = req.displayName.trim()
        if (name.isEmpty()) fail(ErrorCode.INVALID_DISPLAY_NAME)
        val known = req.existingToken?.let(guests::get)
        val guest = GuestAuthResponse(known?.playerId ?: "ply_" + randomId(12), name, known?.token ?: UUID.randomUUID().toString())
        guests[guest.token] = guest
        return guest
    }

    fun authorize(header: String?): GuestAuthResponse =
        header?.removePrefix("Bearer ")?.trim()?.let(guests::get) ?: fail(ErrorCode.UNAUTHORIZED, HttpStatusCode.Unauthorized)

    fun list(openOnly: Boolean, noPasscodeOnly: Boolean): List<TableSummary> = tables.values
        .filter { it.isListed }
        .filter { !openOnly || (it.status == TableStatus.WAITING && it.seats.size < it.config.maxPlayers) }
        .filter { !noPasscodeOnly || it.passcode == null }
        .sortedByDescending { it.createdAt }
        .map { it.summary() }

    fun create(guest: GuestAuthResponse, req: CreateTableRequest): CreateTableResponse {
        var code: String
        do code = randomId(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789") while (tables.values.any { it.code == code })
        val table = StubTable(
            "tbl_" + randomId(10), code, req.name.trim().ifEmpty { guest.displayName }, req.isListed,
            DigitNormalizer.normalizePasscode(req.passcode), req.config, guest.playerId,
        )
        table.seats[0] = SeatInfo(0, guest.playerId, guest.displayName, SeatType.HUMAN)
        tables[table.id] = table
        return CreateTableResponse(table.detail(), ticket(table, guest.playerId))
    }

    fun join(guest: GuestAuthResponse, idOrCode: String, req: JoinTableRequest): JoinTableResponse {
        val code = DigitNormalizer.normalizeTableCode(idOrCode)
        val table = tables[idOrCode] ?: tables.values.firstOrNull { it.code == code }
            ?: fail(ErrorCode.TABLE_NOT_FOUND, HttpStatusCode.NotFound)
        // A seated player (for example a match client after a dropped socket) only gets a new ticket.
        if (table.seatOf(guest.playerId) == null) {
            if (table.status != TableStatus.WAITING) fail(ErrorCode.TABLE_ALREADY_STARTED, HttpStatusCode.Conflict)
            if (table.passcode != null && DigitNormalizer.normalizePasscode(req.passcode) != table.passcode) {
                fail(ErrorCode.INVALID_PASSCODE, HttpStatusCode.Forbidden)
            }
            val seat = (0 until table.config.maxPlayers).firstOrNull { it !in table.seats }
                ?: fail(ErrorCode.TABLE_FULL, HttpStatusCode.Conflict)
            table.seats[seat] = SeatInfo(seat, guest.playerId, guest.displayName, SeatType.HUMAN)
            sendLobby(table)
        }
        return JoinTableResponse(table.detail(), ticket(table, guest.playerId))
    }

    private fun ticket(table: StubTable, playerId: String): String =
        UUID.randomUUID().toString().also { tickets[it] = table.id to playerId }

    // ---- WebSocket ----

    /** Registers the socket of a ticket's seated player and pushes the current state; null if refused. */
    fun connect(tableId: String, ticket: String?, socket: WebSocketSession): String? {
        val (ticketTable, playerId) = ticket?.let(tickets::get) ?: return null
        val table = tables[tableId]?.takeIf { ticketTable == tableId && it.seatOf(playerId) != null } ?: return null
        table.sockets.put(playerId, socket)?.let(::close)
        if (table.game != null) sendGame(table, emptyList()) else sendLobby(table)
        return playerId
    }

    fun disconnect(tableId: String, playerId: String, socket: WebSocketSession) {
        val table = tables[tableId] ?: return
        if (table.sockets[playerId] !== socket) return
        table.sockets.remove(playerId)
        if (table.game != null) sendGame(table, emptyList()) else sendLobby(table)
    }

    fun dropConnections() = tables.values.forEach { it.sockets.values.forEach(::close) }

    fun handle(tableId: String, playerId: String, msg: ClientWsMessage) {
        val table = tables[tableId]?.takeIf { it.seatOf(playerId) != null } ?: return
        try {
            when (msg) {
                is ClientWsMessage.RequestSync ->
                    if (table.game != null) sendGame(table, emptyList()) else sendLobby(table)
                is ClientWsMessage.SendEmoji -> {
                    val reaction = PlayerEmojiReaction(UUID.randomUUID().toString(), playerId, msg.emoji, System.currentTimeMillis())
                    table.sockets.values.forEach { send(it, ServerWsMessage.EmojiBroadcast(reaction)) }
                }
                is ClientWsMessage.LeaveTable -> leave(table, playerId)
                is ClientWsMessage.SubmitGameAction -> submit(table, playerId, msg)
                else -> lobby(table, playerId, msg)
            }
        } catch (e: ApiError) {
            val actionId = (msg as? ClientWsMessage.SubmitGameAction)?.clientActionId
            table.sockets[playerId]?.let { send(it, ServerWsMessage.ActionRejected(actionId, e.code)) }
        }
    }

    private fun lobby(table: StubTable, playerId: String, msg: ClientWsMessage) {
        if (table.status != TableStatus.WAITING) fail(ErrorCode.TABLE_ALREADY_STARTED)
        val me = table.seatOf(playerId)!!
        val seats = table.seats
        val seatRange = 0 until table.config.maxPlayers
        fun hostOnly() { if (playerId != table.hostId) fail(ErrorCode.NOT_TABLE_HOST) }
        when (msg) {
            is ClientWsMessage.SetReady -> seats[me.seatIndex] = me.copy(isReady = msg.ready)
            is ClientWsMessage.SwapSeat -> {
                val target = msg.targetSeatIndex
                if (target !in seatRange) fail(ErrorCode.SEAT_NOT_FOUND)
                val other = seats[target]
                // A bot trades places with the mover; another human's seat is refused.
                if (other != null && other.type == SeatType.HUMAN && other.playerId != playerId) fail(ErrorCode.SEAT_OCCUPIED)
                seats.remove(me.seatIndex)
                other?.let { seats[me.seatIndex] = it.copy(seatIndex = me.seatIndex) }
                seats[target] = me.copy(seatIndex = target)
            }
            is ClientWsMessage.AddBot -> {
                hostOnly()
                val seat = msg.seatIndex ?: seatRange.firstOrNull { it !in seats } ?: fail(ErrorCode.TABLE_FULL)
                if (seat !in seatRange) fail(ErrorCode.SEAT_NOT_FOUND)
                if (seat in seats) fail(ErrorCode.SEAT_OCCUPIED)
                seats[seat] = SeatInfo(seat, "bot_" + randomId(8), "Bot ${seat + 1}", SeatType.BOT, msg.difficulty, isReady = true)
            }
            is ClientWsMessage.RemoveSeat -> {
                hostOnly()
                val seat = seats[msg.seatIndex] ?: fail(ErrorCode.SEAT_NOT_FOUND)
                if (seat.playerId == playerId) fail(ErrorCode.INVALID_ACTION)
                seats.remove(msg.seatIndex)
                table.sockets.remove(seat.playerId)?.let {
                    send(it, ServerWsMessage.KickedFromTable())
                    close(it)
                }
            }
            is ClientWsMessage.StartGame -> {
                hostOnly()
                if (seats.size < table.config.maxPlayers) fail(ErrorCode.NOT_ENOUGH_PLAYERS)
                if (seats.values.any { it.type == SeatType.HUMAN && !it.isReady }) fail(ErrorCode.PLAYERS_NOT_READY)
                return start(table)
            }
            else -> fail(ErrorCode.INVALID_ACTION)
        }
        sendLobby(table)
    }

    private fun leave(table: StubTable, playerId: String) {
        table.sockets.remove(playerId)?.let(::close)
        // During a match the seat stays, so the player may come back; the turn timer covers the absence.
        if (table.status != TableStatus.WAITING) {
            if (table.game != null) sendGame(table, emptyList())
            return
        }
        table.seatOf(playerId)?.let { table.seats.remove(it.seatIndex) }
        if (playerId == table.hostId) {
            val next = table.seats.values.firstOrNull { it.type == SeatType.HUMAN }
            if (next == null) {
                tables.remove(table.id)
                return
            }
            table.hostId = next.playerId
        }
        sendLobby(table)
    }

    // ---- Match ----

    private fun start(table: StubTable) {
        val config = GameConfig(
            players = table.seats.values.map {
                PlayerSetupSpec(it.playerId, it.displayName, it.seatIndex, it.type == SeatType.BOT, it.botDifficulty)
            },
            targetScore = table.config.targetScore,
            kotScoringEnabled = table.config.kotScoringEnabled,
            allowBelowTenRedeal = table.config.allowBelowTenRedeal,
        )
        table.game = DeckDealer.createNewGame("game_" + randomId(10), config)
        table.status = TableStatus.IN_GAME
        schedule(table)
        sendGame(table, emptyList())
    }

    private fun submit(table: StubTable, playerId: String, msg: ClientWsMessage.SubmitGameAction) {
        val game = table.game ?: fail(ErrorCode.WRONG_PHASE)
        if (msg.expectedVersion != game.version) fail(ErrorCode.STALE_VERSION)
        when (val result = GameReducer.reduce(game, playerId, msg.action)) {
            is ReduceResult.Invalid -> fail(result.error)
            is ReduceResult.Success -> step(table, result)
        }
    }

    private fun step(table: StubTable, result: ReduceResult.Success) {
        table.game = result.newState
        if (result.newState.phase == HokmPhase.MATCH_OVER) table.status = TableStatus.FINISHED
        schedule(table)
        sendGame(table, result.events)
    }

    /** Plays [playerId]'s move as the app's bot of [difficulty] would. */
    private fun act(table: StubTable, playerId: String, difficulty: BotDifficulty) {
        val game = table.game ?: return
        val action = BotFactory.forDifficulty(difficulty).chooseAction(game, playerId)
        when (val result = GameReducer.reduce(game, playerId, action)) {
            is ReduceResult.Success -> step(table, result)
            is ReduceResult.Invalid -> System.err.println("stub server: bot move $action refused: ${result.error}")
        }
    }

    /**
     * After each step: a bot on turn moves after a short delay; when a human is awaited (on turn, or
     * any human on the hakem draw and hand summary) the table's turn timer counts down with a tick
     * each second, and at zero the move is played for them.
     */
    private fun schedule(table: StubTable) {
        table.job?.cancel()
        table.secondsLeft = null
        val game = table.game ?: return
        if (game.phase == HokmPhase.MATCH_OVER) return
        val active = game.activePlayer
        val humanBeat = game.phase == HokmPhase.HAKEM_DRAW || game.phase == HokmPhase.HAND_SUMMARY
        val awaitsHuman = if (humanBeat) game.players.any { !it.isBot } else !active.isBot
        val version = game.version
        if (!awaitsHuman) {
            table.job = scope.launch {
                delay(botDelayMs)
                synchronized(lock) {
                    if (table.game?.version == version) act(table, active.id, active.botDifficulty ?: BotDifficulty.MEDIUM)
                }
            }
        } else if (table.config.turnTimerSeconds > 0) {
            table.secondsLeft = table.config.turnTimerSeconds
            table.job = scope.launch {
                while (true) {
                    delay(1000)
                    synchronized(lock) {
                        if (table.game?.version != version) return@launch
                        val left = (table.secondsLeft ?: 0) - 1
                        table.secondsLeft = left
                        if (left <= 0) {
                            act(table, active.id, BotDifficulty.MEDIUM)
                            return@launch
                        }
                        table.sockets.values.forEach { send(it, ServerWsMessage.TimerTick(active.id, left)) }
                    }
                }
            }
        }
    }

    // ---- Sending ----

    private fun sendLobby(table: StubTable) {
        val snapshot = ServerWsMessage.LobbySnapshot(table.detail())
        table.sockets.values.forEach { send(it, snapshot) }
    }

    /** Each connected human gets their own sanitized view of the current state plus the step's events. */
    private fun sendGame(table: StubTable, events: List<GameEvent>) {
        val game = table.game ?: return
        val live = game.copy(players = game.players.map { it.copy(connected = it.isBot || it.id in table.sockets) })
        for ((playerId, socket) in table.sockets) {
            if (live.playerById(playerId) == null) continue
            send(socket, ServerWsMessage.GameSnapshot(StateSanitizer.forPlayer(live, playerId), events, table.secondsLeft))
        }
    }

    private fun send(socket: WebSocketSession, msg: ServerWsMessage) {
        socket.outgoing.trySend(Frame.Text(json.encodeToString(ServerWsMessage.serializer(), msg)))
    }

    private fun close(socket: WebSocketSession) {
        socket.outgoing.trySend(Frame.Close(CloseReason(CloseReason.Codes.NORMAL, "")))
    }
}
