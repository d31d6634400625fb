/*
 * Pairs a TableDetail with a wsTicket string as one serializable response object.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class JoinTableResponse(
    val table: TableDetail,
    val wsTicket: String,
)
