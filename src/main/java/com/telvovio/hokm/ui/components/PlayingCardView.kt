/*
 * Draws playing cards in Jetpack Compose: faces, backs, corner indices and vector suit symbols.
 * PlayingCardFace chooses border, shadow and court artwork from the card and its state flags, then
 * renders PlayingCardFaceContent inside a clipped Surface. CornerIndex stacks the rank text over a
 * SuitIcon, and SuitIcon draws through drawSuitPip, which traces every suit as paths and circles
 * scaled to one square size. pipLayoutForRank returns pip positions for the number ranks, building
 * some layouts by extending smaller ones. PlayingCardBack and CardBackImage draw the back from a
 * single drawable.
 */
package com.telvovio.hokm.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvovio.hokm.R
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.ui.theme.HokmColors
import com.telvovio.hokm.ui.theme.EnglishDisplayFontFamily

/**
 * Draws one upright suit symbol in a square of the given size, with a default tint picked by
 * suit.isRed.
 */
@Composable
fun SuitIcon(
    suit: Suit,
    size: Dp,
    modifier: Modifier = Modifier,
    tint: Color = Color(if (suit.isRed) 0xFFC21826 else 0xFF1A1514)
) {
    Canvas(modifier = modifier.size(size)) {
        // Inside the Canvas, this.size is the draw area in pixels, not the Dp parameter;
        // minDimension keeps the symbol square if the modifier makes the area non-square.
        drawSuitPip(suit, Offset(this.size.width / 2f, this.size.height / 2f), this.size.minDimension, tint, false)
    }
}

@Composable
fun PlayingCardFace(
    card: Card,
    modifier: Modifier = Modifier,
    width: Dp = 66.dp,
    height: Dp = 96.dp,
    isHokmSuit: Boolean = false,
    isSelected: Boolean = false,
    isPlayable: Boolean = true,
    isWinningCard: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // Text and suit marks share inkColor, which depends only on suit.isRed, so both red suits use
    // one ink and both black suits the other.
    val rankText = card.rank.symbol
    val inkColor = Color(if (card.suit.isRed) 0xFFC21826 else 0xFF1A1514)
    // Branches are checked in order, so a selected card shows the selected border even if it is
    // also winning or trump.
    val borderColor = when {
        isSelected -> HokmColors.BrassLight
        isWinningCard -> HokmColors.BrassGold
        isHokmSuit -> HokmColors.BrassGold.copy(alpha = 0.85f)
        else -> Color(0xFFD6C4A1)
    }
    
    // Elevated/Selected cards get brighter borders; non-trump regular cards stay subtle.
    val borderWidth = when {
        isSelected || isWinningCard -> 2.4.dp
        isHokmSuit -> 1.5.dp
        else -> 1.1.dp
    }

    val cardShape = RoundedCornerShape(10.dp)
    // Null for every rank except KING, QUEEN and JACK.
    val asset = courtDrawableRes(card)

    // Forcing left-to-right keeps the card layout the same under a right-to-left locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // The clip comes before clickable, so the click ripple stays inside the rounded shape;
        // with no onClick the card takes no clicks.
        Surface(
            modifier = modifier
                .size(width, height)
                .clip(cardShape)
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
            shape = cardShape,
            color = Color(0xFFFFFDF8),
            shadowElevation = if (isSelected || isWinningCard) 12.dp else 4.dp,
            border = BorderStroke(borderWidth, borderColor)
        ) {
            // The result of PlayingCardFaceContent is invoked at once to emit the face content,
            // and isPlayable is passed only here.
            PlayingCardFaceContent(asset, width, height, card, inkColor, rankText, isHokmSuit, isPlayable)()
        }
    }
}

@Composable
internal fun CornerIndex(
    rankText: String,
    suit: Suit,
    cardWidth: Dp,
    inkColor: Color,
    modifier: Modifier = Modifier
) {
    // Font size scales with card width and shrinks for multi-character ranks: at 66dp it is 66 ×
    // 0.165 = 10.89sp for two characters and 66 × 0.195 = 12.87sp for one.
    val indexFontSize = (cardWidth.value * if (rankText.length > 1) 0.165f else 0.195f).sp
    // At a 66dp card this gives a 9.57dp suit symbol under the rank.
    val suitSize = cardWidth * 0.145f
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Setting lineHeight to the font size, removing font padding and tightening
        // multi-character spacing keep the index small enough for the card corner.
        Text(
            text = rankText,
            color = inkColor,
            fontSize = indexFontSize,
            lineHeight = indexFontSize,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = EnglishDisplayFontFamily,
            letterSpacing = if (rankText.length > 1) (-0.8).sp else 0.sp,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
        SuitIcon(suit, suitSize, tint = inkColor)
    }
}

/**
 * Every shape is defined in a sizePx square centred on center, with offsets between −0.5 and +0.5
 * of the size; with sizePx 20 and center (10,10), the heart's tip lands at (10,20).
 */
internal fun DrawScope.drawSuitPip(suit: Suit, center: Offset, sizePx: Float, color: Color, inverted: Boolean) {
    // A zero or negative size draws nothing, which also covers an unmeasured canvas.
    if (sizePx <= 0f) {
        return
    }

    val cx = center.x
    val cy = center.y
    val w = sizePx
    val h = sizePx

    // When inverted, the symbol is turned 180° about its own centre, not the canvas origin;
    // otherwise the transform block is empty.
    withTransform({
        if (inverted) {
            rotate(180f, center)
        }
    }) {
        when (suit) {
            Suit.HEARTS -> {
                val heart = Path().apply {
                    // The heart starts at the dip between the lobes and traces the right lobe to
                    // the bottom tip, then mirrors through the left lobe back to the dip.
                    moveTo(cx, cy - h * 0.14f)
                    cubicTo(cx + w * 0.08f, cy - h * 0.48f, cx + w * 0.50f, cy - h * 0.42f, cx + w * 0.48f, cy - h * 0.04f)
                    cubicTo(cx + w * 0.46f, cy + h * 0.22f, cx + w * 0.16f, cy + h * 0.36f, cx, cy + h * 0.50f)
                    cubicTo(cx - w * 0.16f, cy + h * 0.36f, cx - w * 0.46f, cy + h * 0.22f, cx - w * 0.48f, cy - h * 0.04f)
                    cubicTo(cx - w * 0.50f, cy - h * 0.42f, cx - w * 0.08f, cy - h * 0.48f, cx, cy - h * 0.14f)
                    close()
                }
                drawPath(heart, color)
            }

            Suit.DIAMONDS -> {
                val diamond = Path().apply {
                    // Four quadratic curves with control points pulled toward the centre make the
                    // sides curve inward; the side points sit at ±0.42 so the diamond is narrower
                    // than it is tall.
                    moveTo(cx, cy - h * 0.50f)
                    quadraticTo(cx + w * 0.16f, cy - h * 0.16f, cx + w * 0.42f, cy)
                    quadraticTo(cx + w * 0.16f, cy + h * 0.16f, cx, cy + h * 0.50f)
                    quadraticTo(cx - w * 0.16f, cy + h * 0.16f, cx - w * 0.42f, cy)
                    quadraticTo(cx - w * 0.16f, cy - h * 0.16f, cx, cy - h * 0.50f)
                    close()
                }
                drawPath(diamond, color)
            }

            Suit.SPADES -> {
                val spade = Path().apply {
                    moveTo(cx, cy - h * 0.50f)
                    cubicTo(cx + w * 0.18f, cy - h * 0.26f, cx + w * 0.48f, cy - h * 0.10f, cx + w * 0.46f, cy + h * 0.13f)
                    cubicTo(cx + w * 0.44f, cy + h * 0.31f, cx + w * 0.16f, cy + h * 0.32f, cx + w * 0.06f, cy + h * 0.17f)
                    // After the right lobe, the path curves out to the base, runs straight across
                    // it and mirrors the same segments up the left side.
                    quadraticTo(cx + w * 0.07f, cy + h * 0.36f, cx + w * 0.18f, cy + h * 0.48f)
                    lineTo(cx - w * 0.18f, cy + h * 0.48f)
                    quadraticTo(cx - w * 0.07f, cy + h * 0.36f, cx - w * 0.06f, cy + h * 0.17f)
                    cubicTo(cx - w * 0.16f, cy + h * 0.32f, cx - w * 0.44f, cy + h * 0.31f, cx - w * 0.46f, cy + h * 0.13f)
                    cubicTo(cx - w * 0.48f, cy - h * 0.10f, cx - w * 0.18f, cy - h * 0.26f, cx, cy - h * 0.50f)
                    close()
                }
                drawPath(spade, color)
            }

            Suit.CLUBS -> {
                // Three lobes plus a smaller centre circle that fills the gap where they meet; the
                // stem is a separate path drawn over them.
                drawCircle(color, sizePx * 0.21f, Offset(cx, cy - h * 0.23f))
                drawCircle(color, sizePx * 0.20f, Offset(cx - w * 0.22f, cy + h * 0.07f))
                drawCircle(color, sizePx * 0.20f, Offset(cx + w * 0.22f, cy + h * 0.07f))
                drawCircle(color, sizePx * 0.12f, Offset(cx, cy + h * 0.02f))
                val stem = Path().apply {
                    moveTo(cx - w * 0.06f, cy + h * 0.10f)
                    lineTo(cx + w * 0.06f, cy + h * 0.10f)
                    quadraticTo(cx + w * 0.08f, cy + h * 0.36f, cx + w * 0.18f, cy + h * 0.48f)
                    lineTo(cx - w * 0.18f, cy + h * 0.48f)
                    quadraticTo(cx - w * 0.08f, cy + h * 0.36f, cx - w * 0.06f, cy + h * 0.10f)
                    close()
                }
                drawPath(stem, color)
            }
        }
    }
}

/**
 * Positions are fractions of the pip area. Every entry with y above 0.5 passes the trailing true,
 * and those at or above the middle omit it.
 */
internal fun pipLayoutForRank(rank: Rank): List<PipSpec> {
    return when (rank) {
        Rank.TWO -> listOf(
            PipSpec(0.50f, 0.12f),
            PipSpec(0.50f, 0.88f, true)
        )

        Rank.THREE -> listOf(
            PipSpec(0.50f, 0.12f),
            PipSpec(0.50f, 0.50f),
            PipSpec(0.50f, 0.88f, true)
        )

        Rank.FOUR -> listOf(
            PipSpec(0.25f, 0.12f),
            PipSpec(0.75f, 0.12f),
            PipSpec(0.25f, 0.88f, true),
            PipSpec(0.75f, 0.88f, true)
        )

        // Built from FOUR plus a centre pip, so changing FOUR also changes FIVE, SEVEN and EIGHT
        // through this chain.
        Rank.FIVE -> pipLayoutForRank(Rank.FOUR) + PipSpec(0.50f, 0.50f)

        Rank.SIX -> listOf(
            PipSpec(0.25f, 0.12f),
            PipSpec(0.75f, 0.12f),
            PipSpec(0.25f, 0.50f),
            PipSpec(0.75f, 0.50f),
            PipSpec(0.25f, 0.88f, true),
            PipSpec(0.75f, 0.88f, true)
        )

        // SIX plus one upper middle pip, giving seven entries; EIGHT adds the matching lower pip
        // at 0.69 for eight.
        Rank.SEVEN -> pipLayoutForRank(Rank.SIX) + PipSpec(0.50f, 0.31f)

        Rank.EIGHT -> pipLayoutForRank(Rank.SEVEN) + PipSpec(0.50f, 0.69f, true)

        Rank.NINE -> listOf(
            PipSpec(0.24f, 0.11f),
            PipSpec(0.76f, 0.11f),
            PipSpec(0.24f, 0.37f),
            PipSpec(0.76f, 0.37f),
            PipSpec(0.50f, 0.50f),
            PipSpec(0.24f, 0.63f, true),
            PipSpec(0.76f, 0.63f, true),
            PipSpec(0.24f, 0.89f, true),
            PipSpec(0.76f, 0.89f, true)
        )

        Rank.TEN -> listOf(
            PipSpec(0.24f, 0.11f),
            PipSpec(0.76f, 0.11f),
            PipSpec(0.50f, 0.24f),
            PipSpec(0.24f, 0.37f),
            PipSpec(0.76f, 0.37f),
            PipSpec(0.24f, 0.63f, true),
            PipSpec(0.76f, 0.63f, true),
            PipSpec(0.50f, 0.76f, true),
            PipSpec(0.24f, 0.89f, true),
            PipSpec(0.76f, 0.89f, true)
        )

        else -> emptyList()
    }
}

@Composable
fun PlayingCardBack(modifier: Modifier = Modifier, width: Dp = 42.dp, height: Dp = 60.dp) {
    // The corner radius is 12% of the width, clamped: the default 42dp gives 5.04dp, and a 100dp
    // card gives 12dp, cut to 7dp.
    val corner = (width * 0.12f).coerceIn(3.dp, 7.dp)
    val shape = RoundedCornerShape(corner)
    // The back shows the card-back art inside the surface's border and shadow.
    Surface(
        modifier = modifier
            .size(width, height)
            .clip(shape),
        shape = shape,
        shadowElevation = 3.dp,
        border = BorderStroke(0.8.dp, Color(0xFFE6D4AE))
    ) {
        CardBackImage()
    }
}

// Full-size card back image, cropped to fill its container.
@Composable
internal fun CardBackImage() {
    // A null contentDescription marks the image as decorative, so accessibility services skip it.
    Image(
        painter = painterResource(R.drawable.card_back_persian),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

/**
 * Only the colour comes from suit.isRed, so both suits of one colour share a drawable for each
 * court rank.
 */
private fun courtDrawableRes(card: Card): Int? {
    return when (card.rank) {
        Rank.KING -> if (card.suit.isRed) R.drawable.court_king_red else R.drawable.court_king_black
        Rank.QUEEN -> if (card.suit.isRed) R.drawable.court_queen_red else R.drawable.court_queen_black
        Rank.JACK -> if (card.suit.isRed) R.drawable.court_jack_red else R.drawable.court_jack_black
        else -> null
    }
}
