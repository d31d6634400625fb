/*
 * Shows each emitted error code as a snackbar, with the message text built by GameTextFormatter
 * from the given context.
 */
package com.telvovio.hokm.lobby

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.model.ErrorCode
import kotlinx.coroutines.flow.FlowCollector

internal class ErrorSnackbarCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context
) : FlowCollector<ErrorCode> {
    override suspend fun emit(value: ErrorCode) {
        val message = GameTextFormatter.errorMessage(context, value)
        // showSnackbar suspends until the snackbar is dismissed, so a later code is shown only
        // after this one goes away.
        snackbarHostState.showSnackbar(message)
    }
}
