/*
 * Models every message a client may send as one sealed, serializable hierarchy, so
 * kotlinx.serialization can encode and decode any subtype polymorphically through the interface,
 * tagging each with its serial name.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
sealed interface ClientWsMessage {

    @Serializable
    data object RequestSync : ClientWsMessage

    @Serializable
    data class SetReady(val ready: Boolean) : ClientWsMessage

    @Serializable
    data object LeaveTable : ClientWsMessage

    @Serializable
    data object StartGame : ClientWsMessage

    /**
     * Both fields carry defaults, so a payload that omits them decodes as a MEDIUM bot with a null
     * seatIndex.
     */
    @Serializable
    data class AddBot(
        val difficulty: BotDifficulty = BotDifficulty.MEDIUM,
        val seatIndex: Int? = null
    ) : ClientWsMessage

    @Serializable
    data class SwapSeat(val targetSeatIndex: Int) : ClientWsMessage

    /**
     * isListed defaults to null, so a payload without it still decodes.
     */
    @Serializable
    data class UpdateTableConfig(val config: TableConfig, val isListed: Boolean? = null) : ClientWsMessage

    @Serializable
    data class RemoveSeat(val seatIndex: Int) : ClientWsMessage

    @Serializable
    data class UpdatePasscode(val newPasscode: String?) : ClientWsMessage
    
    @Serializable
    data class SubmitGameAction(
        val clientActionId: String,
        val expectedVersion: Long,
        val action: GameAction
    ) : ClientWsMessage

    @Serializable
    data class SendEmoji(val emoji: EmojiReaction) : ClientWsMessage
}
