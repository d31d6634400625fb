/*
 * Wraps a GameSession for the UI by passing its flows through unchanged and adding local state for
 * a selected card, a briefly shown won trick and the last-trick dialog flag. Two collectors
 * started at construction keep the selection valid for each new view and time the trick display
 * from events. A first tap on a card selects it and a second tap plays it. onCleared cancels the
 * scope and closes the session.
 */
package com.telvovio.hokm.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvovio.hokm.model.Card
import com.telvovio.hokm.model.CompletedTrick
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.GameAction
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.model.HokmPhase
import com.telvovio.hokm.model.PlayerEmojiReaction
import com.telvovio.hokm.model.PlayerGameView
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GameViewModel(private val session: GameSession) : ViewModel() {
    val playerView: StateFlow<PlayerGameView?> = session.playerView
    val events: SharedFlow<GameEvent> = session.events
    val errors: SharedFlow<ErrorCode> = session.errors
    val emojiReactions: SharedFlow<PlayerEmojiReaction> = session.emojiReactions
    val connectionStatus: StateFlow<ConnectionStatus> = session.connectionStatus
    val turnSecondsRemaining: StateFlow<Int?> = session.turnSecondsRemaining
    val pendingPassAndPlayPlayerId: StateFlow<String?> = session.pendingPassAndPlayPlayerId

    /**
     * Card picked by a first tap and waiting for a confirming tap; the playerView collector clears
     * it once it stops being playable.
     */
    private val _selectedCard = MutableStateFlow<Card?>(null)
    val selectedCard: StateFlow<Card?> = _selectedCard.asStateFlow()

    /**
     * Won trick on display; only the events collector sets or clears it.
     */
    private val _displayedCompletedTrick = MutableStateFlow<CompletedTrick?>(null)
    val displayedCompletedTrick: StateFlow<CompletedTrick?> = _displayedCompletedTrick.asStateFlow()

    private val _showLastTrickDialog = MutableStateFlow(false)
    val showLastTrickDialog: StateFlow<Boolean> = _showLastTrickDialog.asStateFlow()

    init {
        viewModelScope.launch {
            // Drops the selection when the view is gone, the turn has passed, or the selected card
            // is no longer legal.
            playerView.collect { view ->
                if (view == null || !view.isViewerTurn || !view.legalCards.contains(_selectedCard.value)) {
                    _selectedCard.value = null
                }
            }
        }
        viewModelScope.launch {
            events.collect { event ->
                when (event) {
                    is GameEvent.TrickWon -> {
                        // Show the won trick briefly, then clear it unless another trick replaced it meanwhile.
                        _displayedCompletedTrick.value = event.trick
                        // collect handles events one at a time, so this delay also holds back
                        // later events for about 1.1 seconds.
                        delay(1_100)
                        if (_displayedCompletedTrick.value == event.trick) _displayedCompletedTrick.value = null
                    }
                    is GameEvent.HandCompleted, is GameEvent.HokmDeclared -> {
                        // A finished hand or a declared hokm removes any trick still on display.
                        _displayedCompletedTrick.value = null
                    }
                    else -> Unit
                }
            }
        }
    }

    fun onCardTapped(card: Card) {
        val view = playerView.value ?: return
        // Taps count only during trick play, on the viewer's turn and for legal cards; any other
        // tap leaves the selection as it was.
        if (!view.isViewerTurn || view.phase != HokmPhase.TRICK_PLAY || !view.legalCards.contains(card)) return
        // Tapping A selects A, and tapping A again clears the selection and plays A; tapping B
        // instead moves the selection to B.
        if (_selectedCard.value == card) {
            _selectedCard.value = null
            submit(GameAction.PlayCard(card))
        } else {
            _selectedCard.value = card
        }
    }

    /**
     * Same checks as onCardTapped, but plays on the first call with no selection step.
     */
    fun playCardDirectly(card: Card) {
        val view = playerView.value ?: return
        if (!view.isViewerTurn || view.phase != HokmPhase.TRICK_PLAY || !view.legalCards.contains(card)) return
        _selectedCard.value = null
        submit(GameAction.PlayCard(card))
    }

    fun clearSelectedCard() {
        _selectedCard.value = null
    }

    fun setShowLastTrickDialog(show: Boolean) {
        _showLastTrickDialog.value = show
    }

    fun acknowledgePassAndPlayCurtain() {
        session.acknowledgePassAndPlayCurtain()
    }

    /**
     * Returns at once; the send runs on viewModelScope, so onCleared cancels it if it is still
     * running.
     */
    fun submit(action: GameAction) {
        viewModelScope.launch { session.submit(action) }
    }

    fun sendEmoji(emoji: EmojiReaction) {
        viewModelScope.launch { session.sendEmoji(emoji) }
    }

    /** Public so that the route that replaces or drops this view model can clear it. */
    public override fun onCleared() {
        super.onCleared()
        // Clearing the view model closes the session it was given, and stops its own collectors
        // when a route clears it directly.
        viewModelScope.cancel()
        // Runs after the scope is cancelled, so the collectors have stopped before the session
        // they read from is closed.
        session.close()
    }
}
