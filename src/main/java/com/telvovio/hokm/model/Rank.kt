package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/**
 * Declaration order sets the StandardDeck card sequence, so reordering changes it.
 */
@Serializable
enum class Rank(val power: Int, val symbol: String) {
    TWO(power = 2, symbol = "2"),
    THREE(power = 3, symbol = "3"),
    FOUR(power = 4, symbol = "4"),
    FIVE(power = 5, symbol = "5"),
    SIX(power = 6, symbol = "6"),
    SEVEN(power = 7, symbol = "7"),
    EIGHT(power = 8, symbol = "8"),
    NINE(power = 9, symbol = "9"),
    TEN(power = 10, symbol = "10"),
    JACK(power = 11, symbol = "J"),
    QUEEN(power = 12, symbol = "Q"),
    KING(power = 13, symbol = "K"),
    ACE(power = 14, symbol = "A")
}
