/*
 * Serializable snapshot of one table's identity, access flags, status, seat counts, config and
 * creation time.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/**
 * The generated serializer needs TableStatus and TableConfig to be serializable too.
 */
@Serializable
data class TableSummary(
    val tableId: String,
    val tableCode: String,
    val name: String,
    val hostName: String,
    val hasPasscode: Boolean,
    val isListed: Boolean,
    val status: TableStatus,
    val maxPlayers: Int,
    val occupiedSeats: Int,
    val humanCount: Int,
    val botCount: Int,
    val config: TableConfig,
    val createdAtEpochMs: Long
)
