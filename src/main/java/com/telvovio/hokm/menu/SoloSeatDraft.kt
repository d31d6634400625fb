/*
 * Holds one seat's editable setup: its index, its name, a bot flag and the bot's difficulty.
 */
package com.telvovio.hokm.menu

import com.telvovio.hokm.model.BotDifficulty

internal data class SoloSeatDraft(
    val seatIndex: Int,
    val name: String,
    val isBot: Boolean,
    val difficulty: BotDifficulty,
)
