package com.telvovio.hokm.ui.components

import androidx.compose.runtime.Composer

// Composable lambda class
class EmojiReactionComponentsKtExternalSyntheticLambda0(val reaction: ActiveEmojiReaction, val startTimeMs: Long, val durationMs: Long, val offsetX: Float, val offsetY: Float, val index: Int) : Function2<Composer, Int, Any?> {
    /**
     * Passes the captured fields in declaration order, then the Composer and the Int, to
     * EmojiReactionContent.
     */
    override fun invoke(p1: Composer,p2: Int): Any? {
       return EmojiReactionContent(reaction, startTimeMs, durationMs, offsetX, offsetY, index, p1, p2)
    }
}
