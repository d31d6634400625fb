// Stand-in for the real Hokm game server, for local runs and tests; not part of the app.
// Serves the REST and table WebSocket API that network/HokmApiClient, LobbyViewModel and
// RemoteGameSession use. Start: main (port from the first argument, default 8080) or startStubServer.
package com.telvovio.hokm.stub

import com.telvovio.hokm.model.ApiErrorResponse
import com.telvovio.hokm.model.ClientWsMessage
import com.telvovio.hokm.model.CreateTableRequest
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GuestAuthRequest
import com.telvovio.hokm.model.JoinTableRequest
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.serializer

/** A running stand-in server. */
class StubServerHandle internal constructor(
    /** The bound port (the real one when 0 was asked for). */
    val port: Int,
    private val state: StubState,
    private val onStop: () -> Unit,
) {
    /** Closes every open table socket from the server side, as a dropped connection; clients rejoin. */
    fun dropConnections() = synchronized(state.lock) { state.dropConnections() }

    fun stop() = onStop()
}

/** Starts the stand-in on [host]:[port] and returns at once; bots wait [botDelayMs] before each move. */
fun startStubServer(host: String = "127.0.0.1", port: Int = 8080, botDelayMs: Long = 700): StubServerHandle {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val state = StubState(scope, botDelayMs)
    val server = embeddedServer(CIO, host = host, port = port) {
        install(WebSockets)
        routing {
            post("/api/v1/auth/guest") {
                val body = call.receiveText()
                reply(state) { state.guest(state.decode<GuestAuthRequest>(body)) }
            }
            get("/api/v1/tables") {
                val query = call.request.queryParameters
                reply(state) { state.list(query["openOnly"] == "true", query["noPasscodeOnly"] == "true") }
            }
            post("/api/v1/tables") {
                val body = call.receiveText()
                val auth = call.request.headers[HttpHeaders.Authorization]
                reply(state) { state.create(state.authorize(auth), state.decode<CreateTableRequest>(body)) }
            }
            post("/api/v1/tables/{id}/join") {
                val body = call.receiveText()
                val auth = call.request.headers[HttpHeaders.Authorization]
                val id = call.parameters["id"].orEmpty()
                reply(state) { state.join(state.authorize(auth), id, state.decode<JoinTableRequest>(body)) }
            }
            webSocket("/ws/tables/{id}") {
                val tableId = call.parameters["id"].orEmpty()
                val ticket = call.request.queryParameters["ticket"]
                val playerId = synchronized(state.lock) { state.connect(tableId, ticket, this) }
                    ?: return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "invalid ticket"))
                try {
                    for (frame in incoming) {
                        if (frame !is Frame.Text) continue
                        val msg = runCatching {
                            state.json.decodeFromString(ClientWsMessage.serializer(), frame.readText())
                        }.getOrNull() ?: continue
                        synchronized(state.lock) { state.handle(tableId, playerId, msg) }
                    }
                } finally {
                    synchronized(state.lock) { state.disconnect(tableId, playerId, this) }
                }
            }
        }
    }.start(wait = false)
    val boundPort = runBlocking { server.engine.resolvedConnectors().first().port }
    return StubServerHandle(boundPort, state) {
        scope.cancel()
        server.stop(100, 1000)
    }
}

internal inline fun <reified T> StubState.decode(body: String): T =
    try {
        json.decodeFromString(serializer<T>(), body)
    } catch (_: IllegalArgumentException) {
        fail(ErrorCode.INVALID_ACTION)
    }

/** Runs [block] under the state lock and answers its result as JSON, or an [ApiError] as an error body. */
private suspend inline fun <reified T> RoutingContext.reply(state: StubState, block: () -> T) {
    val (status, text) = try {
        HttpStatusCode.OK to state.json.encodeToString(serializer<T>(), synchronized(state.lock) { block() })
    } catch (e: ApiError) {
        e.status to state.json.encodeToString(ApiErrorResponse.serializer(), ApiErrorResponse(e.code, e.code.name))
    }
    call.respondText(text, ContentType.Application.Json, status)
}

fun main(args: Array<String>) {
    val server = startStubServer(port = args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in Hokm server listening on http://127.0.0.1:${server.port}")
    Thread.currentThread().join()
}
