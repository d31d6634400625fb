/*
 * Card suits with a red flag and Unicode symbol; declaration order also sets deck order.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class Suit(val isRed: Boolean, val symbol: String) {
    SPADES(isRed = false, symbol = "\u2660"),
    HEARTS(isRed = true, symbol = "\u2665"),
    CLUBS(isRed = false, symbol = "\u2663"),
    DIAMONDS(isRed = true, symbol = "\u2666")
}
