/*
 * Emoji reactions for the game screen: a dock button that opens a picker tray, a short badge
 * animation for a waiting-room seat, and a full-screen overlay of floating reaction pills. Tapping
 * the button calls onToggleExpanded, the caller flips expanded, and AnimatedVisibility shows or
 * hides the tray above the button; tapping a tile hands its EmojiReaction to onSelectEmoji. The
 * button also reports its center in root coordinates. The overlay places one item per active
 * reaction at its sender's anchor. The badge and each pill run a frame-driven progress over
 * REACTION_DURATION_MS and derive scale, alpha, rotation and offset from that single value.
 */
package com.telvovio.hokm.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.ui.theme.HokmColors
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** Length of one reaction animation. */
private const val REACTION_DURATION_MS = 2200
/**
 * Minimum distance, on both axes, between a pill's center and the overlay's edges.
 */
private const val REACTION_PILL_EDGE_MARGIN_DP = 64
/**
 * How far a pill's center starts above its anchor point.
 */
private const val REACTION_PILL_ABOVE_ORIGIN_DP = 28
/**
 * Total upward drift of a pill over the full animation, scaled by progress.
 */
private const val REACTION_PILL_FLOAT_DP = 36

/**
 * The when has no else branch, so it must list every enum entry (eight here); a new EmojiReaction
 * entry will not compile until it gets a label resource.
 */
internal fun emojiLabelRes(emoji: EmojiReaction): Int = when (emoji) {
    EmojiReaction.CELEBRATE -> R.string.emoji_celebrate
    EmojiReaction.THUMBS_UP -> R.string.emoji_thumbs_up
    EmojiReaction.LAUGH -> R.string.emoji_laugh
    EmojiReaction.THINKING -> R.string.emoji_thinking
    EmojiReaction.SWEAT -> R.string.emoji_sweat
    EmojiReaction.ANGRY -> R.string.emoji_angry
    EmojiReaction.CRY -> R.string.emoji_cry
    EmojiReaction.CROWN -> R.string.emoji_crown
}

/** Round toggle button that reveals the emoji picker tray above it. */
@Composable
fun EmojiReactionDockButton(
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    onSelectEmoji: (EmojiReaction) -> Unit,
    onButtonPositioned: (Offset) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The icon turns a quarter turn when the tray opens, and the bouncy spring overshoots slightly
    // before settling.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 90f else 0f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
        label = "emojiBtnRot",
    )
    // Gold fill marks the open state, and the dark fill is slightly translucent when closed; the
    // icon tint below swaps to contrast with it.
    val bg by animateColorAsState(
        targetValue = when {
            expanded -> HokmColors.BrassGold
            else -> HokmColors.WalnutDark.copy(alpha = 0.94f)
        },
        animationSpec = tween(180),
        label = "emojiBtnBg",
    )
    val tint by animateColorAsState(
        targetValue = if (expanded) HokmColors.WalnutDark else HokmColors.BrassLight,
        animationSpec = tween(180),
        label = "emojiBtnTint",
    )
    // Both transitions scale from the bottom center, so the tray appears to grow out of the button
    // below it and shrink back into it.
    val tray = fadeIn(animationSpec = tween(150)) +
        scaleIn(
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessMediumLow,
            ),
            initialScale = 0.78f,
            transformOrigin = TransformOrigin(0.5f, 1f),
        )
    val collapse = fadeOut(animationSpec = tween(120)) +
        scaleOut(targetScale = 0.82f, transformOrigin = TransformOrigin(0.5f, 1f))

    // Tray first and button second, so the tray sits above the button; AbsoluteAlignment.Right
    // keeps both flush right even under a right-to-left layout direction.
    Column(
        modifier = modifier,
        horizontalAlignment = AbsoluteAlignment.Right,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        AnimatedVisibility(
            visible = expanded,
            enter = tray,
            exit = collapse,
        ) {
            EmojiPickerTray(onSelectEmoji = onSelectEmoji)
        }
        // The root-coordinate center is re-reported on every global placement, so the caller's
        // stored position follows scrolling or resizing.
        Surface(
            onClick = onToggleExpanded,
            modifier = Modifier
                .size(44.dp)
                .onGloballyPositioned { onButtonPositioned(it.boundsInRoot().center) },
            shape = CircleShape,
            color = bg,
            shadowElevation = 8.dp,
            border = BorderStroke(1.6.dp, HokmColors.BrassGold),
        ) {
            Box(contentAlignment = Alignment.Center) {
                // Close icon while open and emoji icon while closed, both rotated by the animated
                // angle.
                Icon(
                    imageVector = if (expanded) Icons.Filled.Close else Icons.Filled.EmojiEmotions,
                    contentDescription = stringResource(R.string.emoji_button_cd),
                    modifier = Modifier
                        .size(22.dp)
                        .graphicsLayer { rotationZ = rotation },
                    tint = tint,
                )
            }
        }
    }
}

/**
 * Picker panel capped at 264 dp wide, with a dot-and-title header, a thin gold divider and then
 * the grid of reaction tiles.
 */
@Composable
fun EmojiPickerTray(
    onSelectEmoji: (EmojiReaction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.widthIn(max = 264.dp),
        shape = RoundedCornerShape(18.dp),
        color = HokmColors.WalnutDark.copy(alpha = 0.96f),
        tonalElevation = 0.dp,
        shadowElevation = 10.dp,
        border = BorderStroke(1.5.dp, HokmColors.BrassGold),
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(HokmColors.BrassGold),
                )
                Text(
                    text = stringResource(R.string.emoji_reactions_title),
                    color = HokmColors.BrassLight,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(HokmColors.BrassGold.copy(alpha = 0.35f)),
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // chunked(4) splits the eight entries into two rows of four; each tile gets
                // weight(1f), so the tiles in a row share its width equally.
                EmojiReaction.entries.chunked(4).forEach { groupOfFour ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        groupOfFour.forEach { emoji ->
                            EmojiChoiceTile(
                                emoji = emoji,
                                onClick = { onSelectEmoji(emoji) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One tappable tile showing the emoji glyph above its localized label, which is cut to one line
 * with an ellipsis.
 */
@Composable
private fun EmojiChoiceTile(
    emoji: EmojiReaction,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same interaction source feeds both clickable and collectIsPressedAsState, so the press
    // state drives the shrink to 0.9 and the drop in shadow from 3 to 1 dp; with indication set to
    // null, those are the only press feedback.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.9f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
        label = "emojiTileScale",
    )
    // graphicsLayer scaling does not change the measured size, so neighbouring tiles stay put
    // while one shrinks.
    Surface(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick,
            ),
        shape = RoundedCornerShape(12.dp),
        color = HokmColors.ParchmentCream.copy(alpha = 0.95f),
        tonalElevation = 0.dp,
        shadowElevation = if (pressed) 1.dp else 3.dp,
        border = BorderStroke(1.dp, HokmColors.BrassGold.copy(alpha = 0.72f)),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 3.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = emoji.unicode,
                fontSize = 22.sp,
            )
            Text(
                text = stringResource(emojiLabelRes(emoji)),
                color = HokmColors.WalnutDark,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 9.5.sp,
                ),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Seat badge that pops, wobbles, drifts and fades once for each reactionKey.
 */
@Composable
fun WaitingRoomSeatEmojiBadge(
    emoji: EmojiReaction,
    reactionKey: String,
    modifier: Modifier = Modifier,
) {
    // Keyed on reactionKey, so a new key resets progress to 0 and restarts the effect below,
    // replaying the animation even for the same emoji.
    var progress by remember(reactionKey) { mutableFloatStateOf(0f) }
    LaunchedEffect(reactionKey) {
        animateFrameProgress(
            durationMs = REACTION_DURATION_MS,
            easing = LinearEasing,
        ) { progress = it }
    }

    // Pop in past full size, wobble while drifting upward, then fade out.
    val popScale = when {
        // Grows from 0 to 1.22 over the first 14%, then eases back to 1 by 25%; for example,
        // progress 0.07 gives 0.61 and 0.195 gives 1.22 - 0.5 × 0.22 = 1.11.
        progress < 0.14f -> (progress / 0.14f) * 1.22f
        progress < 0.25f -> 1.22f - ((progress - 0.14f) / 0.11f) * 0.22f
        else -> 1f
    }
    val fade = when {
        // Fades in over the first 8% and out over the last 18%; for example, progress 0.91 gives
        // 0.09 / 0.18 = 0.5, and progress 1 leaves the badge invisible.
        progress < 0.08f -> (progress / 0.08f).coerceIn(0f, 1f)
        progress > 0.82f -> ((1f - progress) / 0.18f).coerceIn(0f, 1f)
        else -> 1f
    }
    // sin(progress × 6π) makes three full swings over the run, and the amplitude shrinks from 10°
    // at the start to 5° at the end.
    val wobbleDeg = sin(progress * 6f * PI).toFloat() * 10f * (1f - progress * 0.5f)
    // translationY is in pixels, so the badge rises a total of 6 px, whatever the screen density.
    val floatY = progress * -6f

    Surface(
        modifier = modifier.graphicsLayer {
            scaleX = popScale
            scaleY = popScale
            rotationZ = wobbleDeg
            translationY = floatY
            alpha = fade
        },
        shape = RoundedCornerShape(14.dp),
        color = HokmColors.WalnutDark,
        shadowElevation = 5.dp,
        border = BorderStroke(1.2.dp, HokmColors.BrassGold),
    ) {
        Text(
            text = emoji.unicode,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            fontSize = 20.sp,
        )
    }
}

/**
 * Draws every active reaction as a pill over the whole area and draws nothing when the list is
 * empty.
 */
@Composable
fun EmojiReactionsOverlay(
    activeReactions: List<ActiveEmojiReaction>,
    playerAnchors: Map<String, Offset>,
    overlayRootOffset: Offset,
    viewerFallbackOrigin: Offset?,
    modifier: Modifier = Modifier,
) {
    if (activeReactions.isEmpty()) return
    // The size is zero on the first pass, so the Box content returns early until onSizeChanged
    // records a real size and triggers recomposition.
    var overlaySize by remember { mutableStateOf(IntSize.Zero) }

    // The overlay is always laid out left-to-right.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr,
    ) {
    // Provided as left-to-right so that TopStart and the x offsets of the pills count from the
    // left edge, matching the root-coordinate anchors, in any locale.
    Box(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged { overlaySize = it },
        contentAlignment = Alignment.TopStart,
    ) {
        val overlayWidthPx = overlaySize.width.toFloat()
        val overlayHeightPx = overlaySize.height.toFloat()
        if (overlayWidthPx <= 0f || overlayHeightPx <= 0f) return@Box

        activeReactions.forEach { active ->
            key(active.reaction.id) {
                // Anchor lookup: first the sender's entry in playerAnchors, then
                // viewerFallbackOrigin, then a point halfway across and 24% down the overlay.
                val rawAnchor = playerAnchors[active.reaction.playerId]
                    ?: viewerFallbackOrigin
                    ?: Offset(overlayWidthPx * 0.5f, overlayHeightPx * 0.24f)
                AnimatedEmojiReactionItem(
                    active = active,
                    rawAnchor = rawAnchor,
                    overlayRootOffset = overlayRootOffset,
                    overlayWidthPx = overlayWidthPx,
                    overlayHeightPx = overlayHeightPx,
                )
            }
        }
    }
    }
}

/**
 * One floating pill with the emoji and sender name, centered above its anchor and clamped inside
 * the overlay.
 */
@Composable
private fun AnimatedEmojiReactionItem(
    active: ActiveEmojiReaction,
    rawAnchor: Offset,
    overlayRootOffset: Offset,
    overlayWidthPx: Float,
    overlayHeightPx: Float,
) {
    val density = LocalDensity.current
    // Not keyed here; the key(reaction.id) block in the caller gives each reaction its own
    // progress state.
    var progress by remember { mutableFloatStateOf(0f) }
    LaunchedEffect(active.reaction.id) {
        animateFrameProgress(
            durationMs = REACTION_DURATION_MS,
            easing = LinearEasing,
        ) { progress = it }
    }
    // When the run ends, nothing is drawn, even if the reaction is still in activeReactions.
    if (progress >= 1f) return

    val edgeMarginPx = with(density) { REACTION_PILL_EDGE_MARGIN_DP.dp.toPx() }
    // Anchors arrive in root coordinates; subtracting the overlay's root offset makes them local
    // to the overlay.
    val localAnchor = rawAnchor - overlayRootOffset
    // coerceAtLeast keeps the upper bound at least as large as the lower one, because coerceIn
    // throws when max < min. For example, a 64 dp margin at density 2 is 128 px, and in a 200 px
    // wide overlay the bound becomes max(72, 128) = 128, so x is pinned to 128.
    val anchorX = localAnchor.x.coerceIn(
        minimumValue = edgeMarginPx,
        maximumValue = (overlayWidthPx - edgeMarginPx).coerceAtLeast(edgeMarginPx),
    )
    // The 28 dp lift is applied before clamping, so a pill near the top edge is pushed back down
    // to the margin.
    val anchorY = (localAnchor.y - with(density) { REACTION_PILL_ABOVE_ORIGIN_DP.dp.toPx() })
        .coerceIn(edgeMarginPx, (overlayHeightPx - edgeMarginPx).coerceAtLeast(edgeMarginPx))

    // Same pop curve as the seat badge, but peaking at 1.2 instead of 1.22.
    val scale = when {
        progress < 0.14f -> (progress / 0.14f) * 1.2f
        progress < 0.25f -> 1.2f - ((progress - 0.14f) / 0.11f) * 0.2f
        else -> 1f
    }
    // Fades in over the first 10% and out over the last 22%; for example, progress 0.89 gives 0.11
    // / 0.22 = 0.5.
    val alpha = when {
        progress < 0.1f -> progress / 0.1f
        progress > 0.78f -> ((1f - progress) / 0.22f).coerceIn(0f, 1f)
        else -> 1f
    }
    // The drift grows linearly; for example, at density 3 and progress 0.5 the pill has risen 36 ×
    // 3 × 0.5 = 54 px.
    val floatPx = with(density) { REACTION_PILL_FLOAT_DP.dp.toPx() } * progress

    // A fixed nominal pill size used only to center the pill on the anchor; the Surface itself is
    // measured from its content.
    val pillWidthPx = with(density) { 92.dp.toPx() }
    val pillHeightPx = with(density) { 44.dp.toPx() }
    val left = anchorX - pillWidthPx / 2
    val top = anchorY - pillHeightPx / 2 - floatPx

    // The lambda form of offset applies the position at placement time, and graphicsLayer scales
    // and fades around the pill's center without affecting layout.
    Surface(
        modifier = Modifier
            .offset { IntOffset(left.roundToInt(), top.roundToInt()) }
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                this.alpha = alpha
            },
        shape = RoundedCornerShape(16.dp),
        color = HokmColors.WalnutDark.copy(alpha = 0.96f),
        tonalElevation = 0.dp,
        shadowElevation = 8.dp,
        border = BorderStroke(1.5.dp, HokmColors.teamHighlight(active.senderTeam)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = active.reaction.emoji.unicode,
                fontSize = 22.sp,
            )
            // Long sender names are capped at 88 dp on one line, which keeps the pill from growing
            // much past its nominal width.
            Text(
                text = active.senderName,
                modifier = Modifier.widthIn(max = 88.dp),
                color = HokmColors.ParchmentCream,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
