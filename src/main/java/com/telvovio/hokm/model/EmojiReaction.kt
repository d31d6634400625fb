/*
 * Fixed set of serializable reactions, each carrying its emoji as a string.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
enum class EmojiReaction(val unicode: String) {
    CELEBRATE("🎉"),
    THUMBS_UP("👍"),
    LAUGH("😂"),
    THINKING("🤔"),
    SWEAT("😅"),
    ANGRY("😡"),
    CRY("😭"),
    CROWN("👑")
}
