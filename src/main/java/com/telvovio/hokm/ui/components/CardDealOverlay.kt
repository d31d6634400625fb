/*
 * Animates card backs flying from a small deck at the table centre to the seats for one
 * DealAnimationRequest, and reports a sound cue per card, the viewer's growing hand count and the
 * end of the deal. The flight list and the animation state are remembered per request.id. A
 * LaunchedEffect starts one coroutine per flight that writes eased progress into a shared state
 * map. The composable body reads that map to place each card on a quadratic Bezier arc, using
 * resolveTarget and evalQuadBezier. Window positions are turned into overlay-local pixels by
 * subtracting overlayRootOffset, and a separate coroutine shrinks and fades the deck.
 */
package com.telvovio.hokm.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

@Composable
fun CardDealOverlay(
    request: DealAnimationRequest?,
    tableCenter: Offset,
    seatTargets: Map<Int, Offset>,
    handTrayCenter: Offset,
    overlayRootOffset: Offset,
    onCardDealtSound: (Int) -> Unit,
    onViewerCardsArrived: (Int) -> Unit,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With a null request nothing is drawn and no effect runs.
    if (request == null) return
    val density = LocalDensity.current

    val cardW = 42.dp
    val cardH = 60.dp
    // Half sizes in pixels centre a card on a point, because every offset below subtracts them
    // from that point.
    val halfW = with(density) { (cardW / 2f).toPx() }
    val halfH = with(density) { (cardH / 2f).toPx() }

    // The container size stays zero until the first layout, so the body skips drawing until both
    // dimensions are positive.
    var containerSize by remember { mutableStateOf(IntSize.Zero) }

    val flights =
        remember(request.id) {
            when (request.kind) {
                // Five cards go to the hakem, started 360 ms apart, so the last one starts at 1440
                // ms; the arc heights cycle through 70, 84 and 98 px.
                DealAnimationKind.INITIAL_5_TO_HAKEM ->
                    (0 until 5).map { i ->
                        DealFlight(
                            index = i,
                            targetSeat = request.hakemSeatIndex,
                            delayMs = i * 360L,
                            durationMs = 640L,
                            spinDeg = if (i % 2 == 0) 18f else -16f,
                            arcHeightPx = 70f + (i % 3) * 14f,
                        )
                    }

                // Sixteen cards go round-robin from the hakem seat: with hakemSeatIndex 2 the
                // seats run 2, 3, 0, 1, 2 and so on, so each of the four seats gets four cards,
                // and the last one starts at 3600 ms.
                DealAnimationKind.COMPLETE_DEAL_TO_ALL -> {
                    (0 until 16).map { i ->
                        val seat = (request.hakemSeatIndex + i) % 4
                        DealFlight(
                            index = i,
                            targetSeat = seat,
                            delayMs = i * 240L,
                            durationMs = 580L,
                            spinDeg = if (i % 2 == 0) 22f else -20f,
                            arcHeightPx = 64f + (i % 4) * 10f,
                        )
                    }
                }
            }
        }

    // Keys are flight indices and values are progress, so a card is drawn only while its index is
    // present in the map.
    val progressMap = remember(request.id) { mutableStateMapOf<Int, Float>() }
    var deckVisible by remember(request.id) { mutableStateOf(true) }
    var deckScale by remember(request.id) { mutableFloatStateOf(1f) }
    var deckAlpha by remember(request.id) { mutableFloatStateOf(1f) }

    // These let the long-running effect call the newest callbacks without restarting when the
    // caller passes new lambdas.
    val latestOnCardDealtSound by rememberUpdatedState(onCardDealtSound)
    val latestOnViewerCardsArrived by rememberUpdatedState(onViewerCardsArrived)
    val latestOnFinished by rememberUpdatedState(onFinished)

    // A new request.id cancels the previous coroutines and starts again from a full, opaque deck.
    LaunchedEffect(request.id) {
        progressMap.clear()
        deckVisible = true
        deckScale = 1f
        deckAlpha = 1f

        // The floor of 1 avoids dividing by zero when none of the flights go to the viewer's seat.
        val viewerFlightCount =
            flights.count { it.targetSeat == request.viewerSeatIndex }.coerceAtLeast(1)
        var viewerArrivalCount = 0

        val animationJobs =
            flights.map { flight ->
                launch {
                    if (flight.delayMs > 0L) delay(flight.delayMs)
                    latestOnCardDealtSound(flight.index)
                    // Setting 0 before the animation makes the card appear at the origin as soon
                    // as its delay ends.
                    progressMap[flight.index] = 0f

                    animateFrameProgress(
                        durationMs = flight.durationMs.toInt(),
                        easing = FastOutSlowInEasing,
                    ) { t ->
                        progressMap[flight.index] = t
                    }

                    // Removing the entry hides the card once it has landed.
                    progressMap.remove(flight.index)

                    if (flight.targetSeat == request.viewerSeatIndex) {
                        viewerArrivalCount += 1
                        val delta =
                            request.targetViewerCardCount - request.initialViewerCardCount
                        // Arrivals report a proportional count: with initial 0, target 5 and four
                        // viewer flights, the values are round(1.25)=1, round(2.5)=3 and
                        // round(3.75)=4.
                        val partial =
                            request.initialViewerCardCount +
                                (viewerArrivalCount * delta.toFloat() / viewerFlightCount).roundToInt()
                        latestOnViewerCardsArrived(
                            if (viewerArrivalCount >= viewerFlightCount) {
                                request.targetViewerCardCount
                            } else {
                                partial
                            }.coerceIn(0, request.targetViewerCardCount),
                        )
                    }
                }
            }

        // The deck fade starts 180 ms after the latest flight starts, for example at 1620 ms for
        // the initial deal. Over 340 ms it scales the deck from 1 down to 0.65 and fades its alpha
        // from 1 to 0.
        val lastLaunch = flights.maxOfOrNull { it.delayMs } ?: 0L
        launch {
            delay(lastLaunch + 180L)
            animateFrameProgress(
                durationMs = 340,
                easing = FastOutSlowInEasing,
            ) { t ->
                deckScale = 1f - (0.35f * t)
                deckAlpha = 1f - t
            }
            deckVisible = false
        }

        // Only the flight jobs are joined, not the deck fade. After them the target count is
        // reported once more, and then onFinished is called.
        animationJobs.forEach { it.join() }
        latestOnViewerCardsArrived(request.targetViewerCardCount)
        latestOnFinished()
    }

    // Forcing left-to-right keeps pixel offsets measured from the left edge, so cards land in the
    // same place under right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier =
                modifier
                    .fillMaxSize()
                    .onSizeChanged { containerSize = it },
            contentAlignment = Alignment.TopStart,
        ) {
            val w = containerSize.width.toFloat()
            val h = containerSize.height.toFloat()
            if (w <= 0f || h <= 0f) return@Box

            // When tableCenter is Offset.Zero, meaning it was not captured, the deck sits at the
            // horizontal centre and slightly above the vertical middle.
            val fallbackOrigin = Offset(w * 0.5f, h * 0.44f)
            val globalOrigin =
                if (tableCenter != Offset.Zero) tableCenter - overlayRootOffset else fallbackOrigin

            if (deckVisible) {
                // Draw the deck from the bottom card up.
                for (stack in 2 downTo 0) {
                    // Each pile level shifts up and left by 2.5 dp. Stack 2 is drawn first, so the
                    // unshifted stack 0 lies on top.
                    val spread = with(density) { (stack * 2.5f).dp.toPx() }
                    PlayingCardBack(
                        modifier =
                            Modifier
                                .offset {
                                    IntOffset(
                                        (globalOrigin.x - halfW - spread).roundToInt(),
                                        (globalOrigin.y - halfH - spread).roundToInt(),
                                    )
                                }
                                .graphicsLayer {
                                    scaleX = deckScale
                                    scaleY = deckScale
                                    alpha = deckAlpha
                                },
                        width = cardW,
                        height = cardH,
                    )
                }
            }

            // Flights whose index has no progress entry are skipped, which covers both cards still
            // waiting and cards already landed.
            flights.forEach { flight ->
                val t = progressMap[flight.index] ?: return@forEach
                val target =
                    resolveTarget(
                        request = request,
                        handTrayCenter = handTrayCenter,
                        overlayRootOffset = overlayRootOffset,
                        seatTargets = seatTargets,
                        w = w,
                        h = h,
                        seatIndex = flight.targetSeat,
                    )
                // The control point sits halfway across and arcHeightPx above the higher endpoint,
                // which has the smaller y, so the path bows upward.
                val control =
                    Offset(
                        x = (globalOrigin.x + target.x) / 2f,
                        y = min(globalOrigin.y, target.y) - flight.arcHeightPx,
                    )
                val pos = evalQuadBezier(globalOrigin, control, target, t)
                // The scale swells from 0.88 at both ends of the flight to 1.06 at t=0.5.
                val scale = 0.88f + (0.18f * sin(t * PI).toFloat())
                // The card fades over the last 15% of its flight: t=0.925 gives 0.5 and t=1 gives
                // 0.
                val alpha =
                    if (t > 0.85f) ((1f - t) / 0.15f).coerceIn(0f, 1f) else 1f

                PlayingCardBack(
                    modifier =
                        Modifier
                            .offset {
                                IntOffset(
                                    (pos.x - halfW).roundToInt(),
                                    (pos.y - halfH).roundToInt(),
                                )
                            }
                            .graphicsLayer {
                                // Rotation grows linearly with progress, reaching spinDeg on
                                // landing.
                                rotationZ = flight.spinDeg * t
                                scaleX = scale
                                scaleY = scale
                                this.alpha = alpha
                            },
                    width = cardW,
                    height = cardH,
                )
            }
        }
    }
}

/**
 * The target is chosen in three steps. The viewer's own seat uses the hand tray centre if it was
 * captured. Otherwise the captured seat position is used, and failing that a fixed fraction of the
 * overlay size.
 */
private fun resolveTarget(
    request: DealAnimationRequest,
    handTrayCenter: Offset,
    overlayRootOffset: Offset,
    seatTargets: Map<Int, Offset>,
    w: Float,
    h: Float,
    seatIndex: Int,
): Offset {
    // floorMod keeps the seat position relative to the viewer within 0..3 even when seatIndex is
    // below the viewer's; for example, seat 0 with viewer 3 gives 1.
    val relative = Math.floorMod(seatIndex - request.viewerSeatIndex, 4)
    if (relative == 0 && handTrayCenter != Offset.Zero) {
        return handTrayCenter - overlayRootOffset
    }
    val captured = seatTargets[seatIndex]
    // Offset.Zero is treated as not captured and falls through to the fixed positions.
    if (captured != null && captured != Offset.Zero) {
        return captured - overlayRootOffset
    }
    // Fallback positions relative to the viewer's seat.
    return when (relative) {
        // Relative 0 lands at the bottom centre, 1 on the right, 2 at the top and 3 on the left.
        0 -> Offset(w * 0.50f, h * 0.85f)
        1 -> Offset(w * 0.84f, h * 0.44f)
        2 -> Offset(w * 0.50f, h * 0.16f)
        else -> Offset(w * 0.16f, h * 0.44f)
    }
}

/**
 * Evaluates (1-t)²·p0 + 2(1-t)t·p1 + t²·p2, which gives p0 at t=0, p2 at t=1 and (p0 + 2·p1 +
 * p2)/4 at t=0.5.
 */
private fun evalQuadBezier(
    p0: Offset,
    p1: Offset,
    p2: Offset,
    t: Float,
): Offset {
    val inv = 1f - t
    return Offset(
        x = inv * inv * p0.x + 2f * inv * t * p1.x + t * t * p2.x,
        y = inv * inv * p0.y + 2f * inv * t * p1.y + t * t * p2.y,
    )
}
