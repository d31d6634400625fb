/*
 * Serializable pairing of a table's summary with its seat list.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class TableDetail(
    val summary: TableSummary,
    val seats: List<SeatInfo>
)
