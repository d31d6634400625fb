/*
 * Turns each Unit emitted on a flow into one call of the back-to-browser callback.
 */
package com.telvovio.hokm.lobby

import kotlinx.coroutines.flow.FlowCollector

internal class BackToBrowserCollector(
    private val onBackToBrowser: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onBackToBrowser()
    }
}
