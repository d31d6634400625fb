package com.telvovio.hokm.game

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.telvovio.hokm.audio.SoundEffects
import com.telvovio.hokm.i18n.GameTextFormatter
import com.telvovio.hokm.model.GameEvent
import com.telvovio.hokm.ui.components.ActiveEmojiReaction

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Top-level game surface with sound effects, error snackbars and emoji reaction collectors.
 */
@Composable
internal fun GameScreen(
    viewModel: GameViewModel,
    soundEffects: SoundEffects,
    soundEnabled: Boolean,
    animationsEnabled: Boolean = true,
    darkTheme: Boolean,
    onToggleTheme: () -> Unit,
    onOpenSettings: () -> Unit,
    onExitToHome: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var activeReactions by remember { mutableStateOf(emptyList<ActiveEmojiReaction>()) }

    // One-shot domain errors are shown as translated snackbars.
    LaunchedEffect(viewModel, snackbarHostState, context) {
        // showSnackbar suspends until the snackbar is dismissed, so errors appear one at a time in
        // arrival order.
        viewModel.errors.collect { error ->
            snackbarHostState.showSnackbar(GameTextFormatter.errorMessage(context, error))
        }
    }

    // soundEnabled is a key, so changing it restarts the collector and later sounds use the
    // current setting.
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
        viewModel.reactions.collect { reaction ->
            val current = viewModel.playerView.value ?: return@collect
            val actor = current.players.firstOrNull { player -> player.id == reaction.playerId } ?: return@collect
            val nextReaction = ActiveEmojiReaction(reaction, actor.displayName, actor.team, actor.id == current.viewerPlayerId)
            // Keeps the six newest reactions; a seventh pushes out the oldest.
            activeReactions = (activeReactions + nextReaction).takeLast(6)
            // Removal runs in its own coroutine so the 2.4 s wait never holds up collecting later
            // reactions; if takeLast already dropped this entry, the filter does nothing.
            scope.launch {
                delay(2_400)
                activeReactions = activeReactions.filterNot { it.reaction.id == reaction.id }
            }
        }
    }

    // SnackbarHost comes after content so snackbars draw on top of the game.
    Box(Modifier.fillMaxSize()) {
        content()
        SnackbarHost(snackbarHostState)
    }
}
