/*
 * Pairs an emoji reaction with its sender's name and team, plus a flag marking the viewer's own
 * reactions.
 */
package com.telvovio.hokm.ui.components

import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.TeamId

data class ActiveEmojiReaction(
    val reaction: PlayerEmojiReaction,
    val senderName: String,
    val senderTeam: TeamId,
    val isFromViewer: Boolean
)
