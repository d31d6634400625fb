/*
 * Session link states, including local offline play that never connects.
 */
package com.telvovio.hokm.game

enum class ConnectionStatus {
    OFFLINE_LOCAL,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
}
