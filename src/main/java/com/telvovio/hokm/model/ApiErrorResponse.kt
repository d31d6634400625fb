/*
 * Serializable error body: an ErrorCode plus an optional message, null when omitted.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponse(
    val code: ErrorCode,
    val message: String? = null,
)
