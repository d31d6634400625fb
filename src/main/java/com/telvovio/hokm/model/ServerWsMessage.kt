/*
 * Declares the closed set of serializable message variants; being a sealed serializable interface,
 * each subtype is encoded with a type discriminator from which the decoder picks the variant.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerWsMessage {
  @Serializable
  data class LobbySnapshot(val table: TableDetail) : ServerWsMessage

  /**
   * Defaulted fields may be missing from input being decoded; an absent events then decodes as an
   * empty list and an absent turnSecondsRemaining as null.
   */
  @Serializable
  data class GameSnapshot(
    val view: PlayerGameView,
    val events: List<GameEvent> = emptyList(),
    val turnSecondsRemaining: Int? = null,
  ) : ServerWsMessage

  @Serializable
  data class ActionRejected(
    val clientActionId: String?,
    val error: ErrorCode,
  ) : ServerWsMessage

  @Serializable
  data class TimerTick(
    val activePlayerId: String,
    val secondsRemaining: Int,
  ) : ServerWsMessage

  @Serializable
  data class EmojiBroadcast(val reaction: PlayerEmojiReaction) : ServerWsMessage

  @Serializable
  data class KickedFromTable(
    val reason: ErrorCode = ErrorCode.NOT_TABLE_HOST,
  ) : ServerWsMessage
}
