package com.telvovio.hokm.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

// Composable lambda class
class EmojiReactionComponentsKtExternalSyntheticLambda9(val items: List<Any?>, val positions: Map<Any?, Any?>, val startTimeMs: Long, val origin: Offset, val modifier: Modifier, val index: Int, val count: Int) : Function2<Composer, Int, Any?> {
    /**
     * index and count are both Int, so swapping them still compiles; keep the order matching
     * EmojiReactionOverlay.
     */
    override fun invoke(p1: Composer,p2: Int): Any? {
       return EmojiReactionOverlay(items, positions, startTimeMs, origin, modifier, index, count, p1, p2)
    }
}
