/*
 * Serializable guest sign-in request: a display name, plus a token that is null unless supplied.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class GuestAuthRequest(
    val displayName: String,
    val existingToken: String? = null
)
