package com.telvovio.hokm.ui.components

import androidx.compose.animation.core.Easing
import androidx.compose.runtime.withFrameNanos

/**
 * Drives a 0f..1f animation off the per-frame clock ([withFrameNanos]),
 * passing the eased progress to [onProgress] on every frame until
 * [durationMs] has elapsed. A non-positive duration reports 1f at once.
 */
suspend fun animateFrameProgress(
    durationMs: Int,
    easing: Easing,
    onProgress: (Float) -> Unit,
) {
    if (durationMs <= 0) {
        onProgress(1f)
        return
    }
    // -1 until the first frame arrives; that frame's time becomes the start, so progress always
    // begins at 0.
    var startNanos = -1L
    while (true) {
        val done = withFrameNanos { now ->
            if (startNanos < 0L) startNanos = now
            // For example, 150 ms into a 300 ms run gives 0.5.
            val raw = ((now - startNanos) / 1_000_000f / durationMs).coerceIn(0f, 1f)
            onProgress(easing.transform(raw))
            raw >= 1f
        }
        if (done) break
    }
}
