package com.telvovio.hokm.game

import android.content.Context
import android.view.View
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.telvovio.hokm.R
import com.telvovio.hokm.audio.SoundEffects
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.CompletedTrick
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.ui.components.ActiveEmojiReaction
import com.telvovio.hokm.ui.components.DealAnimationRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State readers and writers used by the game screen, and the handlers for emoji,
// card taps and drag release.

private fun readPlayerView(playerView: State<PlayerGameView?>): PlayerGameView? = playerView.value

private fun readSelectedCard(selectedCard: State<Card?>): Card? = selectedCard.value

private fun readDisplayedCompletedTrick(displayedCompletedTrick: State<CompletedTrick?>): CompletedTrick? =
    displayedCompletedTrick.value

private fun readShowLastTrick(showLastTrick: State<Boolean>): Boolean = showLastTrick.value

private fun readTurnSeconds(turnSeconds: State<Int?>): Int? = turnSeconds.value

private fun readPendingPassPlayerId(pendingPassPlayerId: State<String?>): String? =
    pendingPassPlayerId.value

private fun readShowEmojiTray(showEmojiTray: State<Boolean>): Boolean = showEmojiTray.value

private fun writeShowEmojiTray(showEmojiTray: MutableState<Boolean>, value: Boolean) {
    showEmojiTray.value = value
}

/**
 * These two are internal rather than private, so the rest of the module can read and replace the
 * reaction list. Assign a new list to trigger recomposition; mutating the held one does not.
 */
internal fun readActiveReactions(activeReactions: State<List<ActiveEmojiReaction>>): List<ActiveEmojiReaction> =
    activeReactions.value

internal fun writeActiveReactions(
    activeReactions: MutableState<List<ActiveEmojiReaction>>,
    list: List<ActiveEmojiReaction>
) {
    activeReactions.value = list
}

private fun readPlayerAnchors(playerAnchors: State<Map<String, Offset>>): Map<String, Offset> =
    playerAnchors.value

private fun writePlayerAnchors(
    playerAnchors: MutableState<Map<String, Offset>>,
    map: Map<String, Offset>
) {
    playerAnchors.value = map
}

private fun readSeatAnchors(seatAnchors: State<Map<Int, Offset>>): Map<Int, Offset> = seatAnchors.value

private fun writeSeatAnchors(seatAnchors: MutableState<Map<Int, Offset>>, map: Map<Int, Offset>) {
    seatAnchors.value = map
}

private fun readTableCenter(tableCenter: State<Offset>): Offset = tableCenter.value

private fun writeTableCenter(tableCenter: MutableState<Offset>, value: Offset) {
    tableCenter.value = value
}

private fun readTableBoundsInRoot(tableBoundsInRoot: State<Rect?>): Rect? = tableBoundsInRoot.value

private fun writeTableBoundsInRoot(tableBoundsInRoot: MutableState<Rect?>, rect: Rect?) {
    tableBoundsInRoot.value = rect
}

private fun readHandTrayCenter(handTrayCenter: State<Offset>): Offset = handTrayCenter.value

private fun writeHandTrayCenter(handTrayCenter: MutableState<Offset>, value: Offset) {
    handTrayCenter.value = value
}

private fun readOverlayRootOffset(overlayRootOffset: State<Offset>): Offset = overlayRootOffset.value

private fun writeOverlayRootOffset(overlayRootOffset: MutableState<Offset>, value: Offset) {
    overlayRootOffset.value = value
}

private fun readEmojiBtnCenter(emojiBtnCenter: State<Offset?>): Offset? = emojiBtnCenter.value

private fun writeEmojiBtnCenter(emojiBtnCenter: MutableState<Offset?>, offset: Offset?) {
    emojiBtnCenter.value = offset
}

private fun readActiveDeal(activeDeal: State<DealAnimationRequest?>): DealAnimationRequest? =
    activeDeal.value

private fun writeActiveDeal(activeDeal: MutableState<DealAnimationRequest?>, request: DealAnimationRequest?) {
    activeDeal.value = request
}

private fun readActiveDrag(activeDrag: State<ActiveCardDrag?>): ActiveCardDrag? = activeDrag.value

private fun writeActiveDrag(activeDrag: MutableState<ActiveCardDrag?>, drag: ActiveCardDrag?) {
    activeDrag.value = drag
}

private fun readVisibleViewerCardCount(visibleViewerCardCount: State<Int?>): Int? =
    visibleViewerCardCount.value

private fun writeVisibleViewerCardCount(visibleViewerCardCount: MutableState<Int?>, integer: Int?) {
    visibleViewerCardCount.value = integer
}

private fun readPreviousPhase(previousPhase: State<HokmPhase?>): HokmPhase? = previousPhase.value

private fun writePreviousPhase(previousPhase: MutableState<HokmPhase?>, phase: HokmPhase?) {
    previousPhase.value = phase
}

private fun readLastInitialDealKey(lastInitialDealKey: State<String?>): String? =
    lastInitialDealKey.value

private fun writeLastInitialDealKey(lastInitialDealKey: MutableState<String?>, s: String?) {
    lastInitialDealKey.value = s
}

/**
 * Long, int and float states are read through longValue, intValue and floatValue, so the primitive
 * is read without boxing.
 */
private fun readDealRequestSeq(dealRequestSeq: MutableLongState): Long = dealRequestSeq.longValue

private fun writeDealRequestSeq(dealRequestSeq: MutableLongState, value: Long) {
    dealRequestSeq.longValue = value
}

private fun readHakemLandedCount(hakemLandedCount: MutableIntState): Int = hakemLandedCount.intValue

private fun writeHakemLandedCount(hakemLandedCount: MutableIntState, value: Int) {
    hakemLandedCount.intValue = value
}

private fun readHakemFlyingIndex(hakemFlyingIndex: MutableIntState): Int = hakemFlyingIndex.intValue

private fun writeHakemFlyingIndex(hakemFlyingIndex: MutableIntState, value: Int) {
    hakemFlyingIndex.intValue = value
}

private fun readHakemFlightProgress(hakemFlightProgress: MutableFloatState): Float = hakemFlightProgress.floatValue

private fun writeHakemFlightProgress(hakemFlightProgress: MutableFloatState, value: Float) {
    hakemFlightProgress.floatValue = value
}

private fun readHakemDrawSkipped(hakemDrawSkipped: State<Boolean>): Boolean = hakemDrawSkipped.value

private fun writeHakemDrawSkipped(hakemDrawSkipped: MutableState<Boolean>, value: Boolean) {
    hakemDrawSkipped.value = value
}

private fun readHakemAceSoundPlayed(hakemAceSoundPlayed: State<Boolean>): Boolean = hakemAceSoundPlayed.value

private fun writeHakemAceSoundPlayed(hakemAceSoundPlayed: MutableState<Boolean>, value: Boolean) {
    hakemAceSoundPlayed.value = value
}

private fun onEmojiSelected(
    viewModel: GameViewModel,
    showEmojiTray: MutableState<Boolean>,
    emoji: EmojiReaction
) {
    // The tray is closed before the emoji is sent, so it hides even if the send does nothing
    // visible.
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
    if (readActiveDeal(activeDeal) != null) return
    // A card is played only when it is in the viewer's legal cards and it is also the viewer's
    // turn. A legal card tapped out of turn falls through to the next check.
    if (card in currentView.legalCards && currentView.isViewerTurn) {
        soundEffects.vibrateTap(view, hapticsEnabled)
        viewModel.onCardTapped(card)
    } else if (currentView.isViewerTurn && currentView.phase == HokmPhase.TRICK_PLAY) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so it runs in a
        // launched coroutine rather than blocking the tap handler.
        scope.launch {
            val message = context.getString(R.string.snackbar_must_follow_suit)
            // This uses a long duration with a dismiss action, so the rule stays readable and the
            // player can close it early.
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
    // The drag state is read before it is cleared, since it is nulled on the next line. A release
    // plays only when the tracked drag is still for this same card and the card was over the
    // table. A release for any other card does nothing beyond the clear.
    val shouldPlay = readActiveDrag(activeDrag)?.card == card && isDraggingOverTable
    // The drag is cleared on every release, even one away from the table, so the card is never
    // left marked as dragged.
    writeActiveDrag(activeDrag, null)
    if (shouldPlay) {
        soundEffects.vibrateTap(view, hapticsEnabled)
        viewModel.playCardDirectly(card)
    }
}

private fun onDragSnackbarRequested(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    // This is a short message with no dismiss action, shown in its own coroutine because
    // showSnackbar suspends.
    scope.launch {
        val dragMessage = context.getString(R.string.snackbar_drag_not_ready)
        snackbarHostState.showSnackbar(
            message = dragMessage,
            duration = SnackbarDuration.Short
        )
    }
}
