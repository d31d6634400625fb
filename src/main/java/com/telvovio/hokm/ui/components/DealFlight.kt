package com.telvovio.hokm.ui.components

// Plan for a single in-flight dealt card: when it launches (delayMs), how long it travels
// (durationMs), which seat it lands on, and small per-card flourishes (spin, arc).
internal data class DealFlight(
    val index: Int,
    val targetSeat: Int,
    val delayMs: Long,
    val durationMs: Long,
    val spinDeg: Float,
    val arcHeightPx: Float,
)
