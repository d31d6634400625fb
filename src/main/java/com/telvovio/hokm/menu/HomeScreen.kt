/*
 * Builds the home menu in Compose from four composables: HomeScreen lays out an animated
 * background, a dark gradient scrim, a header row and a block of action cards. The cards are
 * private helpers: one generic card, one tutorial card with a drawn icon and optional badge, and
 * one footer button. They get only strings, resources and click lambdas from HomeScreen. Two
 * caller-supplied flags decide what is shown: hasSavedGame adds the resume card and
 * hasCompletedTutorial hides the tutorial badge. The only state inside the screen is the infinite
 * background transition and a remembered flag that starts the cards' entrance animation.
 */
package com.telvovio.hokm.menu

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.AppLanguage
import com.telvovio.hokm.i18n.LocaleManager
import com.telvovio.hokm.ui.theme.HokmColors
import com.telvovio.hokm.ui.theme.EnglishUiFontFamily
import com.telvovio.hokm.ui.theme.PersianUiFontFamily
import kotlinx.coroutines.delay

/**
 * Main menu: a slowly zooming background image (Ken Burns) with the title, a language toggle
 * and the action cards that fade in shortly after the screen appears.
 */
@Composable
fun HomeScreen(
    hasSavedGame: Boolean,
    hasCompletedTutorial: Boolean,
    onSinglePlayer: () -> Unit,
    onOnlineTables: () -> Unit,
    onTutorial: () -> Unit,
    onResumeSaved: () -> Unit,
    onRules: () -> Unit,
    onSettings: () -> Unit
) {
    // «زنده بودن» ملایم تصویر پس‌زمینه
    val kenBurns = rememberInfiniteTransition(label = "homeKenBurns")
    // Scale runs between 1.01 and 1.065 over 14 s each way, so one full zoom in and out takes 28
    // s.
    val bgScale by kenBurns.animateFloat(
        initialValue = 1.01f,
        targetValue = 1.065f,
        animationSpec = infiniteRepeatable(
            animation = tween(14_000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bgScale"
    )
    // Horizontal drift runs from -8 to 8 over 18 s each way, a 36 s cycle. Because that differs
    // from the 28 s zoom cycle, the combined motion only lines up again after 252 s.
    val bgDriftX by kenBurns.animateFloat(
        initialValue = -8f,
        targetValue = 8f,
        animationSpec = infiniteRepeatable(
            animation = tween(18_000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bgDriftX"
    )
    // Cards are revealed shortly after the first composition so they animate in.
    var showCards by remember { mutableStateOf(false) }
    // Keyed on Unit, so the effect runs once each time HomeScreen enters composition and not on
    // recompositions. The flag must start false and turn true later, because AnimatedVisibility
    // plays its enter transition only on a change from hidden to visible. Leaving and re-entering
    // the screen resets the remembered flag and plays the entrance again.
    LaunchedEffect(Unit) {
        delay(60)
        showCards = true
    }

    Box(Modifier.fillMaxSize()) {
        // The animated values are read inside the graphicsLayer lambda, so each frame only updates
        // the layer and the screen does not recompose.
        Image(
            painter = painterResource(id = R.drawable.bg_home_hokm),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = bgScale
                    scaleY = bgScale
                    // The drift is multiplied by the layer's density to turn it into pixels; at
                    // density 2.75 the range of -8 to 8 becomes about -22 to 22 px.
                    translationX = bgDriftX * density
                },
            contentScale = ContentScale.Crop
        )

        // لایه گرادیان تیره به بالا و پایین تا متن‌ها روی پس‌زمینه خوانا بمانند
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.00f to HokmColors.FeltDeep.copy(alpha = 0.74f),
                            0.26f to HokmColors.FeltDeep.copy(alpha = 0.24f),
                            0.48f to Color.Transparent,
                            0.72f to HokmColors.WalnutDark.copy(alpha = 0.74f),
                            1.00f to HokmColors.WalnutDark.copy(alpha = 0.94f)
                        )
                    )
                )
        )

        // SpaceBetween pins the header row to the top and the card block to the bottom, between
        // the system bar insets.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // Read once here and used for the title size, the hairline direction and the toggle
            // label's font.
            val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f, fill = false) lets the title column take at most the width left after
                // the spacer and toggle without stretching, so the toggle always keeps its natural
                // width.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // The title uses 40 sp in right-to-left layouts and 32 sp otherwise, and is
                    // limited to a single line.
                    Text(
                        text = stringResource(R.string.app_name),
                        maxLines = 1,
                        style = MaterialTheme.typography.headlineLarge.copy(
                            brush = Brush.verticalGradient(
                                listOf(Color(0xFFFFF8DF), HokmColors.BrassLight, HokmColors.BrassGold)
                            ),
                            fontSize = if (isRtl) 40.sp else 32.sp,
                            fontWeight = FontWeight.ExtraBold,
                            shadow = Shadow(
                                color = HokmColors.WalnutDark.copy(alpha = 0.9f),
                                offset = Offset(0f, 5f),
                                blurRadius = 14f
                            )
                        )
                    )
                    // یک خط ظریف برنج زیر عنوان
                    val hairlineStops = listOf(
                        HokmColors.BrassLight.copy(alpha = 0.8f),
                        HokmColors.BrassGold.copy(alpha = 0.35f),
                        Color.Transparent
                    )
                    // horizontalGradient paints the first colour on the left. In RTL the list is
                    // reversed, so the bright end sits on the right, which is the start side under
                    // the title. The transparent end then fades out toward the far side.
                    Box(
                        Modifier
                            .fillMaxWidth(0.78f)
                            .height(1.dp)
                            .background(Brush.horizontalGradient(if (isRtl) hairlineStops.asReversed() else hairlineStops))
                    )
                    Text(
                        text = stringResource(R.string.home_subtitle),
                        color = HokmColors.ParchmentCream.copy(alpha = 0.96f),
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                            shadow = Shadow(HokmColors.WalnutDark.copy(alpha = 0.9f), Offset(0f, 3f), blurRadius = 10f),
                        ),
                    )
                }
                Spacer(Modifier.width(10.dp))
                // The toggle only swaps between two languages: Persian becomes English, and any
                // other current language becomes Persian. It reads LocaleManager at click time,
                // not during composition.
                Surface(
                    onClick = {
                        val next = if (LocaleManager.currentLanguage() == AppLanguage.PERSIAN) {
                            AppLanguage.ENGLISH
                        } else {
                            AppLanguage.PERSIAN
                        }
                        LocaleManager.applyLanguage(next)
                    },
                    shape = RoundedCornerShape(24.dp),
                    color = HokmColors.FeltDeep.copy(alpha = 0.52f),
                    border = BorderStroke(1.dp, HokmColors.BrassLight.copy(alpha = 0.45f)),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Language,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = HokmColors.BrassLight,
                        )
                        // The font family is picked against the current direction: the English UI
                        // font is used in RTL layouts and the Persian one otherwise.
                        Text(
                            text = stringResource(R.string.language_toggle_label),
                            color = HokmColors.ParchmentCream,
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontFamily = if (isRtl) EnglishUiFontFamily else PersianUiFontFamily,
                            ),
                        )
                    }
                }
            }

            // The enter animation fades in over 340 ms and slides up over 360 ms. It starts one
            // fifth of the block's height lower, so a 500 px block begins 100 px down.
            AnimatedVisibility(
                visible = showCards,
                enter = fadeIn(tween(340)) + slideInVertically(
                    animationSpec = tween(360, easing = FastOutSlowInEasing),
                    initialOffsetY = { it / 5 }
                ),
            ) {
                // The order is fixed: single player, online tables, tutorial, then resume (only
                // when a save exists), and finally the footer row.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    HomeActionCard(
                        title = stringResource(R.string.single_player),
                        subtitle = stringResource(R.string.single_player_desc),
                        iconRes = R.drawable.ic_home_single_player,
                        onClick = onSinglePlayer,
                    )
                    HomeActionCard(
                        title = stringResource(R.string.online_tables),
                        subtitle = stringResource(R.string.online_tables_desc),
                        iconRes = R.drawable.ic_home_online_tables,
                        onClick = onOnlineTables,
                    )
                    // The tutorial entry is always shown; only its badge depends on whether the
                    // tutorial has been completed.
                    TutorialHomeCard(
                        // «جدید» تا کسی خواندن یک بار انجام نشه
                        showNewBadge = !hasCompletedTutorial,
                        onClick = onTutorial,
                    )
                    // Without a saved game the block is one card shorter. Because the card block
                    // is pinned to the bottom of the screen, the cards above it move down.
                    if (hasSavedGame) {
                        HomeActionCard(
                            title = stringResource(R.string.resume_game),
                            subtitle = stringResource(R.string.resume_game_desc),
                            iconRes = R.drawable.ic_home_resume,
                            onClick = onResumeSaved,
                        )
                    }
                    // Both footer buttons get weight(1f), so they split the row equally after the
                    // 12 dp gap.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        HomeFooterButton(
                            text = stringResource(R.string.rules_guide),
                            icon = Icons.AutoMirrored.Filled.MenuBook,
                            onClick = onRules,
                            modifier = Modifier.weight(1f),
                        )
                        HomeFooterButton(
                            text = stringResource(R.string.settings),
                            icon = Icons.Default.Settings,
                            onClick = onSettings,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Tutorial entry card. It has the same outer shape, border and padding as HomeActionCard but a
 * dark walnut background, so it stands apart from the cream cards. Instead of a drawable, its icon
 * is drawn on a Canvas: a small card outline with a dot near its top.
 */
@Composable
private fun TutorialHomeCard(
    showNewBadge: Boolean,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(18.dp)
    val stroke = BorderStroke(1.5.dp, HokmColors.BrassGold)
    // clip(shape) comes before clickable so the press ripple stays inside the rounded corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .clickable(onClick = onClick),
        shape = shape,
        color = HokmColors.WalnutDark.copy(alpha = 0.94f),
        border = stroke,
        shadowElevation = 8.dp,
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Surface(
                modifier = Modifier.size(54.dp),
                shape = RoundedCornerShape(14.dp),
                color = HokmColors.WalnutMid,
                border = BorderStroke(1.5.dp, HokmColors.BrassLight),
                shadowElevation = 4.dp,
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    val w = size.width
                    val h = size.height
                    // The card shape takes 42 % of the width and 48 % of the height. On a 150 ×
                    // 150 px canvas that is 63 × 72 px.
                    val cardW = w * 0.42f
                    val cardH = h * 0.48f
                    // The x position centres the shape. The y position uses 35 % of the leftover
                    // height, so it sits above centre: on 150 px, (150 − 72) × 0.35 = 27.3 px from
                    // the top.
                    val topLeft = Offset((w - cardW) / 2f, (h - cardH) * 0.35f)
                    drawRoundRect(
                        color = HokmColors.BrassLight,
                        topLeft = topLeft,
                        size = Size(cardW, cardH),
                        cornerRadius = CornerRadius(8f, 8f),
                        alpha = 0.92f,
                    )
                    // A 2 px outline is drawn in the same colour over the 92 %-alpha fill, which
                    // gives the edge full opacity.
                    drawRoundRect(
                        color = HokmColors.BrassLight,
                        topLeft = topLeft,
                        size = Size(cardW, cardH),
                        cornerRadius = CornerRadius(8f, 8f),
                        style = Stroke(width = 2f),
                    )
                    // The dot is centred horizontally at 28 % of the height with radius 11 % of
                    // the card width. On the 150 px example it is at y = 42 with radius about 6.9
                    // px, inside the card's top part (27.3 to 99.3 px).
                    drawCircle(
                        color = HokmColors.BrassGold,
                        radius = cardW * 0.11f,
                        center = Offset(w / 2f, h * 0.28f),
                    )
                }
            }
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
                    // Title size is 18 sp in RTL and 14.5 sp otherwise. fill = false lets a long
                    // title shrink so the badge beside it keeps its room.
                    Text(
                        text = stringResource(R.string.tutorial_title),
                        color = HokmColors.BrassLight,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = if (isRtl) 18.sp else 14.5.sp,
                        ),
                        modifier = Modifier.weight(1f, fill = false)
                    )
                    // Small badge marking the tutorial as new.
                    if (showNewBadge) {
                        // The badge is an 8 dp square filled with gold under an 8 dp corner
                        // radius, so it shows as a dot with no text.
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = HokmColors.BrassGold,
                        ) {
                            Spacer(Modifier.size(8.dp))
                        }
                    }
                }
                Text(
                    text = stringResource(R.string.tutorial_desc),
                    color = HokmColors.ParchmentCream.copy(alpha = 0.88f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = HokmColors.BrassLight,
            )
        }
    }
}

/**
 * Generic cream menu card: an icon tile built from a drawable resource, a title and subtitle, and
 * an end arrow. The whole card is one click target that calls onClick.
 */
@Composable
private fun HomeActionCard(
    title: String,
    subtitle: String,
    iconRes: Int,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(18.dp)
    val stroke = BorderStroke(1.5.dp, HokmColors.BrassGold)
    // clip(shape) is applied before clickable so the ripple follows the 18 dp rounded corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .clickable(onClick = onClick),
        shape = shape,
        color = HokmColors.ParchmentCream.copy(alpha = 0.96f),
        border = stroke,
        shadowElevation = 8.dp,
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Surface(
                modifier = Modifier.size(54.dp),
                shape = RoundedCornerShape(14.dp),
                color = HokmColors.WalnutDark,
                border = BorderStroke(1.5.dp, HokmColors.BrassGold),
                shadowElevation = 4.dp,
            ) {
                HomeActionIcon(iconRes)
            }
            // weight(1f) gives the text all the width left between the icon tile and the arrow,
            // keeping the arrow against the end edge.
            Column(Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = HokmColors.WalnutDark,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = subtitle,
                    color = HokmColors.InkMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The auto-mirrored arrow points right in LTR layouts and left in RTL layouts, so it
            // always faces the end side.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = HokmColors.GoldAccent,
            )
        }
    }
}

/**
 * Compact footer button with an 18 dp icon and a one-line label. The caller's modifier is applied
 * to the outer Surface, which is how the weights from the footer row take effect.
 */
@Composable
private fun HomeFooterButton(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(14.dp)
    val stroke = BorderStroke(1.dp, HokmColors.BrassGold.copy(alpha = 0.7f))
    // This Surface overload takes onClick directly, so it handles clicks and bounds the ripple to
    // its shape without a separate clip or clickable.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        color = HokmColors.WalnutMid.copy(alpha = 0.92f),
        border = stroke,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = HokmColors.BrassLight
            )
            // The fixed 6 dp gap works in both directions, because the Row places the icon on the
            // start side in either layout.
            Spacer(Modifier.width(6.dp))
            Text(
                text = text,
                color = HokmColors.ParchmentCream,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
            )
        }
    }
}
