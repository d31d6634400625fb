/*
 * Groups the draw entries, landing and flight counters, ace flag and a skip callback into one
 * read-only value.
 */
package com.telvovio.hokm.game

import com.telvovio.hokm.model.HakemDrawEntry

data class HakemDrawTableState(
    val draws: List<HakemDrawEntry>,
    val landedCount: Int,
    val flyingIndex: Int,
    val flightProgress: Float,
    val aceRevealed: Boolean,
    val onSkip: () -> Unit
)
