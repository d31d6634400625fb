package com.telvovio.hokm.game

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.ui.components.PlayingCardFace
import com.telvovio.hokm.ui.theme.HokmColors
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// The player's hand tray: the status line above the row of cards, with the card layout,
// positioning and drag handling for each card.
@Composable
private fun PlayerHandTray(
    view: PlayerGameView,
    selectedCard: com.telvovio.hokm.model.Card?,
    draggedCard: com.telvovio.hokm.model.Card?,
    isDraggingOverTable: Boolean,
    isDragAllowed: Boolean,
    visibleCardCount: Int? = null,
    onTrayPositioned: (Offset) -> Unit = {},
    onCardClick: (com.telvovio.hokm.model.Card) -> Unit,
    onCardDragStart: (com.telvovio.hokm.model.Card, Offset, Offset) -> Unit,
    onCardDrag: (Offset) -> Unit,
    onCardDragEnd: (com.telvovio.hokm.model.Card) -> Unit,
    onCardDragCancel: () -> Unit,
    onIllegalCardAttempt: () -> Unit
) {
    // Clamping keeps take() from throwing on a negative count and caps it at the hand size. A null
    // count shows the whole hand.
    val hand = view.viewerHand.let { cards ->
        if (visibleCardCount == null) cards else cards.take(visibleCardCount.coerceIn(0, cards.size))
    }
    val isTrickPlay = view.phase == HokmPhase.TRICK_PLAY
    val isMyTurn = view.isViewerTurn && isTrickPlay
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(HokmColors.walnutDark)
            .padding(top = 6.dp, bottom = 10.dp)
            .onGloballyPositioned { coordinates ->
                onTrayPositioned(coordinates.boundsInRoot().center)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Cases run from most to least specific. The drag cases must come before the selection
        // case.
        val statusText = when {
            isMyTurn && draggedCard != null && isDraggingOverTable ->
                stringResource(R.string.release_to_play_card)
            isMyTurn && draggedCard != null ->
                stringResource(R.string.drag_onto_table_hint)
            isMyTurn && selectedCard != null ->
                stringResource(R.string.tap_again_to_play)
            isMyTurn ->
                stringResource(R.string.your_turn_play_card)
            isTrickPlay -> {
                // Falls back to an empty name when no player matches the active id.
                val name = view.players.firstOrNull { it.id == view.activePlayerId }?.displayName.orEmpty()
                stringResource(R.string.waiting_player_turn, name)
            }
            else -> ""
        }
        // Phases outside trick play produce no status line and no gap.
        if (statusText.isNotEmpty()) {
            Text(
                statusText,
                style = MaterialTheme.typography.labelMedium,
                color = if (isMyTurn) HokmColors.brassLight else HokmColors.sandShore.copy(alpha = 0.78f),
                fontWeight = FontWeight.Bold
            )
        }

        // An empty hand keeps 48dp of height so the tray doesn't collapse, and it skips the
        // spacing maths that divides by hand.size - 1.
        if (hand.isEmpty()) {
            Spacer(Modifier.height(48.dp))
            return@Column
        }

        val cardWidth = 66.dp
        val cardHeight = 96.dp
        val cardLift = 18.dp
        // A floor of one card width keeps the spacing numerator from going negative on very narrow
        // screens.
        val maxTrayWidth = (screenWidthDp - 24.dp).coerceAtLeast(cardWidth)
        // Example on a 360dp screen: maxTrayWidth is 336dp, so 13 cards get (336 - 66) / 12 =
        // 22.5dp spacing and 2 cards clamp to 72dp. The 22dp floor can make the tray wider than
        // maxTrayWidth on narrow screens.
        val cardSpacing = if (hand.size <= 1) {
            cardWidth
        } else {
            ((maxTrayWidth - cardWidth) / (hand.size - 1)).coerceIn(22.dp, cardWidth + 6.dp)
        }
        // For 13 cards at 22.5dp this gives 66 + 270 = 336dp. For a single card the spacing is
        // multiplied by zero, so the tray is one card wide.
        val trayWidth = cardWidth + cardSpacing * (hand.size - 1)

        // pointerInput below is keyed on the card only, so its gesture coroutines outlive
        // recompositions and must read callbacks and flags through these holders.
        val latestOnCardDragStart = rememberUpdatedState(onCardDragStart)
        val latestOnCardDrag = rememberUpdatedState(onCardDrag)
        val latestOnCardDragEnd = rememberUpdatedState(onCardDragEnd)
        val latestOnCardDragCancel = rememberUpdatedState(onCardDragCancel)
        val latestOnCardClick = rememberUpdatedState(onCardClick)
        val latestOnIllegalAttempt = rememberUpdatedState(onIllegalCardAttempt)
        val latestIsDragAllowed = rememberUpdatedState(isDragAllowed)
        val latestIsMyTurn = rememberUpdatedState(isMyTurn)

        // Keep the hand physically left-to-right instead of mirroring it in RTL layouts.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Height leaves room for the card plus the full lift offset.
            Box(
                modifier = Modifier
                    .width(trayWidth)
                    .height(cardHeight + cardLift + 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                hand.forEachIndexed { index, card ->
                    val isLegal = !isMyTurn || (card in view.legalCards)
                    val isSelected = selectedCard == card
                    // The selected card sits at 0dp while the others drop by cardLift, so the
                    // selected one appears raised.
                    val lift by animateDpAsState(
                        targetValue = if (isSelected) 0.dp else cardLift,
                        animationSpec = tween(durationMillis = 140),
                        label = "cardLift"
                    )
                    val latestIsLegal = rememberUpdatedState(isLegal)
                    var cardRootOffset by remember { mutableStateOf(Offset.Zero) }
                    val latestCardRootOffset = rememberUpdatedState(cardRootOffset)
                    Box(
                        modifier = Modifier
                            .offset(x = cardSpacing * index.toFloat(), y = lift)
                            .onGloballyPositioned { coordinates ->
                                cardRootOffset = coordinates.positionInRoot()
                            }
                            .graphicsLayer { alpha = if (draggedCard == card) 0f else 1f }
                            .pointerInput(card) {
                                // Gestures read the latest states so the block is keyed on the card only.
                                coroutineScope {
                                    // Tap and long-press drag detectors each loop forever, so they
                                    // run in separate coroutines to listen at the same time.
                                    launch {
                                        detectTapGestures(onTap = { latestOnCardClick.value(card) })
                                    }
                                    launch {
                                        detectDragGesturesAfterLongPress(
                                            onDragStart = { localOffset ->
                                                if (!latestIsDragAllowed.value) return@detectDragGesturesAfterLongPress
                                                if (latestIsMyTurn.value && latestIsLegal.value) {
                                                    // Converts the finger to root coordinates, e.g. a
                                                    // card at (100, 500) touched at (10, 20) gives (110,
                                                    // 520).
                                                    val fingerInRoot = latestCardRootOffset.value + localOffset
                                                    latestOnCardDragStart.value(card, fingerInRoot, localOffset)
                                                } else if (latestIsMyTurn.value) {
                                                    latestOnIllegalAttempt.value()
                                                }
                                            },
                                            onDragEnd = {
                                                if (latestIsDragAllowed.value) {
                                                    latestOnCardDragEnd.value(card)
                                                } else {
                                                    latestOnCardDragCancel.value()
                                                }
                                            },
                                            onDragCancel = {
                                                latestOnCardDragCancel.value()
                                            },
                                            onDrag = { change, _ ->
                                                if (!latestIsDragAllowed.value) {
                                                    latestOnCardDragCancel.value()
                                                    return@detectDragGesturesAfterLongPress
                                                }
                                                change.consume()
                                                latestOnCardDrag.value(latestCardRootOffset.value + change.position)
                                            }
                                        )
                                    }
                                }
                            }
                    ) {
                        PlayingCardFace(
                            card = card,
                            width = cardWidth,
                            height = cardHeight,
                            isHokm = card.suit == view.hokmSuit,
                            isSelected = isSelected,
                            isLegal = isLegal,
                        )
                    }
                }
            }
        }
    }
}
