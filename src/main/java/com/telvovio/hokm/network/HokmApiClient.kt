/*
 * Wraps the game server's HTTP API and its per-table WebSocket for the client. Every call reads
 * the server URL from the current settings. Creating or joining a table first refreshes the guest
 * session, and the session token it returns is sent as a bearer token. HTTP failures become an
 * ApiResult error: a server error body is mapped through parseError, and any thrown exception
 * becomes INTERNAL_ERROR. One Json instance serves request bodies, response decoding and socket
 * frames.
 */
package com.telvovio.hokm.network

import com.telvovio.hokm.model.ApiErrorResponse
import com.telvovio.hokm.model.ClientWsMessage
import com.telvovio.hokm.model.CreateTableRequest
import com.telvovio.hokm.model.CreateTableResponse
import com.telvovio.hokm.model.DigitNormalizer
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GuestAuthRequest
import com.telvovio.hokm.model.GuestAuthResponse
import com.telvovio.hokm.model.JoinTableRequest
import com.telvovio.hokm.model.JoinTableResponse
import com.telvovio.hokm.model.ServerWsMessage
import com.telvovio.hokm.model.TableSummary
import com.telvovio.hokm.persistence.SettingsRepository
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class HokmApiClient(
    private val settingsRepository: SettingsRepository,
) {
    /**
     * ignoreUnknownKeys lets the server add response fields without breaking decoding.
     * encodeDefaults sends properties that still hold their default values, instead of dropping
     * them from request bodies.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        allowStructuredMapKeys = true
    }

    private val client = HttpClient(OkHttp) {
        // Sharing the same Json here means setBody serializes request objects with the settings
        // above.
        install(ContentNegotiation) { json(json) }
        install(WebSockets)
    }

    /**
     * Posts the display name with the stored guest token, and saves the playerId, name and token
     * the server returns. Because createTable and joinTable call this first, each of them makes
     * two HTTP requests.
     */
    suspend fun ensureGuestSession(): ApiResult<GuestAuthResponse> {
        val settings = settingsRepository.current()
        return try {
            val response = client.post("${settings.serverUrl}/api/v1/auth/guest") {
                contentType(ContentType.Application.Json)
                setBody(GuestAuthRequest(settings.displayName, settings.guestToken))
            }
            if (response.status.isSuccess()) {
                val payload = json.decodeFromString(
                    GuestAuthResponse.serializer(),
                    response.bodyAsText(),
                )
                // The session is saved before returning, so later calls send the new token.
                settingsRepository.saveGuestAuth(payload.playerId, payload.displayName, payload.token)
                ApiResult.Ok(payload)
            } else {
                // A non-2xx status carries the server's error code, read from the body.
                ApiResult.Err(parseError(response.bodyAsText()))
            }
        } catch (_: Exception) {
            // Network, decoding and save failures all land here. Unlike server-reported errors,
            // they are built with the extra true argument.
            ApiResult.Err(ErrorCode.INTERNAL_ERROR, true)
        }
    }

    /**
     * A filter is sent only when its flag is true; false omits the parameter rather than sending
     * "false".
     */
    suspend fun listTables(openOnly: Boolean = false, noPasscodeOnly: Boolean = false): ApiResult<List<TableSummary>> {
        val serverUrl = settingsRepository.current().serverUrl
        return try {
            val response = client.get("$serverUrl/api/v1/tables") {
                if (openOnly) parameter("openOnly", "true")
                if (noPasscodeOnly) parameter("noPasscodeOnly", "true")
            }
            if (response.status.isSuccess()) {
                ApiResult.Ok(
                    json.decodeFromString(
                        ListSerializer(TableSummary.serializer()),
                        response.bodyAsText(),
                    ),
                )
            } else {
                ApiResult.Err(parseError(response.bodyAsText()))
            }
        } catch (_: Exception) {
            ApiResult.Err(ErrorCode.INTERNAL_ERROR, true)
        }
    }

    suspend fun createTable(request: CreateTableRequest): ApiResult<CreateTableResponse> {
        val authResult = ensureGuestSession()
        // An auth failure is passed through unchanged, and no table request is made.
        if (authResult is ApiResult.Err) return authResult
        // The token comes from the fresh session response, not from the stored settings.
        val token = (authResult as ApiResult.Ok).value.token
        val serverUrl = settingsRepository.current().serverUrl
        return try {
            val response = client.post("$serverUrl/api/v1/tables") {
                header(HttpHeaders.Authorization, "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            if (response.status.isSuccess()) {
                ApiResult.Ok(
                    json.decodeFromString(
                        CreateTableResponse.serializer(),
                        response.bodyAsText(),
                    ),
                )
            } else {
                ApiResult.Err(parseError(response.bodyAsText()))
            }
        } catch (_: Exception) {
            ApiResult.Err(ErrorCode.INTERNAL_ERROR, true)
        }
    }

    suspend fun joinTable(idOrCode: String, passcode: String?): ApiResult<JoinTableResponse> {
        val authResult = ensureGuestSession()
        if (authResult is ApiResult.Err) return authResult
        val token = (authResult as ApiResult.Ok).value.token
        val serverUrl = settingsRepository.current().serverUrl
        // Table ids ("tbl_...") are used as-is; anything else is treated as a short table code.
        val normalizedId = if (idOrCode.startsWith("tbl_")) idOrCode else DigitNormalizer.normalizeTableCode(idOrCode)
        // The passcode may be null and is normalized the same way whatever form the table id
        // takes.
        val normalizedPasscode = DigitNormalizer.normalizePasscode(passcode)
        return try {
            val response = client.post("$serverUrl/api/v1/tables/$normalizedId/join") {
                header(HttpHeaders.Authorization, "Bearer $token")
                contentType(ContentType.Application.Json)
                setBody(JoinTableRequest(normalizedPasscode))
            }
            if (response.status.isSuccess()) {
                ApiResult.Ok(
                    json.decodeFromString(
                        JoinTableResponse.serializer(),
                        response.bodyAsText(),
                    ),
                )
            } else {
                ApiResult.Err(parseError(response.bodyAsText()))
            }
        } catch (_: Exception) {
            ApiResult.Err(ErrorCode.INTERNAL_ERROR, true)
        }
    }

    /**
     * Suspends for the whole life of the socket. onConnected runs before any message is handled.
     * onDisconnected gets null when the session ends without throwing, or the exception otherwise.
     */
    suspend fun openTableSocket(
        tableId: String,
        ticket: String,
        outbound: Channel<ClientWsMessage>,
        onConnected: suspend () -> Unit,
        onMessage: suspend (ServerWsMessage) -> Unit,
        onDisconnected: suspend (Throwable?) -> Unit,
    ) {
        // Derive the WebSocket scheme from the configured HTTP(S) server URL.
        val baseWsUrl = settingsRepository.current().serverUrl
            .replaceFirst("https://", "wss://")
            .replaceFirst("http://", "ws://")
        val wsUrl = "$baseWsUrl/ws/tables/$tableId?ticket=$ticket"

        try {
            client.webSocket(wsUrl) {
                onConnected()
                // coroutineScope returns only after the writer child finishes, which is why the
                // reader's finally cancels it.
                coroutineScope {
                    // The writer drains outbound in order, sending each message as one JSON text
                    // frame.
                    val writerJob = launch {
                        for (message in outbound) {
                            send(Frame.Text(json.encodeToString(message)))
                        }
                        // A closed outbound channel ends the socket once the queued messages are
                        // sent (a leave is written before the close).
                        this@webSocket.close()
                    }
                    try {
                        // This loop ends when the server closes the socket or the writer's close
                        // completes.
                        for (frame in this@webSocket.incoming) {
                            // Non-text frames, such as binary ones, are ignored.
                            if (frame is Frame.Text) {
                                // Frames that fail to parse are skipped.
                                runCatching {
                                    json.decodeFromString(ServerWsMessage.serializer(), frame.readText())
                                }.getOrNull()?.let { onMessage(it) }
                            }
                        }
                    } finally {
                        // Without this cancel, a still-open outbound channel would keep the scope
                        // and the call suspended after the socket ends.
                        writerJob.cancel()
                    }
                }
            }
            onDisconnected(null)
        } catch (t: Throwable) {
            // Connection failures, and exceptions thrown from the callbacks, all arrive here.
            onDisconnected(t)
        }
    }

    /**
     * A body that is not an ApiErrorResponse, such as an empty or HTML body, falls back to
     * INTERNAL_ERROR.
     */
    private fun parseError(body: String): ErrorCode =
        runCatching { json.decodeFromString(ApiErrorResponse.serializer(), body).code }
            .getOrElse { ErrorCode.INTERNAL_ERROR }
}
