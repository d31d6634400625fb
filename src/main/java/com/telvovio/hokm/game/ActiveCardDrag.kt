/*
 * Holds a dragged card with its root-space origin and current translation.
 */
package com.telvovio.hokm.game

import androidx.compose.ui.geometry.Offset
import com.telvovio.hokm.model.Card

internal data class ActiveCardDrag(
    val card: Card,
    val originInRoot: Offset,
    val translation: Offset,
)
