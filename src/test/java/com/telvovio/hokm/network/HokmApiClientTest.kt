package com.telvovio.hokm.network

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.persistence.SettingsRepository
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** HokmApiClient against a tiny local HTTP responder: error mapping and the requests it sends. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HokmApiClientTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = mutableListOf<String>()
    /** Status and body per path prefix; the guest login always succeeds. */
    private val replies = mutableMapOf<String, Pair<Int, String>>()
    private val settings = SettingsRepository(ApplicationProvider.getApplicationContext())
    private val client = HokmApiClient(settings)

    @Before
    fun start() {
        server.createContext("/") { ex ->
            requests += "${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst("Authorization")} " +
                ex.requestBody.readBytes().decodeToString()
            val path = ex.requestURI.path
            val (status, body) = if (path.endsWith("/auth/guest")) 200 to """{"playerId":"p_1","displayName":"Ana","token":"tok"}"""
            else replies.entries.first { path.startsWith(it.key) }.value
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        useServer("http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stop() = server.stop(0)

    private fun useServer(url: String) = runBlocking {
        settings.saveSettings("Ana", url, soundEnabled = false, musicEnabled = false, hapticsEnabled = false, fastBots = false)
    }

    @Test
    fun errorsMapToCodesAndNetworkFailuresAreFlagged() = runBlocking {
        replies["/api/v1/tables/"] = 404 to """{"code":"TABLE_NOT_FOUND","message":"gone"}"""
        assertEquals(ApiResult.Err(ErrorCode.TABLE_NOT_FOUND), client.joinTable("tbl_1", null))

        // A body that is not an error response (a proxy's HTML page) is an internal error, not a network one.
        replies["/api/v1/tables"] = 502 to "<html>Bad gateway</html>"
        assertEquals(ApiResult.Err(ErrorCode.INTERNAL_ERROR), client.listTables())

        // A server that answers 200 with something that is not a table list fails as a network error.
        replies["/api/v1/tables"] = 200 to "<html>captive portal</html>"
        assertEquals(ApiResult.Err(ErrorCode.INTERNAL_ERROR, networkError = true), client.listTables())

        // Nothing listens: every call fails as a network error.
        val closedPort = ServerSocket(0).use { it.localPort }
        useServer("http://127.0.0.1:$closedPort")
        assertEquals(ApiResult.Err(ErrorCode.INTERNAL_ERROR, networkError = true), client.listTables())
        assertEquals(ApiResult.Err(ErrorCode.INTERNAL_ERROR, networkError = true), client.joinTable("ABC123", null))
    }

    @Test
    fun requestsCarryFiltersNormalizedCodesAndTheGuestToken() = runBlocking {
        replies["/api/v1/tables"] = 200 to "[]"
        assertEquals(ApiResult.Ok(emptyList<Any>()), client.listTables(openOnly = true))
        assertTrue(requests.last(), requests.last().startsWith("GET /api/v1/tables?openOnly=true "))

        replies["/api/v1/tables/"] = 403 to """{"code":"INVALID_PASSCODE"}"""
        // Persian digits in a code and a passcode become ASCII; the code is upper-cased, the passcode trimmed.
        client.joinTable(" ab۱۲c ", " ۱۲۳۴ ")
        assertEquals("""POST /api/v1/tables/AB12C/join Bearer tok {"passcode":"1234"}""", requests.last())
        // A table id is sent as it is; a blank passcode is sent as null.
        client.joinTable("tbl_aB", "  ")
        assertEquals("""POST /api/v1/tables/tbl_aB/join Bearer tok {"passcode":null}""", requests.last())
        // The guest login before each join stored the server's identity.
        assertEquals("p_1", settings.current().guestPlayerId)
        assertEquals("tok", settings.current().guestToken)
    }
}
