package com.telvovio.hokm.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.IntOffset
import com.telvovio.hokm.R
import com.telvovio.hokm.audio.SoundEffects
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.ui.components.ActiveEmojiReaction
import com.telvovio.hokm.ui.components.CardDealOverlay
import com.telvovio.hokm.ui.components.DealAnimationKind
import com.telvovio.hokm.ui.components.DealAnimationRequest
import com.telvovio.hokm.ui.components.EmojiReactionDockButton
import com.telvovio.hokm.ui.components.EmojiReactionsOverlay
import com.telvovio.hokm.ui.components.PlayingCardFace
import com.telvovio.hokm.ui.theme.HokmColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.roundToInt

@Composable
fun GameScreen(
    viewModel: GameViewModel,
    soundEffects: SoundEffects,
    soundEnabled: Boolean,
    hapticsEnabled: Boolean,
    musicEnabled: Boolean,
    onToggleMusic: () -> Unit,
    onExitGame: () -> Unit,
    onPlayAgain: (() -> Unit)? = null,
    /** When set, drawn on top of the game screen. */
    tutorialOverlay: @Composable (() -> Unit)? = null
) {
    val context = LocalContext.current
    val view = LocalView.current
    val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    val playerView by viewModel.playerView.collectAsState()
    val selectedCard by viewModel.selectedCard.collectAsState()
    val displayedCompletedTrick by viewModel.displayedCompletedTrick.collectAsState()
    val showLastTrickDialog by viewModel.showLastTrickDialog.collectAsState()
    val turnSecondsRemaining by viewModel.turnSecondsRemaining.collectAsState()
    val pendingPassAndPlayPlayerId by viewModel.pendingPassAndPlayPlayerId.collectAsState()

    val errorSnackbarHost = remember { SnackbarHostState() }
    var showEmojiTray by remember { mutableStateOf(false) }
    var activeReactions by remember { mutableStateOf(emptyList<ActiveEmojiReaction>()) }
    var playerAnchors by remember { mutableStateOf(emptyMap<String, Offset>()) }
    var seatAnchors by remember { mutableStateOf(emptyMap<Int, Offset>()) }
    var tableCenter by remember { mutableStateOf(Offset.Zero) }
    var tableBoundsInRoot by remember { mutableStateOf(Rect.Zero) }
    /** Center of the viewer's hand tray. */
    var handTrayCenterInRoot by remember { mutableStateOf(Offset.Zero) }
    /** Game-root Box origin in root coords. */
    var rootWindowOffset by remember { mutableStateOf(Offset.Zero) }
    var emojiPanToggleCenter by remember { mutableStateOf<Offset?>(null) }
    var activeDeal by remember { mutableStateOf<DealAnimationRequest?>(null) }
    var activeDrag by remember { mutableStateOf<ActiveCardDrag?>(null) }
    var viewerVisibleHandCount by remember { mutableStateOf<Int?>(null) }
    var previousDealPhase by remember { mutableStateOf<HokmPhase?>(null) }
    var lastAutoDealKey by remember { mutableStateOf<String?>(null) }
    var dealRequestCounter by remember { mutableLongStateOf(0L) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(
        playerView?.gameId,
        playerView?.phase,
        playerView?.handNumber,
        playerView?.redealsUsedThisHand
    ) {
        val pv = playerView ?: return@LaunchedEffect
        when {
            pv.phase == HokmPhase.CHOOSE_HOKM -> {
                // The key holds game, hand and redeal count, so a restart of this effect for the
                // same deal never replays the animation, while a redeal ("g:3:0" becoming "g:3:1")
                // always does.
                val key = "${pv.gameId}:${pv.handNumber}:${pv.redealsUsedThisHand}"
                if (lastAutoDealKey != key) {
                    lastAutoDealKey = key
                    viewerVisibleHandCount =
                        if (pv.viewerSeatIndex == pv.hakemSeatIndex) 0 else null
                    dealRequestCounter += 1
                    activeDeal = DealAnimationRequest(
                        requestId = dealRequestCounter,
                        kind = DealAnimationKind.INITIAL_5_TO_HAKEM,
                        dealerSeatIndex = pv.hakemSeatIndex,
                        viewerSeatIndex = pv.viewerSeatIndex,
                        initialViewerCardCount = 0,
                        viewerHandCardCount = pv.viewerHand.size
                    )
                }
            }

            // Only the step from CHOOSE_HOKM into the first trick with no card yet played starts
            // the full deal, so resuming a game mid-trick shows no deal.
            previousDealPhase == HokmPhase.CHOOSE_HOKM &&
                pv.phase == HokmPhase.TRICK_PLAY &&
                pv.trickNumber == 1 &&
                pv.currentTrick.isEmpty() -> {
                val hadInitial = pv.viewerSeatIndex == pv.hakemSeatIndex
                // The hakem already saw up to five cards in the first deal; with 13 cards, 5 stay
                // visible and the animation brings in the other 8.
                val initialVisible = if (hadInitial) minOf(5, pv.viewerHand.size) else 0
                viewerVisibleHandCount = initialVisible
                dealRequestCounter += 1
                activeDeal = DealAnimationRequest(
                    requestId = dealRequestCounter,
                    kind = DealAnimationKind.COMPLETE_DEAL_TO_ALL,
                    dealerSeatIndex = pv.hakemSeatIndex,
                    viewerSeatIndex = pv.viewerSeatIndex,
                    initialViewerCardCount = initialVisible,
                    viewerHandCardCount = pv.viewerHand.size
                )
            }

            // TRICK_PLAY and CHOOSE_HOKM are left alone so a deal already running can finish;
            // every other phase drops it.
            pv.phase != HokmPhase.TRICK_PLAY && pv.phase != HokmPhase.CHOOSE_HOKM -> {
                activeDeal = null
                viewerVisibleHandCount = null
            }
        }
        // Recorded after the checks above so the next run compares against the phase of this run.
        previousDealPhase = pv.phase
    }

    LaunchedEffect(Unit) {
        // showSnackbar suspends until the message is gone, so errors are shown one after another.
        viewModel.errors.collect { msg ->
            errorSnackbarHost.showSnackbar(
                humanizeViewModelError(context, msg, retryAffordance = ErrorRetryAffordance.Auto)
            )
        }
    }

    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is GameEvent.HandSettled -> {
                    if (event.outcome.playSound) {
                        soundEnabled.let { enabled ->
                            if (event.outcome.declaringSide == HandSettlementSide.HAKEM) {
                                soundEffects.playHakemWin(enabled)
                            } else {
                                soundEffects.playDefenderWin(enabled)
                            }
                        }
                    }
                }
                is GameEvent.TrickResolved -> {
                    soundEffects.playTrickWin(soundEnabled)
                }
                is GameEvent.HokmDeclared -> {
                    // The trump sound plays when the hakem draw lands instead.
                }
                is GameEvent.CardPlayed -> {
                    soundEffects.playCardPlay(soundEnabled)
                }
                is GameEvent.EmojiReceived -> Unit
            }
        }
    }

    LaunchedEffect(Unit) {
        viewModel.emojiReactions.collect { event ->
            val receivedAt = System.currentTimeMillis()
            val reaction = ActiveEmojiReaction(
                playerId = event.playerId,
                emoji = event.emoji,
                receivedAtMs = receivedAt
            )
            activeReactions = activeReactions + reaction
            // Removal runs in its own coroutine so the delay does not hold up the next reaction.
            scope.launch {
                delay(EmojiReactionVisibleMs)
                // A reaction is identified by player and arrival time; two from the same player in
                // the same millisecond are removed together.
                activeReactions = activeReactions.filter {
                    it.playerId != reaction.playerId || it.receivedAtMs != reaction.receivedAtMs
                }
            }
        }
    }

    // Until the first snapshot arrives only a spinner is drawn. The effects above are already
    // running by then; nothing below runs.
    val pv = playerView ?: run {
        Box(Modifier.fillMaxSize().background(HokmColors.walnutDark), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = HokmColors.brassLight)
        }
        return
    }
    val density = LocalDensity.current
    // Half of the 96 dp card height used for the dragged card below.
    val cardHalfHeightPx = with(density) { 48.dp.toPx() }
    val tableDropSlackPx = with(density) { 20.dp.toPx() }
    val minUpwardDragPx = with(density) { 44.dp.toPx() }
    // A dragged card is over the table once its center is no lower than the
    // table's bottom edge (plus some slack) and it has been pulled up far enough.
    fun isTableDropping(active: ActiveCardDrag): Boolean {
        // With a density of 3, a card starting at y 1500 and pulled up 300 px has its center at
        // 1500 - 300 + 144 = 1344. With the table bottom at 1400 and 60 px slack that is over the
        // table, and 300 px exceeds the 132 px minimum.
        val droppedAtY = active.originInRoot.y + active.translation.y + cardHalfHeightPx
        // Before the table has been laid out its bounds are empty, and no drop is recognised.
        val pastTableBottom = !tableBoundsInRoot.isEmpty &&
            droppedAtY <= tableBoundsInRoot.bottom + tableDropSlackPx
        return pastTableBottom && active.translation.y <= -minUpwardDragPx
    }
    val draggingOverTable = activeDrag?.let(::isTableDropping) == true
    // A drag in progress is dropped when the turn passes, the phase leaves trick play, or a deal
    // starts, so a card cannot be played out of turn.
    LaunchedEffect(pv.isViewerTurn, pv.phase, activeDeal) {
        if (!pv.isViewerTurn || pv.phase != HokmPhase.TRICK_PLAY || activeDeal != null) {
            activeDrag = null
        }
    }

    // ----- Hakem draw: sequential card-by-card reveal -----
    //
    // Armed when phase == HAKEM_DRAW: cards fly in one at a time with a
    // deal sound each, and the trump sound plays once the last card lands.
    val revealedDraws = remember(pv.gameId, pv.hakemDrawSequence) { pv.hakemDrawSequence.takeLast(12) }
    // These are keyed on the game id so a new game starts with a fresh draw state.
    var aceLandingSoundPlayed by remember(pv.gameId) { mutableStateOf(false) }
    var hakemDrawSkipped by remember(pv.gameId) { mutableStateOf(false) }
    var landedDrawCount by remember(pv.gameId) { mutableIntStateOf(0) }
    var flyingDrawIndex by remember(pv.gameId) { mutableIntStateOf(-1) }
    var drawFlightProgress by remember(pv.gameId) { mutableFloatStateOf(0f) }
    // Keyed on the draw count and the skip flag: a new draw restarts the whole sequence, and
    // skipping cancels the running flight and jumps to the end.
    LaunchedEffect(pv.gameId, pv.phase, revealedDraws.size, hakemDrawSkipped) {
        if (pv.phase != HokmPhase.HAKEM_DRAW) return@LaunchedEffect
        // Skipping lands every card at once and still plays the trump sound, but only if it has
        // not played yet.
        if (hakemDrawSkipped) {
            flyingDrawIndex = -1
            landedDrawCount = revealedDraws.size
            if (!aceLandingSoundPlayed) {
                aceLandingSoundPlayed = true
                soundEffects.playTrumpDeclared(soundEnabled)
            }
            return@LaunchedEffect
        }
        // Reset so a restart replays every card from the start and the trump sound can play again.
        landedDrawCount = 0
        flyingDrawIndex = -1
        drawFlightProgress = 0f
        aceLandingSoundPlayed = false
        delay(380)
        val flight = Animatable(0f)
        revealedDraws.forEachIndexed { idx, _ ->
            soundEffects.playCardDeal(soundEnabled, idx)
            flyingDrawIndex = idx
            flight.snapTo(0f)
            flight.animateTo(
                1f,
                tween(durationMillis = 420, easing = FastOutSlowInEasing)
            ) { drawFlightProgress = value }
            flyingDrawIndex = -1
            landedDrawCount = idx + 1
            // Timeline with 3 draws: 380 + (420 + 260) × 2 + 420 + 220 = 2380 ms before the trump
            // sound.
            if (idx == revealedDraws.lastIndex) {
                delay(220)
                if (!aceLandingSoundPlayed) {
                    aceLandingSoundPlayed = true
                    soundEffects.playTrumpDeclared(soundEnabled)
                }
            } else {
                delay(260)
            }
        }
    }
    val hakemDrawTableState = if (pv.phase == HokmPhase.HAKEM_DRAW) {
        HakemDrawTableState(
            revealedDraws,
            landedDrawCount,
            flyingDrawIndex,
            drawFlightProgress,
            revealedDraws.isEmpty() || landedDrawCount >= revealedDraws.size,
            { hakemDrawSkipped = true }
        )
    } else {
        null
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(HokmColors.walnutDark)
            .statusBarsPadding()
            .navigationBarsPadding()
            .onGloballyPositioned { rootWindowOffset = it.positionInRoot() }
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopScoreHudBar(
                pv = pv,
                locale = locale,
                musicEnabled = musicEnabled,
                onToggleMusic = onToggleMusic,
                onOpenScrollback = { viewModel.setShowLastTrickDialog(true) },
                onExitGame = onExitGame
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .onGloballyPositioned { tableBoundsInRoot = it.boundsInRoot() },
                contentAlignment = Alignment.TopStart
            ) {
                HokmTableCanvas(
                    pv,
                    displayedCompletedTrick,
                    turnSecondsRemaining,
                    { id, center ->
                        playerAnchors = playerAnchors + (id to center)
                    },
                    { seat, center ->
                        seatAnchors = seatAnchors + (seat to center)
                    },
                    { tableCenter = it },
                    activeDrag != null,
                    draggingOverTable,
                    hakemDrawTableState
                )
                // Emoji trigger bubble pinned to the table's bottom-right corner.
                EmojiReactionDockButton(
                    showEmojiTray,
                    { showEmojiTray = !showEmojiTray },
                    { emoji ->
                        viewModel.sendEmojiReaction(emoji)
                        showEmojiTray = false
                    },
                    { emojiPanToggleCenter = it },
                    Modifier
                        .align(AbsoluteAlignment.BottomRight)
                        .padding(horizontal = 20.dp, vertical = 16.dp)
                )
            }

            // During the hakem draw the hand tray's slot holds the skip / ready bar.
            if (pv.phase == HokmPhase.HAKEM_DRAW && hakemDrawTableState != null) {
                HakemDrawBottomBar(
                    hakemDisplayName = pv.players.first { it.seatIndex == pv.hakemSeatIndex }.displayName,
                    animationComplete = hakemDrawTableState.aceRevealed,
                    onSkipAnimation = { hakemDrawSkipped = true },
                    onReadyNextHand = { viewModel.submit(GameAction.AcknowledgeHakemDraw) }
                )
            } else {
                PlayerHandTray(
                    pv,
                    selectedCard,
                    activeDrag?.card,
                    draggingOverTable,
                    activeDeal == null,
                    viewerVisibleHandCount,
                    { handTrayCenterInRoot = it },
                    { viewModel.setSelectedCard(it) },
                    { card, originInRoot, initialDelta ->
                        viewModel.clearSelectedCard()
                        soundEffects.vibrateTap(view, hapticsEnabled)
                        activeDrag = ActiveCardDrag(
                            card = card,
                            originInRoot = originInRoot,
                            translation = initialDelta
                        )
                    },
                    { delta ->
                        activeDrag = activeDrag?.copy(
                            translation = activeDrag!!.translation + delta
                        )
                    },
                    { card ->
                        if (draggingOverTable) {
                            soundEffects.vibrateTap(view, hapticsEnabled)
                            viewModel.submit(GameAction.PlayCard(card))
                        }
                        // Cleared either way, so an unplayed card goes back to the hand.
                        activeDrag = null
                    },
                    { activeDrag = null },
                    {
                        scope.launch {
                            errorSnackbarHost.showSnackbar(context.getString(R.string.not_your_turn))
                        }
                    }
                )
            }
        }

        activeDrag?.let { active ->
            // The dragged card follows the finger, placed relative to the root Box
            // and laid out left-to-right so the offset is never mirrored.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Box(Modifier.fillMaxSize()) {
                    val dragging = draggingOverTable
                    PlayingCardFace(
                        active.card,
                        Modifier
                            .offset {
                                // originInRoot is in root coordinates, while this offset is
                                // relative to the game Box, which sits inside the system bar
                                // padding. Subtracting rootWindowOffset keeps the card under the
                                // finger.
                                IntOffset(
                                    x = (active.originInRoot.x - rootWindowOffset.x + active.translation.x).roundToInt(),
                                    y = (active.originInRoot.y - rootWindowOffset.y + active.translation.y).roundToInt()
                                )
                            }
                            .graphicsLayer {
                                val scale = if (dragging) 1.12f else 1.08f
                                scaleX = scale
                                scaleY = scale
                                // Subtle tilt drawn toward the direction of motion.
                                rotationZ = (active.translation.x / 32f).coerceIn(-10f, 10f)
                            },
                        66.dp,
                        96.dp,
                        active.card.suit == pv.hokmSuit,
                        true,
                        true,
                        false
                    )
                }
            }
        }

        // Phase-driven overlays
        when (pv.phase) {
            HokmPhase.HAKEM_DRAW -> {
                // The table-center animation above carries the draw state.
            }
            HokmPhase.CHOOSE_HOKM -> {
                // The suit choice stays hidden while the first deal is still animating.
                if (activeDeal == null) {
                    ChooseHokmOverlay(
                        snapshot = pv,
                        onSelectSuit = { suit ->
                            soundEffects.vibrateTap(view, hapticsEnabled)
                            viewModel.submit(GameAction.DeclareHokm(suit))
                        },
                        onRedeal = {
                            soundEffects.playUiClick(soundEnabled)
                            viewModel.submit(GameAction.RequestRedeal)
                        }
                    )
                }
            }
            HokmPhase.HAND_SUMMARY -> {
                HandSummaryOverlay(
                    snapshot = pv,
                    onContinue = { viewModel.submit(GameAction.StartNextHand) }
                )
            }
            HokmPhase.MATCH_OVER -> {
                MatchOverOverlay(
                    snapshot = pv,
                    onExitGame = onExitGame,
                    onPlayAgain = onPlayAgain
                )
            }
            HokmPhase.TRICK_PLAY -> Unit
        }

        val lastCompletedTrick = pv.lastCompletedTrick
        if (showLastTrickDialog && lastCompletedTrick != null) {
            LastTrickDialog(
                completedTrick = lastCompletedTrick,
                snapshot = pv,
                onDismiss = { viewModel.setShowLastTrickDialog(false) }
            )
        }

        tutorialOverlay?.invoke()

        // Drawn after the tutorial overlay so the curtain covers it; the deal, emoji and snackbar
        // layers still draw above it.
        pendingPassAndPlayPlayerId?.let { nextPlayerId ->
            val nextPlayer = pv.players.firstOrNull { it.id == nextPlayerId }
            // An id with no matching player shows no curtain.
            if (nextPlayer != null) {
                PassAndPlayCurtain(
                    nextPlayerName = nextPlayer.displayName,
                    onReady = { viewModel.acknowledgePassAndPlayCurtain() }
                )
            }
        }

        CardDealOverlay(
            request = activeDeal,
            tableCenter = tableCenter,
            seatAnchors = seatAnchors,
            handTrayCenter = handTrayCenterInRoot,
            rootOffset = rootWindowOffset,
            onCardDealt = { soundEffects.playCardDeal(soundEnabled, it) },
            onInitialVisibilityChange = { viewerVisibleHandCount = it },
            onFinished = {
                activeDeal = null
                viewerVisibleHandCount = null
            }
        )

        EmojiReactionsOverlay(
            reactions = activeReactions,
            playerAnchors = playerAnchors,
            rootOffset = rootWindowOffset,
            emojiPanToggleCenter = emojiPanToggleCenter
        )

        // Error snackbar
        SnackbarHost(
            hostState = errorSnackbarHost,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 64.dp)
        )
    }
}
