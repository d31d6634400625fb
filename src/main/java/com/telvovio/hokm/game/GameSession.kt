/*
 * Contract a game backend gives the UI: the viewer's game view, events, errors, emoji reactions,
 * connection state, turn timer and pending pass-and-play player as flows. Actions and emojis are
 * sent through suspending calls. The pass-and-play curtain is acknowledged and the session
 * released through plain calls.
 */
package com.telvovio.hokm.game

import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.PlayerGameView
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface GameSession {
    val playerView: StateFlow<PlayerGameView?>
    val events: SharedFlow<GameEvent>
    val errors: SharedFlow<ErrorCode>
    val emojiReactions: SharedFlow<PlayerEmojiReaction>
    val connectionStatus: StateFlow<ConnectionStatus>
    val turnSecondsRemaining: StateFlow<Int?>
    val pendingPassAndPlayPlayerId: StateFlow<String?>

    suspend fun submit(action: GameAction)

    suspend fun sendEmoji(emoji: EmojiReaction)

    fun acknowledgePassAndPlayCurtain()

    fun close()
}
