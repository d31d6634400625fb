/*
 * Serializable reply pairing the created table's details with its wsTicket string.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateTableResponse(
    val table: TableDetail,
    val wsTicket: String
)
