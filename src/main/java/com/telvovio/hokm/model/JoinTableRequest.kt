/*
 * Serializable request to join a table; passcode is null when omitted.
 */
package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

@Serializable
data class JoinTableRequest(
    val passcode: String? = null,
)
