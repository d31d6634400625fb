/*
 * Draws the face of one playing card in Compose: a cream gradient base with a faint gold inset
 * border, then one centre treatment chosen in order: a court image when a drawable id is given, a
 * single large pip on a diamond halo for an ace, or a set of pips from pipLayoutForRank otherwise.
 * Two rank-and-suit corner indices are layered on top, the lower one turned 180 degrees. A star
 * badge marks the hokm suit, and a dark translucent overlay covers cards that are not playable.
 * All insets and pip sizes scale from the width and height passed in.
 */
package com.telvovio.hokm.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.ui.theme.HokmColors

internal class PlayingCardFaceContent(
    private val courtRes: Int?,
    private val width: Dp,
    private val height: Dp,
    private val card: Card,
    private val inkColor: Color,
    private val rankText: String,
    private val isHokmSuit: Boolean,
    private val isPlayable: Boolean,
) {
    /**
     * The operator lets an instance be called like a composable function; children of the outer
     * Box are drawn in declaration order, so each later block sits above the earlier ones.
     */
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xFFFFFDF8), Color(0xFFF6EDDA))))
                .padding(3.dp)
                .border(0.6.dp, HokmColors.BrassGold.copy(alpha = 0.25f), RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // A non-null courtRes wins over the rank check, so an ace given a drawable id shows
            // the image, not the halo.
            if (courtRes != null) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = width * 0.20f, vertical = height * 0.075f)
                        .clip(RoundedCornerShape(6.dp))
                        .border(1.dp, HokmColors.BrassGold.copy(alpha = 0.85f), RoundedCornerShape(6.dp)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Image(
                        painter = painterResource(courtRes),
                        contentDescription = rankText + card.suit.symbol,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            } else if (card.rank == Rank.ACE) {
                // The padding shrinks the drawing area, so center below is the middle of this
                // inset region.
                Canvas(modifier = Modifier.fillMaxSize().padding(horizontal = width * 0.20f, vertical = height * 0.12f)) {
                    val center = Offset(size.width / 2f, size.height / 2f)
                    // Pip size is taken from the full card width, not the padded canvas; at 120px
                    // width a spade pip is 50.4px and other suits 43.2px.
                    val pipSz = width.toPx() * if (card.suit == Suit.SPADES) 0.42f else 0.36f
                    // The halo reaches haloR vertically but only 0.85 of it sideways, making a
                    // tall diamond; a 50.4px pip gives about 36.3px up and 30.8px across.
                    val haloR = pipSz * 0.72f
                    // Diamond-shaped halo behind the single ace pip
                    val haloPath = Path().apply {
                        moveTo(center.x, center.y - haloR)
                        lineTo(center.x + haloR * 0.85f, center.y)
                        lineTo(center.x, center.y + haloR)
                        lineTo(center.x - haloR * 0.85f, center.y)
                        close()
                    }
                    // The fill is drawn before the outline so the 1dp stroke stays visible on top;
                    // spades get a stronger fill and stroke.
                    drawPath(haloPath, HokmColors.BrassGold.copy(alpha = if (card.suit == Suit.SPADES) 0.22f else 0.14f))
                    drawPath(haloPath, HokmColors.BrassGold.copy(alpha = if (card.suit == Suit.SPADES) 0.65f else 0.42f), style = Stroke(width = 1.dp.toPx()))
                    drawSuitPip(card.suit, center, pipSz, inkColor, false)
                }
            } else {
                // Each pip's x and y are fractions of the padded canvas, multiplied by its pixel
                // size below.
                val pips = pipLayoutForRank(card.rank)
                Canvas(modifier = Modifier.fillMaxSize().padding(horizontal = width * 0.22f, vertical = height * 0.11f)) {
                    // Every non-ace, non-court rank uses the same pip size, 0.155 of the card
                    // width.
                    val pipSz = width.toPx() * 0.155f
                    pips.forEach { pip ->
                        drawSuitPip(
                            suit = card.suit,
                            center = Offset(size.width * pip.x, size.height * pip.y),
                            sizePx = pipSz,
                            color = inkColor,
                            inverted = pip.inverted,
                        )
                    }
                }
            }

            CornerIndex(
                rankText,
                card.suit,
                width,
                inkColor,
                Modifier.align(Alignment.TopStart).padding(start = 3.dp, top = 2.dp),
            )
            CornerIndex(
                rankText,
                card.suit,
                width,
                inkColor,
                Modifier.align(Alignment.BottomEnd).padding(end = 3.dp, bottom = 2.dp).rotate(180f),
            )

            if (isHokmSuit) {
                Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = 3.dp, end = 3.dp).size(12.dp).background(HokmColors.BrassGold, CircleShape).border(0.8.dp, HokmColors.WalnutDark, CircleShape), contentAlignment = Alignment.Center) {
                    Text(
                        "\u2605",
                        color = HokmColors.WalnutDark,
                        fontSize = 7.sp,
                        fontWeight = FontWeight.Bold,
                        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                    )
                }
            }
            // Dim overlay for cards that can't be played
            if (!isPlayable) {
                // matchParentSize sizes the overlay to the outer Box without changing its
                // measurement; drawn last, it dims every earlier layer, including the corner
                // indices and the badge.
                Box(modifier = Modifier.matchParentSize().clip(RoundedCornerShape(7.dp)).alpha(0.44f).background(Color(0xFF1F1610)))
            }
        }
    }
}
