/*
 * Holds an API call's outcome: either a value, or an error code plus a network-failure flag.
 */
package com.telvovio.hokm.network

import com.telvovio.hokm.model.ErrorCode

sealed interface ApiResult<out T> {
    data class Ok<T>(val value: T) : ApiResult<T>
    data class Err(val code: ErrorCode, val networkError: Boolean = false) : ApiResult<Nothing>
}
