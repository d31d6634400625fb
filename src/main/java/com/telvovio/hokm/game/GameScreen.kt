/*
 * Renders the whole Hokm game screen in Compose. It collects the view model's state flows into a
 * snapshot `pv`, draws the score bar, table, hand tray and phase overlays from that snapshot, and
 * sends taps, drags and button presses back to the view model. `GameScreen` owns the shared
 * mutable state: seat and player anchors, table bounds, the root offset, the active deal request
 * and the active drag. Child composables fill that state through `onGloballyPositioned` callbacks,
 * and the floating overlays read it to place themselves in root coordinates. While a deal request
 * is set, card taps are ignored, dragging is disabled and the choose-hokm panel stays hidden.
 * `CardDealOverlay`'s `onFinished` clears the request.
 */
package com.telvovio.hokm.game

import android.content.Context
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.telvovio.hokm.R
import com.telvovio.hokm.audio.SoundEffects
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.i18n.NumberFormatter
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.CompletedTrick
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.model.PublicPlayerInfo
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.model.TeamId
import com.telvovio.hokm.ui.components.ActiveEmojiReaction
import com.telvovio.hokm.ui.components.CardDealOverlay
import com.telvovio.hokm.ui.components.DealAnimationKind
import com.telvovio.hokm.ui.components.DealAnimationRequest
import com.telvovio.hokm.ui.components.EmojiReactionDockButton
import com.telvovio.hokm.ui.components.EmojiReactionsOverlay
import com.telvovio.hokm.ui.components.PlayingCardBack
import com.telvovio.hokm.ui.components.PlayingCardFace
import com.telvovio.hokm.ui.components.SuitIcon
import com.telvovio.hokm.ui.theme.HokmColors
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Top-level game surface with sound effects, error snackbars and emoji reaction collectors.
 */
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
    // The context is read for the locale, for translated error messages and for the
    // must-follow-suit string shown from the tray's callbacks.
    val context = LocalContext.current
    val view = LocalView.current
    // The first configured locale drives number formatting. `Locale.getDefault()` is used only
    // when that entry is null.
    val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    // Each `collectAsState` recomposes the screen on every emission. `playerView` stays null until
    // the first snapshot arrives, and the screen shows a spinner until then.
    val playerView by viewModel.playerView.collectAsState()
    val selectedCard by viewModel.selectedCard.collectAsState()
    val displayedCompletedTrick by viewModel.displayedCompletedTrick.collectAsState()
    val showLastTrickDialog by viewModel.showLastTrickDialog.collectAsState()
    val turnSecondsRemaining by viewModel.turnSecondsRemaining.collectAsState()
    val pendingPassAndPlayPlayerId by viewModel.pendingPassAndPlayPlayerId.collectAsState()

    // One snackbar host is shared by the error collector, the illegal-tap handler and the
    // illegal-drag callback. Because `showSnackbar` suspends, messages queue instead of stacking.
    val errorSnackbarHost = remember { SnackbarHostState() }
    // The tray flag is kept as a `MutableState` object, not only a delegate, so that
    // `onEmojiSelected` can close the tray from outside this composable.
    val showEmojiTrayState = remember { mutableStateOf(false) }
    var showEmojiTray by showEmojiTrayState
    // Emoji bubbles currently shown. The reaction collector below caps the list at six entries and
    // removes each one after its timeout.
    var activeReactions by remember { mutableStateOf(emptyList<ActiveEmojiReaction>()) }
    // Keyed by player id, and filled by `HokmTableCanvas` for each seat label. Entries are
    // overwritten on every layout pass and never removed.
    var playerAnchors by remember { mutableStateOf(emptyMap<String, Offset>()) }
    // The same seat centres keyed by seat index. `CardDealOverlay` uses them as targets for dealt
    // cards.
    var seatAnchors by remember { mutableStateOf(emptyMap<Int, Offset>()) }
    // The table centre in root coordinates, which `CardDealOverlay` uses as the starting point of
    // dealt cards.
    var tableCenter by remember { mutableStateOf(Offset.Zero) }
    // This stays `Rect.Zero` until the table is measured. An empty rect makes `isTableDropping`
    // return false, so nothing can be dropped before layout.
    var tableBoundsInRoot by remember { mutableStateOf(Rect.Zero) }
    /** Center of the viewer's hand tray. */
    var handTrayCenterInRoot by remember { mutableStateOf(Offset.Zero) }
    /** Game-root Box origin in root coords. */
    var rootWindowOffset by remember { mutableStateOf(Offset.Zero) }
    // This stays null until the emoji dock button reports its centre. `EmojiReactionsOverlay`
    // receives it as `viewerFallbackOrigin`.
    var emojiPanToggleCenter by remember { mutableStateOf<Offset?>(null) }
    // Held as a `MutableState` object so that `onCardTappedInHand` can check whether a deal is
    // running.
    val activeDealState = remember { mutableStateOf<DealAnimationRequest?>(null) }
    var activeDeal by activeDealState
    // Passed as a `MutableState` to `onCardDragEnded`, which reads the dragged card and then
    // clears it.
    val activeDragState = remember { mutableStateOf<ActiveCardDrag?>(null) }
    var activeDrag by activeDragState
    // Null shows the whole hand. A number shows only the first N cards while a deal animation is
    // still bringing the rest in.
    var viewerVisibleHandCount by remember { mutableStateOf<Int?>(null) }
    // The phase seen on the previous run of the deal effect. It detects the move from
    // `CHOOSE_HOKM` to `TRICK_PLAY`, which triggers the completing deal.
    var previousDealPhase by remember { mutableStateOf<HokmPhase?>(null) }
    // The game, hand and redeal key of the last initial deal. It keeps a recomposition or a
    // repeated key from replaying the same animation.
    var lastAutoDealKey by remember { mutableStateOf<String?>(null) }
    // Incremented before each request, so every `DealAnimationRequest` gets a new and larger id.
    var dealRequestCounter by remember { mutableLongStateOf(0L) }
    // The scope is tied to this composition. It runs the delayed removal of reactions and the
    // snackbars raised from gesture callbacks.
    val scope = rememberCoroutineScope()

    // The effect restarts only when the game, phase, hand number or redeal count changes.
    // `trickNumber` and `currentTrick` are read inside but are not keys, so the second branch is
    // tested only on a phase or hand change.
    LaunchedEffect(
        playerView?.gameId,
        playerView?.phase,
        playerView?.handNumber,
        playerView?.redealsUsedThisHand
    ) {
        // Before the first snapshot nothing happens, and `previousDealPhase` is left untouched.
        val pv = playerView ?: return@LaunchedEffect
        when {
            // Choose-hokm phase: animate the first five cards going to the hakem.
            pv.phase == HokmPhase.CHOOSE_HOKM -> {
                // For example, game "g1", hand 3 with one redeal used gives "g1:3:1". A redeal
                // raises the count, so the key changes and the animation plays again.
                val key = "${pv.gameId}:${pv.handNumber}:${pv.redealsUsedThisHand}"
                if (lastAutoDealKey != key) {
                    lastAutoDealKey = key
                    // The hakem starts with zero visible cards so that the animation reveals them.
                    // Any other viewer gets null and sees `viewerHand` as it is.
                    viewerVisibleHandCount =
                        if (pv.viewerSeatIndex == pv.hakemSeatIndex) 0 else null
                    dealRequestCounter += 1
                    activeDeal = DealAnimationRequest(
                        id = dealRequestCounter,
                        kind = DealAnimationKind.INITIAL_5_TO_HAKEM,
                        hakemSeatIndex = pv.hakemSeatIndex,
                        viewerSeatIndex = pv.viewerSeatIndex,
                        initialViewerCardCount = 0,
                        targetViewerCardCount = pv.viewerHand.size
                    )
                }
            }

            // This matches the first run after the phase moved from `CHOOSE_HOKM` to `TRICK_PLAY`,
            // provided no card of trick 1 has been played yet.
            previousDealPhase == HokmPhase.CHOOSE_HOKM &&
                pv.phase == HokmPhase.TRICK_PLAY &&
                pv.trickNumber == 1 &&
                pv.currentTrick.isEmpty() -> {
                // The hakem already saw the initial cards. With a 13-card hand, five stay visible
                // and the animation deals the other eight. Other viewers start from zero.
                val hadInitial = pv.viewerSeatIndex == pv.hakemSeatIndex
                val initialVisible = if (hadInitial) minOf(5, pv.viewerHand.size) else 0
                viewerVisibleHandCount = initialVisible
                dealRequestCounter += 1
                activeDeal = DealAnimationRequest(
                    id = dealRequestCounter,
                    kind = DealAnimationKind.COMPLETE_DEAL_TO_ALL,
                    hakemSeatIndex = pv.hakemSeatIndex,
                    viewerSeatIndex = pv.viewerSeatIndex,
                    initialViewerCardCount = initialVisible,
                    targetViewerCardCount = pv.viewerHand.size
                )
            }

            // Any phase other than the two dealing phases cancels a pending deal and shows the
            // full hand again.
            pv.phase != HokmPhase.TRICK_PLAY && pv.phase != HokmPhase.CHOOSE_HOKM -> {
                activeDeal = null
                viewerVisibleHandCount = null
            }
        }
        // Stored after the `when`, even if no branch matched, so the next run compares against
        // this phase.
        previousDealPhase = pv.phase
    }

    // One-shot domain errors are shown as translated snackbars.
    LaunchedEffect(viewModel, errorSnackbarHost, context) {
        viewModel.errors.collect { error ->
            errorSnackbarHost.showSnackbar(GameTextFormatter.errorMessage(context, error))
        }
    }

    // `soundEnabled` is captured by the lambdas, so it is a key and the collector restarts when
    // the setting changes. Events other than the five listed play nothing.
    LaunchedEffect(viewModel, soundEffects, soundEnabled) {
        viewModel.events.collect { event ->
            when (event) {
                is GameEvent.CardPlayed -> soundEffects.playCard(soundEnabled)
                is GameEvent.TrickWon -> soundEffects.playTrickWin(soundEnabled)
                is GameEvent.HokmDeclared -> soundEffects.playTrumpDeclared(soundEnabled)
                is GameEvent.HandCompleted -> soundEffects.playHandWin(soundEnabled)
                is GameEvent.MatchWon -> soundEffects.playVictory(soundEnabled)
                else -> Unit
            }
        }
    }

    // Reactions become short-lived seat bubbles; at most six are kept at once.
    LaunchedEffect(viewModel) {
        // A reaction is dropped when there is no snapshot yet or when its sender is not among the
        // current players.
        viewModel.emojiReactions.collect { reaction ->
            val current = viewModel.playerView.value ?: return@collect
            val actor = current.players.firstOrNull { player -> player.id == reaction.playerId } ?: return@collect
            // The last flag marks reactions sent by the viewer themself.
            val nextReaction = ActiveEmojiReaction(reaction, actor.displayName, actor.team, actor.id == current.viewerPlayerId)
            // When a seventh reaction arrives, `takeLast(6)` drops the oldest one.
            activeReactions = (activeReactions + nextReaction).takeLast(6)
            // Removal runs in its own coroutine so that the collector is not blocked for 2.4 s and
            // overlapping reactions each expire on their own timer.
            scope.launch {
                delay(2_400)
                // The filter reads the list as it is at expiry and removes by reaction id. For a
                // bubble already pushed out by the cap, this removes nothing.
                activeReactions = activeReactions.filterNot { it.reaction.id == reaction.id }
            }
        }
    }

    // Without a snapshot, the screen shows only a spinner and returns early. Nothing below is
    // composed, including the effects that follow.
    val pv = playerView ?: run {
        Box(Modifier.fillMaxSize().background(HokmColors.WalnutDark), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = HokmColors.BrassLight)
        }
        return
    }
    val density = LocalDensity.current
    // Half of the 96 dp card height used by the dragged card. It moves the drop test from the
    // card's top edge to its centre.
    val cardHalfHeightPx = with(density) { 48.dp.toPx() }
    // The extra distance below the table's bottom edge that still counts as over the table.
    val tableDropSlackPx = with(density) { 20.dp.toPx() }
    // The minimum upward pull. A card wiggled inside the tray never counts as dropped, even if the
    // tray touches the table.
    val minUpwardDragPx = with(density) { 44.dp.toPx() }
    // A dragged card is over the table once its center is no lower than the
    // table's bottom edge (plus some slack) and it has been pulled up far enough.
    fun isTableDropping(active: ActiveCardDrag): Boolean {
        // `originInRoot` is the card's top-left corner. Adding the translation and half the height
        // gives its centre. Example: origin y 1500, translation -400 and half height 126 px give
        // 1226. With the table bottom at 1300 and 52 px of slack, that is a drop.
        val droppedAtY = active.originInRoot.y + active.translation.y + cardHalfHeightPx
        // `isEmpty` guards the case where the table has not been measured yet.
        val pastTableBottom = !tableBoundsInRoot.isEmpty &&
            droppedAtY <= tableBoundsInRoot.bottom + tableDropSlackPx
        // Both conditions must hold. A card at the right height but pulled up less than 44 dp does
        // not count.
        return pastTableBottom && active.translation.y <= -minUpwardDragPx
    }
    // Recomputed on every recomposition. Each drag delta updates `activeDrag` and so refreshes
    // this flag and the tray status text.
    val draggingOverTable = activeDrag?.let(::isTableDropping) == true
    // An ongoing drag is dropped when the turn passes, when the phase leaves trick play or when a
    // deal animation starts.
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
    // These animation states are remembered per game, so they reset when a new game id arrives.
    var aceLandingSoundPlayed by remember(pv.gameId) { mutableStateOf(false) }
    var hakemDrawSkipped by remember(pv.gameId) { mutableStateOf(false) }
    var landedDrawCount by remember(pv.gameId) { mutableIntStateOf(0) }
    // -1 means no draw card is in flight.
    var flyingDrawIndex by remember(pv.gameId) { mutableIntStateOf(-1) }
    var drawFlightProgress by remember(pv.gameId) { mutableFloatStateOf(0f) }
    // A restart cancels the running animation. That happens when the phase changes, the draw count
    // grows or skip is pressed.
    LaunchedEffect(pv.gameId, pv.phase, revealedDraws.size, hakemDrawSkipped) {
        // Outside the hakem draw the effect does nothing and leaves the state as it was.
        if (pv.phase != HokmPhase.HAKEM_DRAW) return@LaunchedEffect
        // Skip path: every card lands at once, and the trump sound plays only if it has not played
        // yet.
        if (hakemDrawSkipped) {
            flyingDrawIndex = -1
            landedDrawCount = revealedDraws.size
            if (!aceLandingSoundPlayed) {
                aceLandingSoundPlayed = true
                soundEffects.playTrumpDeclared(soundEnabled)
            }
            return@LaunchedEffect
        }
        // Without skip, the sequence replays from the first card. A new draw arriving
        // mid-animation restarts it from zero.
        landedDrawCount = 0
        flyingDrawIndex = -1
        drawFlightProgress = 0f
        aceLandingSoundPlayed = false
        // A short pause before the first card flies.
        delay(380)
        val flight = Animatable(0f)
        // For each card: a deal sound, a 420 ms flight, then a 260 ms gap, or 220 ms and the trump
        // sound after the last card. Three cards take 380 + 3×420 + 2×260 + 220 = 2380 ms in all.
        revealedDraws.forEachIndexed { idx, _ ->
            soundEffects.playCardDeal(soundEnabled, idx)
            flyingDrawIndex = idx
            flight.snapTo(0f)
            // The frame callback copies each animated value into state, so the table canvas
            // redraws the card along its path.
            flight.animateTo(
                1f,
                tween(durationMillis = 420, easing = FastOutSlowInEasing)
            ) { drawFlightProgress = value }
            flyingDrawIndex = -1
            landedDrawCount = idx + 1
            // The trump sound plays once per run, after the final card, guarded by
            // `aceLandingSoundPlayed`.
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
    // This state exists only during the hakem draw. Null hides the draw cards and makes the table
    // unclickable.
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

    // The root box holds the column and every floating overlay drawn on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(HokmColors.WalnutDark)
            .statusBarsPadding()
            .navigationBarsPadding()
            .onGloballyPositioned { rootWindowOffset = it.positionInRoot() }
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The score bar is always shown once a snapshot exists, and opens the last-trick
            // dialog through the view model.
            TopScoreHudBar(
                view = pv,
                locale = locale,
                musicEnabled = musicEnabled,
                onToggleMusic = onToggleMusic,
                onShowLastTrick = { viewModel.setShowLastTrickDialog(true) },
                onExit = onExitGame
            )
            // The table takes the height left by the score bar and the tray. Its bounds are the
            // drop target used by `isTableDropping`.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .onGloballyPositioned { tableBoundsInRoot = it.boundsInRoot() },
                contentAlignment = Alignment.TopStart
            ) {
                // The table reports seat and centre anchors back into the maps above. Each report
                // builds a new map, so readers recompose.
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
                    { emoji -> onEmojiSelected(viewModel, showEmojiTrayState, emoji) },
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
                // The tray is told that dragging is allowed only while no deal animation is
                // running.
                PlayerHandTray(
                    pv,
                    selectedCard,
                    activeDrag?.card,
                    draggingOverTable,
                    activeDeal == null,
                    viewerVisibleHandCount,
                    { handTrayCenterInRoot = it },
                    {
                        // Taps go through a plain function that checks the deal state, turn and
                        // legality before reaching the view model.
                        onCardTappedInHand(
                            pv, soundEffects, view, hapticsEnabled, viewModel, scope,
                            activeDealState, errorSnackbarHost, context, it
                        )
                    },
                    { card, originInRoot, initialDelta ->
                        viewModel.clearSelectedCard()
                        // Starting a drag clears any tap selection, so the two play paths never
                        // show at once.
                        soundEffects.vibrateTap(view, hapticsEnabled)
                        // The drag starts at the card's top-left (the finger less the grab point)
                        // with no translation yet.
                        activeDrag = ActiveCardDrag(
                            card = card,
                            originInRoot = originInRoot - initialDelta,
                            translation = Offset.Zero
                        )
                    },
                    { delta ->
                        activeDrag = activeDrag?.copy(
                            translation = activeDrag!!.translation + delta
                        )
                    },
                    { card ->
                        onCardDragEnded(
                            draggingOverTable, soundEffects, view, hapticsEnabled, viewModel,
                            activeDragState, card
                        )
                    },
                    { activeDrag = null },
                    {
                        // A long-press on an illegal card during the viewer's turn shows the
                        // must-follow-suit message with the default snackbar length.
                        scope.launch {
                            errorSnackbarHost.showSnackbar(context.getString(R.string.err_must_follow_suit))
                        }
                    }
                )
            }
        }

        // Drawn after the column, so the floating card sits above both the table and the tray.
        activeDrag?.let { active ->
            // The dragged card follows the finger, placed relative to the root Box
            // and laid out left-to-right so the offset is never mirrored.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Box(Modifier.fillMaxSize()) {
                    PlayingCardFace(
                        active.card,
                        Modifier
                            .offset {
                                // Root coordinates minus the root box's own root offset give the
                                // position inside this box. Example: origin y 900, offset y 60 and
                                // translation -200 give y 640.
                                IntOffset(
                                    x = (active.originInRoot.x - rootWindowOffset.x + active.translation.x).roundToInt(),
                                    y = (active.originInRoot.y - rootWindowOffset.y + active.translation.y).roundToInt()
                                )
                            }
                            .graphicsLayer {
                                // The card grows slightly more while it is over the table, as drop
                                // feedback.
                                val scale = if (draggingOverTable) 1.12f else 1.08f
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
            // During the hakem draw no extra overlay is drawn.
            HokmPhase.HAKEM_DRAW -> {
                // The table-center animation above carries the draw state.
            }
            HokmPhase.CHOOSE_HOKM -> {
                // The suit picker stays hidden until the initial deal animation has finished.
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
            // Shown for the whole summary phase, with the next-hand button or a waiting message.
            HokmPhase.HAND_SUMMARY -> {
                HandSummaryOverlay(
                    snapshot = pv,
                    onContinue = { viewModel.submit(GameAction.StartNextHand) }
                )
            }
            // `onPlayAgain` may be null, and the overlay then offers only the way home.
            HokmPhase.MATCH_OVER -> {
                MatchOverOverlay(
                    snapshot = pv,
                    onExitGame = onExitGame,
                    onPlayAgain = onPlayAgain
                )
            }
            HokmPhase.TRICK_PLAY -> Unit
        }

        // Copied to a local so the null check below smart-casts.
        val lastCompletedTrick = pv.lastCompletedTrick
        // The dialog needs both the flag from the view model and a completed trick to show.
        if (showLastTrickDialog && lastCompletedTrick != null) {
            LastTrickDialog(
                completedTrick = lastCompletedTrick,
                snapshot = pv,
                onDismiss = { viewModel.setShowLastTrickDialog(false) }
            )
        }

        // The tutorial is drawn above the phase overlays and the last-trick dialog.
        tutorialOverlay?.invoke()

        // No curtain is shown when the pending id matches no current player.
        pendingPassAndPlayPlayerId?.let { nextPlayerId ->
            val nextPlayer = pv.players.firstOrNull { it.id == nextPlayerId }
            if (nextPlayer != null) {
                PassAndPlayCurtain(
                    nextPlayerName = nextPlayer.displayName,
                    onReady = { viewModel.acknowledgePassAndPlayCurtain() }
                )
            }
        }

        // With a null request the overlay draws nothing. `onViewerCardsArrived` raises the visible
        // hand count as cards land, and `onFinished` clears the request and shows the full hand.
        CardDealOverlay(
            request = activeDeal,
            tableCenter = tableCenter,
            seatTargets = seatAnchors,
            handTrayCenter = handTrayCenterInRoot,
            overlayRootOffset = rootWindowOffset,
            onCardDealtSound = { soundEffects.playCardDeal(soundEnabled, it) },
            onViewerCardsArrived = { viewerVisibleHandCount = it },
            onFinished = {
                activeDeal = null
                viewerVisibleHandCount = null
            }
        )

        // The overlay places each bubble at the sender's anchor, shifted by the root offset. The
        // dock button centre is passed as a fallback origin.
        EmojiReactionsOverlay(
            activeReactions = activeReactions,
            playerAnchors = playerAnchors,
            overlayRootOffset = rootWindowOffset,
            viewerFallbackOrigin = emojiPanToggleCenter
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

// Handlers for emoji, card taps and drag release.

private fun onEmojiSelected(
    viewModel: GameViewModel,
    showEmojiTray: MutableState<Boolean>,
    emoji: EmojiReaction
) {
    // The tray closes first, so it is already gone when the reaction comes back from the view
    // model.
    showEmojiTray.value = false
    viewModel.sendEmoji(emoji)
}

private fun onCardTappedInHand(
    currentView: PlayerGameView,
    soundEffects: SoundEffects,
    view: View,
    hapticsEnabled: Boolean,
    viewModel: GameViewModel,
    scope: CoroutineScope,
    activeDeal: MutableState<DealAnimationRequest?>,
    snackbarHostState: SnackbarHostState,
    context: Context,
    card: Card
) {
    // Taps are ignored while a deal animation is running.
    if (activeDeal.value != null) return
    // A legal card on the viewer's turn goes to `viewModel.onCardTapped`. The tray's tap-again
    // hint depends on `selectedCard`, which the view model exposes.
    if (card in currentView.legalCards && currentView.isViewerTurn) {
        soundEffects.vibrateTap(view, hapticsEnabled)
        viewModel.onCardTapped(card)
    } else if (currentView.isViewerTurn && currentView.phase == HokmPhase.TRICK_PLAY) {
        scope.launch {
            val message = context.getString(R.string.err_must_follow_suit)
            snackbarHostState.showSnackbar(
                message = message,
                withDismissAction = true,
                duration = SnackbarDuration.Long
            )
        }
    }
}

private fun onCardDragEnded(
    isDraggingOverTable: Boolean,
    soundEffects: SoundEffects,
    view: View,
    hapticsEnabled: Boolean,
    viewModel: GameViewModel,
    activeDrag: MutableState<ActiveCardDrag?>,
    card: Card
) {
    // `isDraggingOverTable` is the value captured when the lambda was built, from the last
    // recomposition. The card must also still be the one being dragged.
    val shouldPlay = activeDrag.value?.card == card && isDraggingOverTable
    // The drag is cleared in every case, so the floating card vanishes whether or not a card is
    // played.
    activeDrag.value = null
    if (shouldPlay) {
        soundEffects.vibrateTap(view, hapticsEnabled)
        // Dropping plays the card through `playCardDirectly`, not through the select-then-confirm
        // tap path.
        viewModel.playCardDirectly(card)
    }
}

// Top score bar: the two team score chips, the hokm suit badge, and the last-trick, music and exit buttons.
@Composable
private fun TopScoreHudBar(
    view: PlayerGameView,
    locale: Locale,
    musicEnabled: Boolean,
    onToggleMusic: () -> Unit,
    onShowLastTrick: () -> Unit,
    onExit: () -> Unit,
) {
    // Only used to lowercase the hokm suit name in the current locale.
    val context = LocalContext.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = HokmColors.WalnutDark,
        shadowElevation = 6.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Team A's chip comes first and team B's second, each with its match score, the
                // target and this hand's tricks.
                ScoreChip(
                    TeamId.TEAM_A,
                    stringResource(R.string.team_a_short),
                    view.matchScoreTeamA,
                    view.targetScore,
                    view.tricksTeamA,
                    locale,
                )
                ScoreChip(
                    TeamId.TEAM_B,
                    stringResource(R.string.team_b_short),
                    view.matchScoreTeamB,
                    view.targetScore,
                    view.tricksTeamB,
                    locale,
                )
            }

            // The suit badge appears only once a hokm suit has been declared.
            val hokmSuit = view.hokmSuit
            if (hokmSuit != null) {
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = HokmColors.WalnutMid,
                    border = BorderStroke(1.2.dp, HokmColors.BrassGold),
                ) {
                    // The text is the enum name lowercased with the configured locale, not the
                    // translated name that `GameTextFormatter` gives elsewhere.
                    Text(
                        text = hokmSuit.name.lowercase(context.resources.configuration.locales[0]),
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = HokmColors.BrassGold,
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The last-trick button appears only after at least one trick has been completed.
                if (view.lastCompletedTrick != null) {
                    IconButton(
                        onClick = onShowLastTrick,
                        modifier = Modifier.size(34.dp),
                    ) {
                        Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
                    }
                }
                IconButton(
                    onClick = onToggleMusic,
                    modifier = Modifier.size(34.dp),
                ) {
                    // The music glyph shows a note when music is on and a dash when it is off.
                    Text(text = if (musicEnabled) "\u266A" else "\u2013")
                }
                IconButton(
                    onClick = onExit,
                    modifier = Modifier.size(34.dp),
                ) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.close_btn))
                }
            }
        }
    }
}

/**
 * Team score chip. Shows:
 * - the team's match score against the target,
 * - the trick count for the current hand.
 */
@Composable
private fun ScoreChip(
    team: TeamId,
    label: String,
    matchScore: Int,
    target: Int,
    tricks: Int,
    locale: Locale,
) {
    // The chip's border uses the team highlight colour at 60% opacity.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = HokmColors.WalnutMid,
        border = BorderStroke(1.dp, HokmColors.teamHighlight(team).copy(alpha = 0.6f)),
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Box(
                    Modifier
                        .size(7.dp)
                        .background(HokmColors.teamColor(team), CircleShape),
                )
                // The match score and target, each formatted for the locale, e.g. "A 4/7".
                Text(
                    text = "$label ${NumberFormatter.formatInt(matchScore, locale)}/${NumberFormatter.formatInt(target, locale)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = HokmColors.ParchmentCream,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Trick count for the current hand, shown with a localized label.
            Text(
                text = stringResource(R.string.tricks_chip_label, NumberFormatter.formatInt(tricks, locale)),
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                color = HokmColors.BrassLight,
            )
        }
    }
}


// The player's hand tray: the status line above the row of cards, with the card layout,
// positioning and drag handling for each card.
@Composable
private fun PlayerHandTray(
    view: PlayerGameView,
    selectedCard: Card?,
    draggedCard: Card?,
    isDraggingOverTable: Boolean,
    isDragAllowed: Boolean,
    visibleCardCount: Int? = null,
    onTrayPositioned: (Offset) -> Unit = {},
    onCardClick: (Card) -> Unit,
    onCardDragStart: (Card, Offset, Offset) -> Unit,
    onCardDrag: (Offset) -> Unit,
    onCardDragEnd: (Card) -> Unit,
    onCardDragCancel: () -> Unit,
    onIllegalCardAttempt: () -> Unit
) {
    // Example: 13 cards with a count of 5 shows the first five. A negative count shows none, a
    // count above the size shows all, and null shows all.
    val hand = view.viewerHand.let { cards ->
        if (visibleCardCount == null) cards else cards.take(visibleCardCount.coerceIn(0, cards.size))
    }
    val isTrickPlay = view.phase == HokmPhase.TRICK_PLAY
    // The viewer's turn counts here only during trick play, so the choose-hokm turn neither limits
    // legality nor changes the status text.
    val isMyTurn = view.isViewerTurn && isTrickPlay
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(HokmColors.WalnutDark)
            .padding(top = 6.dp, bottom = 10.dp)
            .onGloballyPositioned { coordinates ->
                onTrayPositioned(coordinates.boundsInRoot().center)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Branches are tried in order. Hovering over the table beats dragging, which beats a
        // selected card, which beats the plain your-turn text.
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
                // If the active player is not found, the name is empty and the waiting text is
                // still shown.
                val name = view.players.firstOrNull { it.id == view.activePlayerId }?.displayName.orEmpty()
                stringResource(R.string.waiting_player_turn, name)
            }
            else -> ""
        }
        // In phases with no status, the line is omitted instead of leaving empty space.
        if (statusText.isNotEmpty()) {
            Text(
                statusText,
                style = MaterialTheme.typography.labelMedium,
                color = if (isMyTurn) HokmColors.BrassLight else HokmColors.SandShore.copy(alpha = 0.78f),
                fontWeight = FontWeight.Bold
            )
        }

        // An empty hand keeps a 48 dp gap and installs no gesture handlers.
        if (hand.isEmpty()) {
            Spacer(Modifier.height(48.dp))
            return@Column
        }

        // These sizes match the 66×96 dp floating card drawn during a drag.
        val cardWidth = 66.dp
        val cardHeight = 96.dp
        val cardLift = 18.dp
        // The tray may span the screen width less 24 dp, but never less than one card.
        val maxTrayWidth = (screenWidthDp - 24.dp).coerceAtLeast(cardWidth)
        // Cards overlap so the hand fits. On a 360 dp screen with 13 cards: (336 − 66) / 12 = 22.5
        // dp, within [22, 72], so the tray is 336 dp wide. With 2 cards, 270 is clamped to 72 and
        // the tray is 138 dp.
        val cardSpacing = if (hand.size <= 1) {
            cardWidth
        } else {
            ((maxTrayWidth - cardWidth) / (hand.size - 1)).coerceIn(22.dp, cardWidth + 6.dp)
        }
        // The full width is one card plus one spacing step for each further card.
        val trayWidth = cardWidth + cardSpacing * (hand.size - 1)

        // The gesture block is keyed only on the card. These holders let it see fresh callbacks
        // and flags without restarting a detector mid-gesture.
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
            Box(
                modifier = Modifier
                    .width(trayWidth)
                    .height(cardHeight + cardLift + 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Each card gets its own box, offset, lift animation, root position and gesture
                // handlers.
                hand.forEachIndexed { index, card ->
                    val isLegal = !isMyTurn || (card in view.legalCards)
                    val isSelected = selectedCard == card
                    // The selected card rests at the top, while the others sit 18 dp lower, so the
                    // selection appears raised. Changes animate over 140 ms.
                    val lift by animateDpAsState(
                        targetValue = if (isSelected) 0.dp else cardLift,
                        animationSpec = tween(durationMillis = 140),
                        label = "cardLift"
                    )
                    val latestIsLegal = rememberUpdatedState(isLegal)
                    // The card's own root position, needed to turn a local touch point into root
                    // coordinates when a drag starts.
                    var cardRootOffset by remember { mutableStateOf(Offset.Zero) }
                    val latestCardRootOffset = rememberUpdatedState(cardRootOffset)
                    // The horizontal position is the spacing step times the card's index, so later
                    // cards overlap earlier ones.
                    Box(
                        modifier = Modifier
                            .offset(x = cardSpacing * index.toFloat(), y = lift)
                            .onGloballyPositioned { coordinates ->
                                cardRootOffset = coordinates.positionInRoot()
                            }
                            .graphicsLayer { alpha = if (draggedCard == card) 0f else 1f }
                            .testTag("hand_card")
                            .pointerInput(card) {
                                // Gestures read the latest states so the block is keyed on the card only.
                                coroutineScope {
                                    // Tap and long-press-drag detection run together on the same
                                    // pointer input.
                                    launch {
                                        detectTapGestures(onTap = { latestOnCardClick.value(card) })
                                    }
                                    launch {
                                        // A drag begins only after a long press, so a quick touch
                                        // stays a tap.
                                        detectDragGesturesAfterLongPress(
                                            onDragStart = { localOffset ->
                                                if (!latestIsDragAllowed.value) return@detectDragGesturesAfterLongPress
                                                if (latestIsMyTurn.value && latestIsLegal.value) {
                                                    // Example: card at root (200, 1400) touched at local
                                                    // (30, 40) gives a finger at (230, 1440).
                                                    // `GameScreen` subtracts the local offset again to
                                                    // get the card's top-left.
                                                    val fingerInRoot = latestCardRootOffset.value + localOffset
                                                    latestOnCardDragStart.value(card, fingerInRoot, localOffset)
                                                } else if (latestIsMyTurn.value) {
                                                    // A long-press on an illegal card during the
                                                    // viewer's turn raises the snackbar. When no drag
                                                    // started, later move events find `activeDrag` null
                                                    // and change nothing.
                                                    latestOnIllegalAttempt.value()
                                                }
                                            },
                                            onDragEnd = {
                                                if (latestIsDragAllowed.value) {
                                                    // If a deal began during the drag, releasing cancels
                                                    // instead of playing.
                                                    latestOnCardDragEnd.value(card)
                                                } else {
                                                    latestOnCardDragCancel.value()
                                                }
                                            },
                                            onDragCancel = {
                                                latestOnCardDragCancel.value()
                                            },
                                            onDrag = { change, dragAmount ->
                                                if (!latestIsDragAllowed.value) {
                                                    // Once dragging becomes disallowed, each later move
                                                    // cancels instead of moving the card.
                                                    latestOnCardDragCancel.value()
                                                    return@detectDragGesturesAfterLongPress
                                                }
                                                change.consume()
                                                latestOnCardDrag.value(dragAmount)
                                            }
                                        )
                                    }
                                }
                            }
                    ) {
                        // Each card shows the hokm mark, the selection and the playable state
                        // worked out above.
                        PlayingCardFace(
                            card = card,
                            width = cardWidth,
                            height = cardHeight,
                            isHokmSuit = card.suit == view.hokmSuit,
                            isSelected = isSelected,
                            isPlayable = isLegal,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The order matters. `floorMod(seat − viewerSeat, 4)` indexes it: 0 is the viewer, 1 right, 2 top,
 * 3 left.
 */
private enum class RelativeSeat { BOTTOM, RIGHT, TOP, LEFT }

/**
 * The dialog body is a class that implements the composable function type. `LastTrickDialog`
 * constructs it and calls it directly.
 */
private class LastTrickDialogContent(
    private val winner: PublicPlayerInfo,
    private val onDismiss: () -> Unit,
    private val trick: CompletedTrick,
    private val view: PlayerGameView,
) : @Composable () -> Unit {
    @Composable
override fun invoke() {
        // Laid out top to bottom: title, winner banner, the trick's cards with names, then the
        // continue button.
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.last_trick_title),
                color = HokmColors.WalnutDark,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                stringResource(R.string.trick_winner_banner, winner.displayName),
                color = HokmColors.EmeraldConfirm,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cards appear in the order the trick stored them, each with its player's name
                // looked up by seat.
                trick.cards.forEach { play ->
                    val player = view.players.first { it.seatIndex == play.seatIndex }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        PlayingCardFace(
                            card = play.card,
                            width = 54.dp,
                            height = 78.dp,
                            isHokmSuit = play.card.suit == view.hokmSuit,
                            isWinningCard = play.seatIndex == trick.winnerSeatIndex,
                        )
                        Text(
                            text = player.displayName.substringBefore(" (").trim().ifEmpty { player.displayName },
                            modifier = Modifier.widthIn(max = 58.dp),
                            color = HokmColors.InkDark,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            // Continue calls the same dismiss callback as tapping outside the dialog.
            Button(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = HokmColors.WalnutDark,
                    contentColor = HokmColors.BrassLight,
                ),
            ) {
                Text(stringResource(R.string.continue_btn), fontWeight = FontWeight.Bold)
            }
        }
    }
}
// The felt table: the four seats around it, the trick in the middle (or the trick just won, while
// it is shown), the drop zone while a card is dragged, and the hakem-draw cards. It reports the
// root positions of the seats and of its centre for the overlays drawn above it.
@Composable
private fun HokmTableCanvas(
    view: PlayerGameView,
    displayedCompletedTrick: CompletedTrick?,
    turnSecondsRemaining: Int?,
    onPlayerAnchor: (String, Offset) -> Unit,
    onSeatAnchor: (Int, Offset) -> Unit,
    onTableCenter: (Offset) -> Unit,
    isDragActive: Boolean,
    isDraggingOverTable: Boolean,
    hakemDrawState: HakemDrawTableState?,
) {
    // The locale is read for the seat card counts and the turn timer.
    val context = LocalContext.current
    val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    // Example: viewer in seat 3. Seat 0 gives floorMod(−3, 4) = 1, RIGHT. Seat 2 gives
    // floorMod(−1, 4) = 3, LEFT. The viewer always sits at BOTTOM.
    fun relativeSeat(seatIndex: Int) = RelativeSeat.entries[Math.floorMod(seatIndex - view.viewerSeatIndex, 4)]

    // Seats keep their physical places in right-to-left layouts too.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // `BoxWithConstraints` supplies `maxWidth` and `maxHeight`, which `toward` scales by a
        // share.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.radialGradient(listOf(HokmColors.FeltLight, HokmColors.FeltDeep)))
                .onGloballyPositioned { onTableCenter(it.boundsInRoot().center) }
                .then(
                    if (hakemDrawState != null) Modifier.clickable(onClick = hakemDrawState.onSkip) else Modifier
                )
        ) {
            // Offset from the table centre toward a seat, as a share of the table size.
            fun toward(seat: RelativeSeat, share: Float): DpOffset = when (seat) {
                // Example: a share of 0.14 on a 400 dp high table puts the bottom card 56 dp below
                // the centre.
                RelativeSeat.BOTTOM -> DpOffset(0.dp, maxHeight * share)
                RelativeSeat.RIGHT -> DpOffset(maxWidth * share, 0.dp)
                RelativeSeat.TOP -> DpOffset(0.dp, -maxHeight * share)
                RelativeSeat.LEFT -> DpOffset(-maxWidth * share, 0.dp)
            }

            // The 150×120 dp drop zone is only a visual cue. The actual drop test is
            // `isTableDropping`, against the whole table's bounds.
            if (isDragActive) {
                val zoneShape = RoundedCornerShape(16.dp)
                Box(
                    Modifier
                        .align(Alignment.Center)
                        .size(150.dp, 120.dp)
                        .background(
                            if (isDraggingOverTable) HokmColors.BrassGold.copy(alpha = 0.2f) else Color.Transparent,
                            zoneShape
                        )
                        .border(2.dp, if (isDraggingOverTable) HokmColors.BrassLight else HokmColors.BrassGold.copy(alpha = 0.5f), zoneShape)
                )
            }

            // While a just-won trick is displayed, its cards replace the current trick, and its
            // winning card is highlighted.
            val shownTrick = displayedCompletedTrick
            (shownTrick?.cards ?: view.currentTrick).forEach { play ->
                val at = toward(relativeSeat(play.seatIndex), 0.14f)
                PlayingCardFace(
                    card = play.card,
                    modifier = Modifier.align(Alignment.Center).offset(at.x, at.y),
                    width = 48.dp,
                    height = 70.dp,
                    isHokmSuit = play.card.suit == view.hokmSuit,
                    isWinningCard = shownTrick != null && play.seatIndex == shownTrick.winnerSeatIndex,
                )
            }

            if (hakemDrawState != null) {
                // A face-down card stays in the centre until every draw has landed.
                if (!hakemDrawState.aceRevealed) {
                    PlayingCardBack(Modifier.align(Alignment.Center), 40.dp, 58.dp)
                }
                // Landed cards pile up in front of their seat; the newest lies on top.
                hakemDrawState.draws.forEachIndexed { index, entry ->
                    val progress = when {
                        // Landed cards sit at the full offset toward their seat. The flying card
                        // sits at a fraction of it, so 0.5 is halfway. Cards not yet started are
                        // skipped.
                        index < hakemDrawState.landedCount -> 1f
                        index == hakemDrawState.flyingIndex -> hakemDrawState.flightProgress
                        else -> return@forEachIndexed
                    }
                    // Draw cards land farther out than trick cards, at 0.26 of the table size
                    // instead of 0.14.
                    val at = toward(relativeSeat(entry.seatIndex), 0.26f)
                    PlayingCardFace(
                        card = entry.card,
                        modifier = Modifier.align(Alignment.Center).offset(at.x * progress, at.y * progress),
                        width = 40.dp,
                        height = 58.dp,
                    )
                }
                // The draw title sits at the top, with the skip hint shown only while cards are
                // still landing.
                Column(
                    modifier = Modifier.align(Alignment.TopCenter).padding(top = 44.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(R.string.hakem_draw_title), color = HokmColors.BrassLight, fontWeight = FontWeight.Bold)
                    if (!hakemDrawState.aceRevealed) {
                        Text(
                            stringResource(R.string.hakem_draw_skip_hint),
                            color = HokmColors.SandShore,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }

            // Each player's label is aligned to its relative seat's edge of the table.
            view.players.forEach { player ->
                val alignment = when (relativeSeat(player.seatIndex)) {
                    RelativeSeat.BOTTOM -> Alignment.BottomCenter
                    RelativeSeat.RIGHT -> Alignment.CenterEnd
                    RelativeSeat.TOP -> Alignment.TopCenter
                    RelativeSeat.LEFT -> Alignment.CenterStart
                }
                // The turn border is shown only in trick play and choose-hokm. In other phases,
                // `activePlayerId` does not highlight anyone.
                val isTurn = player.id == view.activePlayerId &&
                    (view.phase == HokmPhase.TRICK_PLAY || view.phase == HokmPhase.CHOOSE_HOKM)
                Surface(
                    modifier = Modifier
                        .align(alignment)
                        .padding(6.dp)
                        .onGloballyPositioned {
                            // The same centre is stored both by player id and by seat index. Emoji
                            // bubbles use the id map, and dealt cards use the seat map.
                            val center = it.boundsInRoot().center
                            onPlayerAnchor(player.id, center)
                            onSeatAnchor(player.seatIndex, center)
                        },
                    shape = RoundedCornerShape(12.dp),
                    color = HokmColors.WalnutDark.copy(alpha = 0.88f),
                    border = BorderStroke(
                        if (isTurn) 2.dp else 1.dp,
                        if (isTurn) HokmColors.BrassLight else HokmColors.teamHighlight(player.team).copy(alpha = 0.6f)
                    ),
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        val isViewer = player.id == view.viewerPlayerId
                        // The viewer's own label gets the translated "you" suffix.
                        Text(
                            text = if (isViewer) "${player.displayName} (${stringResource(R.string.you_label)})" else player.displayName,
                            modifier = Modifier.widthIn(max = 110.dp),
                            color = HokmColors.ParchmentCream,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Any of four marks may appear: hakem, partner (a teammate other than the
                        // viewer), card count (other players holding cards) and the turn timer
                        // (active seat only, when a time is known).
                        val marks = listOfNotNull(
                            stringResource(R.string.hakem_badge).takeIf { player.isHakem },
                            stringResource(R.string.partner_badge).takeIf { !isViewer && player.team == view.viewerTeam },
                            stringResource(R.string.cards_count_short, NumberFormatter.formatInt(player.cardCount, locale))
                                .takeIf { !isViewer && player.cardCount > 0 },
                            turnSecondsRemaining?.takeIf { isTurn }?.let { "\u23F1 ${NumberFormatter.formatInt(it, locale)}" },
                        )
                        if (marks.isNotEmpty()) {
                            // The marks are joined with a middle dot. The line is coloured gold
                            // when that player is the hakem.
                            Text(
                                text = marks.joinToString(" · "),
                                color = if (player.isHakem) HokmColors.BrassGold else HokmColors.SandShore,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

// Takes the hand tray's place during the hakem draw: skip while the cards are dealt, then continue.
@Composable
private fun HakemDrawBottomBar(
    hakemDisplayName: String,
    animationComplete: Boolean,
    onSkipAnimation: () -> Unit,
    onReadyNextHand: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(HokmColors.WalnutDark)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The text reads "dealing" until the last card lands, then names the hakem.
        Text(
            text = if (animationComplete) {
                stringResource(R.string.hakem_draw_winner_msg, hakemDisplayName)
            } else {
                stringResource(R.string.hakem_draw_dealing)
            },
            color = HokmColors.ParchmentCream,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // Continue acknowledges the draw through the view model. Skip only ends the local
        // animation.
        if (animationComplete) {
            OverlayButton(stringResource(R.string.continue_btn), onReadyNextHand)
        } else {
            TextButton(onClick = onSkipAnimation) {
                Text(stringResource(R.string.hakem_draw_skip_hint), color = HokmColors.BrassLight)
            }
        }
    }
}

// The hakem picks the trump suit (or asks for a redeal when allowed); the others wait.
@Composable
private fun ChooseHokmOverlay(
    snapshot: PlayerGameView,
    onSelectSuit: (Suit) -> Unit,
    onRedeal: () -> Unit,
) {
    // The context is used to look up the translated suit names.
    val context = LocalContext.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        OverlayPanel {
            // Only the viewer in the hakem's seat sees the suit picker. Everyone else sees a
            // waiting message.
            if (snapshot.viewerSeatIndex == snapshot.hakemSeatIndex) {
                Text(stringResource(R.string.choose_hokm_title), color = HokmColors.InkDark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.choose_hokm_subtitle), color = HokmColors.InkMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One tile is drawn per `Suit` entry, in declaration order, and each submits
                    // that suit as hokm.
                    Suit.entries.forEach { suit ->
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(HokmColors.CardIvory)
                                .border(1.dp, HokmColors.BrassGold, RoundedCornerShape(10.dp))
                                .clickable { onSelectSuit(suit) }
                                .padding(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            SuitIcon(suit, 28.dp)
                            Text(GameTextFormatter.suitName(context, suit), color = HokmColors.InkDark, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                // The redeal button appears only when the snapshot allows a redeal.
                if (snapshot.canRequestRedeal) {
                    TextButton(onClick = onRedeal) {
                        Text(stringResource(R.string.redeal_below_ten_btn), color = HokmColors.WalnutMid, fontWeight = FontWeight.Bold)
                    }
                }
            } else {
                Text(stringResource(R.string.waiting_for_hakem_msg), color = HokmColors.InkDark, textAlign = TextAlign.Center)
            }
        }
    }
}

// The result of the hand just played and the button to the next hand.
@Composable
private fun HandSummaryOverlay(
    snapshot: PlayerGameView,
    onContinue: () -> Unit,
) {
    val context = LocalContext.current
    val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    // Without a hand summary, only the match score and the ready button or waiting text are shown.
    val summary = snapshot.lastHandSummary
    OverlayScrim {
        OverlayPanel {
            if (summary != null) {
                Text(GameTextFormatter.outcomeTitle(context, summary.outcomeType), color = HokmColors.InkDark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(
                        R.string.hand_winner_points_msg,
                        GameTextFormatter.teamName(context, summary.winningTeam),
                        NumberFormatter.formatInt(summary.pointsAwarded, locale)
                    ),
                    color = HokmColors.EmeraldConfirm,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    stringResource(R.string.tricks_result_label, teamPair(summary.tricksTeamA, summary.tricksTeamB, locale)),
                    color = HokmColors.InkDark,
                )
                // An unknown next hakem seat gives an empty name.
                val nextHakem = snapshot.players.firstOrNull { it.seatIndex == summary.nextHakemSeatIndex }?.displayName.orEmpty()
                Text(stringResource(R.string.next_hakem_label, nextHakem), color = HokmColors.InkMuted)
            }
            Text(
                "${stringResource(R.string.match_score_label)}: ${teamPair(snapshot.matchScoreTeamA, snapshot.matchScoreTeamB, locale)}",
                color = HokmColors.InkDark,
            )
            // Once the viewer has confirmed, the button is replaced by a message until the others
            // are ready.
            if (snapshot.viewerPlayerId in snapshot.readyForNextHandPlayerIds) {
                Text(stringResource(R.string.waiting_other_players), color = HokmColors.InkMuted)
            } else {
                OverlayButton(stringResource(R.string.next_hand_btn), onContinue)
            }
        }
    }
}

// The match result, with play again (when offered) and the way home.
@Composable
private fun MatchOverOverlay(
    snapshot: PlayerGameView,
    onExitGame: () -> Unit,
    onPlayAgain: (() -> Unit)?,
) {
    val context = LocalContext.current
    val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    // Builds "label: A – B" from a string resource and the two team values.
    fun pair(id: Int, a: Int, b: Int) = "${context.getString(id)}: ${teamPair(a, b, locale)}"
    OverlayScrim {
        OverlayPanel {
            val winner = snapshot.winnerTeam
            // The victory title appears only when `winnerTeam` equals `viewerTeam`.
            Text(
                stringResource(if (winner == snapshot.viewerTeam) R.string.match_victory_title else R.string.match_defeat_title),
                color = HokmColors.InkDark,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            // The winner banner needs a known winning team.
            if (winner != null) {
                Text(stringResource(R.string.match_winner_banner, GameTextFormatter.teamName(context, winner)), color = HokmColors.EmeraldConfirm, fontWeight = FontWeight.Bold)
            }
            Text(pair(R.string.match_score_label, snapshot.matchScoreTeamA, snapshot.matchScoreTeamB), color = HokmColors.InkDark)
            Text(pair(R.string.hands_won_label, snapshot.handsWonTeamA, snapshot.handsWonTeamB), color = HokmColors.InkMuted)
            Text(pair(R.string.kots_label, snapshot.kotsTeamA, snapshot.kotsTeamB), color = HokmColors.InkMuted)
            // Play again appears only when the caller passed a handler.
            if (onPlayAgain != null) {
                OverlayButton(stringResource(R.string.play_again_btn), onPlayAgain)
            }
            TextButton(onClick = onExitGame) {
                Text(stringResource(R.string.back_home_btn), color = HokmColors.WalnutMid, fontWeight = FontWeight.Bold)
            }
        }
    }
}

// The last completed trick in a dialog.
@Composable
private fun LastTrickDialog(
    completedTrick: CompletedTrick,
    snapshot: PlayerGameView,
    onDismiss: () -> Unit,
) {
    // The winning player is looked up by the trick's winning seat index.
    val winner = snapshot.players.first { it.seatIndex == completedTrick.winnerSeatIndex }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(18.dp), color = HokmColors.ParchmentCream) {
            // The content object is built and invoked on the spot, inside the dialog surface.
            LastTrickDialogContent(winner, onDismiss, completedTrick, snapshot)()
        }
    }
}

// Hot seat: an opaque curtain until the next player takes the device, so the hand below stays hidden.
@Composable
private fun PassAndPlayCurtain(
    nextPlayerName: String,
    onReady: () -> Unit,
) {
    // The curtain is opaque, and its empty tap detector swallows touches so nothing beneath can be
    // used.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(HokmColors.WalnutDark)
            .pointerInput(Unit) { detectTapGestures { } },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                stringResource(R.string.pass_device_title),
                color = HokmColors.BrassLight,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
            )
            Text(stringResource(R.string.pass_device_desc, nextPlayerName), color = HokmColors.SandShore, textAlign = TextAlign.Center)
            OverlayButton(stringResource(R.string.reveal_hand_btn), onReady)
        }
    }
}

// Team A's number, then team B's, e.g. "4 – 2".
private fun teamPair(teamA: Int, teamB: Int, locale: Locale): String =
    "${NumberFormatter.formatInt(teamA, locale)} \u2013 ${NumberFormatter.formatInt(teamB, locale)}"

// A dimmed layer over the whole screen that takes the taps, with its content centred.
@Composable
private fun OverlayScrim(content: @Composable () -> Unit) {
    // 55% black dims the game, and the empty tap handler stops taps reaching the table underneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f))
            .pointerInput(Unit) { detectTapGestures { } },
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

// The parchment card the overlays are drawn on.
@Composable
private fun OverlayPanel(content: @Composable ColumnScope.() -> Unit) {
    // The panel is capped at 360 dp wide with 24 dp of margin, so it stays readable on tablets.
    Surface(
        modifier = Modifier.padding(24.dp).widthIn(max = 360.dp),
        shape = RoundedCornerShape(18.dp),
        color = HokmColors.ParchmentCream,
        border = BorderStroke(1.5.dp, HokmColors.BrassGold),
        shadowElevation = 10.dp,
    ) {
        // Panel children are centred with 10 dp between them.
        Column(
            modifier = Modifier.padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/**
 * The shared brass-coloured primary button used by the overlays and the hakem draw bar.
 */
@Composable
private fun OverlayButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = HokmColors.BrassGold, contentColor = HokmColors.WalnutDark),
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}
