/*
 * One deal animation to play: its id and kind, two seat indices, and the viewer's card counts
 * before and after.
 */
package com.telvovio.hokm.ui.components

data class DealAnimationRequest(
    val id: Long,
    val kind: DealAnimationKind,
    val hakemSeatIndex: Int,
    val viewerSeatIndex: Int,
    val initialViewerCardCount: Int,
    val targetViewerCardCount: Int,
)
