/*
 * Plays a timed studio splash in Jetpack Compose, then calls onFinished once the exit fade is
 * over. A frame loop turns frame timestamps into one elapsed-milliseconds value. Every visual
 * property is derived from that value through segmentProgress time windows and the easing helpers,
 * so each frame recomposes and redraws from the clock alone. A tap inside an allowed window stores
 * the skip time; this swaps the natural exit timing for a shorter fade and pushes the loader bar
 * toward full. Drawing is layered: a backdrop with rotating hexagons and dust motes, a logo block
 * with glow, sweeping ring and shine, titles, and a bottom loading bar.
 */
package com.telvovio.hokm.menu

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvovio.hokm.R
import com.telvovio.hokm.ui.theme.HokmColors
import com.telvovio.hokm.ui.theme.EnglishDisplayFontFamily
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

/**
 * Owns the whole timeline; nothing outside elapsedMs and skipRequestedAtMs decides what is drawn,
 * so changing a timing means editing the windows below together with the constants at the end.
 */
@Composable
fun StudioSplashScreen(onFinished: () -> Unit) {
    // Milliseconds since the first rendered frame, rewritten every frame by the effect below; all
    // animation values read it.
    var elapsedMs by remember { mutableFloatStateOf(0f) }
    // Null until a valid tap; then holds the elapsedMs value at the moment of the tap, which
    // becomes the start of the skip exit.
    var skipRequestedAtMs by remember { mutableStateOf<Float?>(null) }
    // Set once the exit has finished; it stops the frame loop and makes later taps do nothing.
    var completed by remember { mutableStateOf(false) }
    // The effect is keyed on Unit and never restarts, so this keeps it calling the newest
    // onFinished lambda rather than the one captured at first composition.
    val currentOnFinished by rememberUpdatedState(onFinished)

    // Advances the timeline on each frame until the natural or skip exit has finished.
    LaunchedEffect(Unit) {
        // A value of -1 marks that no frame has arrived yet; the first frame's timestamp becomes
        // time zero, so the timeline starts when drawing starts, not at composition.
        var startNanos = -1L
        while (!completed) {
            // withFrameNanos suspends until the next frame and returns the lambda's Boolean, which
            // tells the loop whether to stop.
            val shouldFinish = withFrameNanos { frameNanos ->
                if (startNanos < 0L) startNanos = frameNanos
                // Nanoseconds are divided by one million to get milliseconds; the clamp keeps the
                // value from going negative.
                val currentElapsed = ((frameNanos - startNanos) / 1_000_000f).coerceAtLeast(0f)
                elapsedMs = currentElapsed
                val skipAt = skipRequestedAtMs
                // With a skip, the end is measured from the tap: a tap at 1000 ms ends at 1260 ms.
                // Without one, the splash ends at 2750 ms.
                val reachedEnd = if (skipAt != null) {
                    currentElapsed - skipAt >= SKIP_EXIT_DURATION_MS
                } else {
                    currentElapsed >= TOTAL_SPLASH_DURATION_MS
                }
                if (reachedEnd) completed = true
                reachedEnd
            }
            // Breaking here leaves the loop on the same frame, without waiting for the completed
            // check on the next pass.
            if (shouldFinish) break
        }
        // Reached only after the loop exits normally; if the composable leaves composition first,
        // the effect is cancelled and this call does not run.
        currentOnFinished()
    }

    val skipAt = skipRequestedAtMs
    // Exit progress runs from 0 to 1 over 260 ms after a skip, or otherwise from 2400 to 2750 ms.
    // At 2575 ms the progress is 0.5, which eases to 0.5, giving 50% alpha and 1.015 scale.
    val exitProgress = skipAt?.let { skipStart ->
        ((elapsedMs - skipStart) / SKIP_EXIT_DURATION_MS).coerceIn(0f, 1f)
    } ?: ((elapsedMs - NATURAL_EXIT_START_MS) / NATURAL_EXIT_DURATION_MS).coerceIn(0f, 1f)
    val smoothExit = easeInOutCubic(exitProgress)
    val exitAlpha = 1f - smoothExit
    // The content grows by at most 3% while it fades out.
    val exitScale = 1f + smoothExit * 0.03f

    // The general reveal factor reaches 1 at 900 ms.
    val birth = easeOutCubic(segmentProgress(elapsedMs, 0f, 900f))
    // Oscillates between 0.76 and 1.0, with a period of about 1.85 s, to make the glow pulse.
    val breathing = 0.88f + 0.12f * sin(elapsedMs * 0.0034f)
    // Grows from 0.72 to 1 but overshoots on the way; at 70% of the 780 ms window the eased value
    // is about 1.117, so the scale is about 1.03.
    val logoScale = 0.72f + 0.28f * easeOutOvershoot(segmentProgress(elapsedMs, 0f, 780f))
    val logoAlpha = easeOutCubic(segmentProgress(elapsedMs, 0f, 450f))
    // Drives the ring arc from 120 to 980 ms.
    val sweep = easeInOutCubic(segmentProgress(elapsedMs, 120f, 980f))
    // Left linear, so the shine band moves across the logo at a constant speed between 760 and
    // 1460 ms.
    val shine = segmentProgress(elapsedMs, 760f, 1460f)
    val wordmark = easeOutCubic(segmentProgress(elapsedMs, 620f, 1200f))
    val divider = easeOutCubic(segmentProgress(elapsedMs, 880f, 1320f))
    val subtitle = easeOutCubic(segmentProgress(elapsedMs, 1000f, 1450f))
    val loadingAlpha = easeOutCubic(segmentProgress(elapsedMs, 550f, 950f))
    // The loader fills from 400 to 2350 ms, just before the natural exit starts.
    val naturalProgress = easeInOutCubic(segmentProgress(elapsedMs, 400f, 2350f))
    // A skip fills the loader up to the end while the exit animation runs.
    val displayProgress = if (skipRequestedAtMs != null) {
        (1f - naturalProgress) * smoothExit + naturalProgress
    } else {
        naturalProgress
    }
    // Paired with indication = null, so a tap shows no ripple.
    val skipInteractionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0D0806))
            .clickable(
                interactionSource = skipInteractionSource,
                indication = null,
            ) {
                // Skipping is only allowed once, after the intro has started and before the natural exit.
                if (
                    !completed &&
                    skipRequestedAtMs == null &&
                    elapsedMs >= SKIP_ELIGIBLE_MS &&
                    elapsedMs < NATURAL_EXIT_START_MS
                ) {
                    // The current time is stored, and the exit math above starts counting from it
                    // on the next frame.
                    skipRequestedAtMs = elapsedMs
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = exitAlpha },
        ) {
            // The glow center sits at 45% of the height, and the radius is 78% of the larger side,
            // so the gradient reaches every corner.
            val center = Offset(size.width * 0.5f, size.height * 0.45f)
            val radius = max(size.width, size.height) * 0.78f
            drawRect(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0f to Color(0xFF2D1C12),
                        0.46f to Color(0xFF19100B),
                        1f to Color(0xFF0D0806),
                    ),
                    center = center,
                    radius = radius,
                ),
            )

            // The hexagons start at 94% size and settle to full size as birth reaches 1.
            val geometryBirth = 0.94f + 0.06f * birth
            // This gives 2.5 degrees of rotation per second.
            val rotation = elapsedMs * 0.0025f
            // Each pair is a ring radius and a peak stroke alpha. Even-indexed rings start at 30°
            // and turn forward; the odd ring starts at 0° and turns backward at 0.7 times the
            // speed.
            listOf(
                132.dp to 0.075f,
                186.dp to 0.060f,
                248.dp to 0.045f,
            ).forEachIndexed { index, (ringRadius, strokeAlpha) ->
                drawHexagonOutline(
                    center = center,
                    radiusPx = ringRadius.toPx() * geometryBirth,
                    rotationDeg = if (index % 2 == 0) 30f + rotation * 1f else 0f + rotation * -0.7f,
                    color = HokmColors.BrassGold.copy(alpha = strokeAlpha * birth),
                    strokeWidthPx = 1.2.dp.toPx(),
                )
            }

            // Time in seconds, because the mote speeds are height fractions per second.
            val moteT = elapsedMs / 1000f
            val dustVisibility = easeOutCubic(segmentProgress(elapsedMs, 150f, 800f))
            for (mote in DustMotes) {
                // The motes rise by lowering y. Kotlin's % keeps the sign of the left operand, so
                // a negative result is shifted by +1 on the next line to wrap into 0..1. For
                // example, 0.86 − 20 s × 0.055 = −0.24 gives a fraction of 0.76.
                val y = (mote.yStartFraction - moteT * mote.speedFractionPerSec) % 1f
                val fraction = (y + 1f) % 1f
                val xSway = sin(moteT * 1.4f + mote.phaseRad) * mote.swayAmplitudeDp.dp.toPx()
                val x = mote.xFraction * size.width + xSway
                val fadeY = fraction * size.height
                // This is 0 at the top and bottom edges and 1 at mid-height, so a mote's alpha
                // ranges from 35% to 100% of its base value.
                val alphaByHeight = sin(fraction * PI.toFloat()).coerceIn(0f, 1f)
                val alpha = mote.baseAlpha * dustVisibility * (0.35f + 0.65f * alphaByHeight)
                drawCircle(
                    color = HokmColors.BrassLight.copy(alpha = alpha),
                    radius = mote.radiusDp.dp.toPx(),
                    center = Offset(x, fadeY),
                )
            }
        }

        // The central stack fades and scales with the exit, while the backdrop Canvas above only
        // fades.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 28.dp)
                .graphicsLayer {
                    alpha = exitAlpha
                    scaleX = exitScale
                    scaleY = exitScale
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The glow and ring Canvas sits underneath the logo disc in the same 228 dp box, both
            // centered.
            Box(
                modifier = Modifier.size(228.dp),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val center = Offset(size.width / 2f, size.height / 2f)
                    // The glow radius grows from 85% to 100% with birth, and its alpha also
                    // follows the breathing pulse.
                    val bloom = 0.85f + 0.15f * birth
                    drawCircle(
                        brush = Brush.radialGradient(
                            0f to HokmColors.BrassLight.copy(alpha = 0.28f * birth * breathing),
                            0.48f to HokmColors.BrassGold.copy(alpha = 0.14f * birth * breathing),
                            1f to Color.Transparent,
                            center = center,
                            radius = size.minDimension * 0.56f * bloom,
                        ),
                        radius = size.minDimension * 0.56f * bloom,
                        center = center,
                    )

                    // At 196 dp, the ring sits between the 176 dp logo disc and the 228 dp box
                    // edge.
                    val ringSize = 196.dp.toPx()
                    val ringTopLeft = Offset(center.x - ringSize / 2f, center.y - ringSize / 2f)
                    val ringStroke = Size(ringSize, ringSize)
                    // A faint full guide circle appears once the sweep passes 5% and brightens as
                    // the sweep goes on.
                    if (sweep > 0.05f) {
                        drawArc(
                            color = HokmColors.BrassGold.copy(alpha = 0.16f * sweep),
                            startAngle = 0f,
                            sweepAngle = 360f,
                            useCenter = false,
                            topLeft = ringTopLeft,
                            size = ringStroke,
                            style = Stroke(width = 1.dp.toPx()),
                        )
                    }

                    // The bright arc starts at the top (−90°) and grows clockwise to a full
                    // circle. arcFade then dims it to 35% between 1020 and 1650 ms.
                    val sweepAngle = 360f * sweep
                    val arcFade = 1f - segmentProgress(elapsedMs, 1020f, 1650f) * 0.65f
                    if (sweepAngle > 1f) {
                        drawArc(
                            brush = Brush.sweepGradient(
                                0f to HokmColors.BrassGold.copy(alpha = 0.18f * arcFade),
                                0.50f to HokmColors.BrassGold.copy(alpha = 0.72f * arcFade),
                                1f to Color(0xFFFFF7DA).copy(alpha = 0.95f * arcFade),
                                center = center,
                            ),
                            startAngle = -90f,
                            sweepAngle = sweepAngle,
                            useCenter = false,
                            topLeft = ringTopLeft,
                            size = ringStroke,
                            style = Stroke(width = 2.6.dp.toPx(), cap = StrokeCap.Round),
                        )

                        // The head dot follows the arc's end and is hidden once the sweep is
                        // nearly closed. At sweep 0.25 the angle is 0 radians, which puts the dot
                        // at the right edge of the ring.
                        if (sweep < 0.99f) {
                            val headAngle = ((-90f + sweepAngle) * (PI / 180.0)).toFloat()
                            val headRadius = ringSize / 2f
                            val headPoint = Offset(
                                x = center.x + headRadius * cos(headAngle),
                                y = center.y + headRadius * sin(headAngle),
                            )
                            drawCircle(
                                color = HokmColors.BrassLight.copy(alpha = 0.38f * arcFade),
                                radius = 8.dp.toPx(),
                                center = headPoint,
                            )
                            drawCircle(
                                color = Color(0xFFFFF8DF).copy(alpha = 0.95f * arcFade),
                                radius = 3.2.dp.toPx(),
                                center = headPoint,
                            )
                        }
                    }
                }

                // The layer scale and alpha are applied before the clip, so the background, border
                // and image all scale together as one disc.
                Box(
                    modifier = Modifier
                        .size(176.dp)
                        .graphicsLayer {
                            scaleX = logoScale
                            scaleY = logoScale
                            alpha = logoAlpha
                        }
                        .clip(CircleShape)
                        .background(Color(0xFF1A110C))
                        .border(
                            width = 2.5.dp,
                            brush = Brush.linearGradient(
                                listOf(
                                    HokmColors.BrassLight,
                                    HokmColors.BrassGold,
                                    Color(0xFF8C6220),
                                    HokmColors.BrassLight,
                                ),
                            ),
                            shape = CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(R.drawable.logo_bazi_studio),
                        contentDescription = stringResource(R.string.studio_name),
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(2.dp)
                            .clip(CircleShape)
                            .border(1.dp, Color(0xFF1A110C).copy(alpha = 0.85f), CircleShape),
                        contentScale = ContentScale.Crop,
                    )

                    // The shine is drawn only while its window is in progress, so no Canvas exists
                    // before or after it.
                    if (shine in 0.01f..0.99f) {
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            // The band center moves from −0.35 to 1.35 of the width, and the band
                            // spans ±0.28 of the width, so it enters from the left of the disc and
                            // leaves past its right edge.
                            val sweepCenter = -0.35f + 1.7f * shine
                            drawRect(
                                brush = Brush.linearGradient(
                                    colorStops = arrayOf(
                                        0f to Color.Transparent,
                                        0.42f to Color(0xFFFFF7DA).copy(alpha = 0.14f),
                                        0.50f to Color.White.copy(alpha = 0.34f),
                                        0.58f to HokmColors.BrassLight.copy(alpha = 0.16f),
                                        1f to Color.Transparent,
                                    ),
                                    start = Offset((sweepCenter - 0.28f) * size.width, 0f),
                                    end = Offset((sweepCenter + 0.28f) * size.width, size.height),
                                ),
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(22.dp))

            // Forces left-to-right layout so the studio name keeps its direction even in an RTL
            // locale. Its letter spacing widens from 2 to 5.5 sp as it fades in.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                val englishWordmarkText = stringResource(R.string.studio_name)
                Text(
                    text = englishWordmarkText,
                    modifier = Modifier.graphicsLayer {
                        alpha = wordmark
                        // Slides up from 18 dp below its resting place while fading in.
                        translationY = 18.dp.toPx() * (1f - wordmark)
                    },
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineLarge.copy(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color(0xFFFFF9E6),
                                HokmColors.BrassLight,
                                HokmColors.BrassGold,
                            ),
                        ),
                        fontSize = 27.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = EnglishDisplayFontFamily,
                        letterSpacing = (2f + 3.5f * wordmark).sp,
                        shadow = Shadow(
                            color = Color.Black.copy(alpha = 0.78f),
                            offset = Offset(0f, 4f),
                            blurRadius = 10f,
                        ),
                    ),
                )
            }

            Spacer(Modifier.height(10.dp))

            Row(
                modifier = Modifier.graphicsLayer { alpha = divider },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each side line grows from 0 to 54 dp around a 6 dp diamond, which is made by
                // rotating a square 45°.
                val dividerHalfWidth = 54.dp * divider
                Box(
                    Modifier
                        .width(dividerHalfWidth)
                        .height(1.dp)
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color.Transparent, HokmColors.BrassGold),
                            ),
                        ),
                )
                Box(
                    Modifier
                        .padding(horizontal = 8.dp)
                        .size(6.dp)
                        .rotate(45f)
                        .background(HokmColors.BrassLight),
                )
                Box(
                    Modifier
                        .width(dividerHalfWidth)
                        .height(1.dp)
                        .background(
                            Brush.horizontalGradient(
                                listOf(HokmColors.BrassGold, Color.Transparent),
                            ),
                        ),
                )
            }

            Spacer(Modifier.height(10.dp))

            // Read outside the LTR provider, so this reflects the app's real direction; RTL text
            // gets no extra letter spacing.
            val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
            val subtitleText = stringResource(R.string.studio_presents)
            Text(
                text = subtitleText,
                modifier = Modifier.graphicsLayer {
                    alpha = subtitle
                    translationY = 8.dp.toPx() * (1f - subtitle)
                },
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge.copy(
                    color = HokmColors.SandShore.copy(alpha = 0.85f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = if (isRtl) 0.sp else 3.2.sp,
                ),
            )

            Spacer(Modifier.height(44.dp))
        }

        // Pinned to the bottom; its alpha multiplies the exit fade by its own fade-in, which
        // starts at 550 ms.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 42.dp)
                .graphicsLayer { alpha = exitAlpha * loadingAlpha },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.studio_loading),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = HokmColors.SandShore.copy(alpha = 0.74f),
                    fontSize = 11.sp,
                    letterSpacing = 0.8.sp,
                ),
            )
            Canvas(
                modifier = Modifier
                    .width(188.dp)
                    .height(8.dp),
            ) {
                // A 5 dp track is centered vertically in the 8 dp Canvas, with fully rounded ends.
                val trackHeight = 5.dp.toPx()
                val y = (size.height - trackHeight) / 2f
                val radius = CornerRadius(trackHeight / 2f, trackHeight / 2f)
                drawRoundRect(
                    color = HokmColors.WalnutLight.copy(alpha = 0.45f),
                    topLeft = Offset(0f, y),
                    size = Size(size.width, trackHeight),
                    cornerRadius = radius,
                )
                // The clamp keeps the fill within the track width.
                val progressWidth = size.width * displayProgress
                val filledWidth = progressWidth.coerceIn(0f, size.width)
                // Fills under one pixel wide are not drawn.
                if (filledWidth > 1f) {
                    // The gradient spans the full track width rather than the fill width, so the
                    // colors stay fixed in place and the growing fill reveals them.
                    drawRoundRect(
                        brush = Brush.horizontalGradient(
                            listOf(
                                Color(0xFFB5802B),
                                HokmColors.BrassGold,
                                HokmColors.BrassLight,
                                Color(0xFFFFF4CC),
                            ),
                            startX = 0f,
                            endX = size.width,
                        ),
                        topLeft = Offset(0f, y),
                        size = Size(filledWidth, trackHeight),
                        cornerRadius = radius,
                    )
                    // The glowing tip shows only between 3% and 98%, so it is hidden at both ends
                    // of the bar.
                    if (displayProgress in 0.03f..0.98f) {
                        val tip = Offset(filledWidth, size.height / 2f)
                        drawCircle(
                            color = HokmColors.BrassLight.copy(alpha = 0.42f),
                            radius = 5.5.dp.toPx(),
                            center = tip,
                        )
                        drawCircle(
                            color = Color(0xFFFFF9E6),
                            radius = 2.2.dp.toPx(),
                            center = tip,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps elapsed time into 0..1 within the window. For example, 550 ms in a 120–980 window gives
 * 430/860 = 0.5. An empty or reversed window acts as a step at endMs.
 */
private fun segmentProgress(elapsedMs: Float, startMs: Float, endMs: Float): Float {
    if (endMs <= startMs) return if (elapsedMs >= endMs) 1f else 0f
    return ((elapsedMs - startMs) / (endMs - startMs)).coerceIn(0f, 1f)
}

/**
 * Computes 1 − (1 − t)³; it starts fast and slows toward the end, so 0.5 maps to 0.875.
 */
private fun easeOutCubic(value: Float): Float {
    val t = value.coerceIn(0f, 1f)
    val inv = 1f - t
    return 1f - inv * inv * inv
}

/**
 * Cubic easing that is symmetric around the middle: 0.25 maps to 0.0625, 0.5 to 0.5, and 0.75 to
 * 0.9375.
 */
private fun easeInOutCubic(value: Float): Float {
    val t = value.coerceIn(0f, 1f)
    return if (t < 0.5f) {
        4f * t * t * t
    } else {
        1f - (-2f * t + 2f).pow(3) / 2f
    }
}

/**
 * Returns 0 at t = 0 and 1 at t = 1, but rises above 1 in between, to about 1.117 near t = 0.7,
 * before settling back.
 */
private fun easeOutOvershoot(value: Float): Float {
    val t = value.coerceIn(0f, 1f)
    val c1 = 2.28f
    val c3 = c1 + 1f
    val u = t - 1f
    return c3 * u * u * u + 1f + c1 * u * u
}

/**
 * Converts degrees to radians for cos and sin.
 */
private fun Float.toRadians(): Float = this * (PI.toFloat() / 180f)

/**
 * Strokes a regular hexagon whose six corners lie on a circle of radiusPx, spaced 60° apart
 * starting at rotationDeg. It returns early without building a path when the radius is zero or the
 * color is almost transparent.
 */
private fun DrawScope.drawHexagonOutline(
    center: Offset,
    radiusPx: Float,
    rotationDeg: Float,
    color: Color,
    strokeWidthPx: Float,
) {
    if (radiusPx <= 0f || color.alpha <= 0.001f) return
    val path = Path()
    for (index in 0 until 6) {
        val angle = (rotationDeg + index * 60f).toRadians()
        val x = center.x + radiusPx * cos(angle)
        val y = center.y + radiusPx * sin(angle)
        if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    drawPath(path = path, color = color, style = Stroke(width = strokeWidthPx))
}

/**
 * A fixed set of 14 motes with no randomness, so the dust field looks the same on every run.
 */
private val DustMotes = listOf(
    SplashDustMote(0.14f, 0.86f, 0.055f, 1.5f, 9f, 0.2f, 0.36f),
    SplashDustMote(0.24f, 0.62f, 0.045f, 1.2f, 7f, 1.4f, 0.28f),
    SplashDustMote(0.32f, 0.92f, 0.062f, 1.9f, 11f, 2.3f, 0.42f),
    SplashDustMote(0.41f, 0.78f, 0.050f, 1.3f, 8f, 3.1f, 0.30f),
    SplashDustMote(0.56f, 0.88f, 0.058f, 1.8f, 10f, 0.8f, 0.40f),
    SplashDustMote(0.68f, 0.69f, 0.046f, 1.2f, 7f, 2.7f, 0.26f),
    SplashDustMote(0.77f, 0.95f, 0.064f, 1.7f, 9f, 4.0f, 0.38f),
    SplashDustMote(0.86f, 0.74f, 0.048f, 1.4f, 8f, 5.1f, 0.32f),
    SplashDustMote(0.19f, 0.38f, 0.040f, 1.1f, 6f, 1.9f, 0.24f),
    SplashDustMote(0.49f, 0.31f, 0.044f, 1.4f, 9f, 4.6f, 0.30f),
    SplashDustMote(0.64f, 0.26f, 0.042f, 1.2f, 7f, 0.4f, 0.25f),
    SplashDustMote(0.83f, 0.42f, 0.052f, 1.6f, 10f, 3.7f, 0.34f),
    SplashDustMote(0.28f, 0.19f, 0.038f, 1.1f, 6f, 2.1f, 0.22f),
    SplashDustMote(0.72f, 0.16f, 0.041f, 1.3f, 8f, 5.5f, 0.27f),
)

/**
 * The natural exit starts at 2400 ms and lasts 350 ms, ending exactly at this total, so the fade
 * has finished when onFinished runs.
 */
private const val TOTAL_SPLASH_DURATION_MS = 2_750f
private const val NATURAL_EXIT_START_MS = 2_400f
private const val NATURAL_EXIT_DURATION_MS = 350f
private const val SKIP_EXIT_DURATION_MS = 260f
/**
 * Taps before 500 ms, or at 2400 ms and later, are ignored.
 */
private const val SKIP_ELIGIBLE_MS = 500f
