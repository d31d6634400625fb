/*
 * Builds each suit-rank card once, grouped by suit in enum order.
 */
package com.telvovio.hokm.model

object StandardDeck {
    val allCards: List<Card> = buildList(52) {
        for (suit in Suit.entries) {
            for (rank in Rank.entries) {
                add(Card(suit, rank))
            }
        }
    }
}
