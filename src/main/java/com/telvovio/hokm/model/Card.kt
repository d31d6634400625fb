/*
 * Serializable card of a suit and rank, printed as rank symbol then suit symbol.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable
import kotlin.comparisons.compareValuesBy

@Serializable
data class Card(val suit: Suit, val rank: Rank) : Comparable<Card> {
    /**
     * Groups cards by suit ordinal, then negated power puts stronger ranks first within a suit.
     */
    override fun compareTo(other: Card): Int {
        return compareValuesBy(this, other,
            { it.suit.ordinal },
            { -it.rank.power }
        )
    }

    override fun toString(): String {
        return "${rank.symbol}${suit.symbol}"
    }
}
