/*
 * Holds one mote's parameters: fractional position and speed, radius and sway in dp, phase in
 * radians, and base alpha.
 */
package com.telvovio.hokm.menu

internal data class SplashDustMote(
    val xFraction: Float,
    val yStartFraction: Float,
    val speedFractionPerSec: Float,
    val radiusDp: Float,
    val swayAmplitudeDp: Float,
    val phaseRad: Float,
    val baseAlpha: Float,
)
