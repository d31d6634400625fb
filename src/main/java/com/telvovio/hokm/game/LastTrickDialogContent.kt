package com.telvovio.hokm.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.CompletedTrick
import com.telvovio.hokm.model.PlayerGameView
import com.telvovio.hokm.model.PublicPlayerInfo
import com.telvovio.hokm.ui.components.PlayingCardFace
import com.telvovio.hokm.ui.theme.HokmColors

private class LastTrickDialogContent(
    private val winner: PublicPlayerInfo,
    private val onDismiss: () -> Unit,
    private val trick: CompletedTrick,
    private val view: PlayerGameView,
) : @Composable () -> Unit {
    @Composable
override fun invoke() {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.last_trick_title),
                color = HokmColors.walnutDark,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                stringResource(R.string.trick_winner_banner, winner.displayName),
                color = HokmColors.emeraldConfirm,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cards are laid out in the order of trick.cards, one column per play.
                trick.cards.forEach { play ->
                    val player = view.players.first { it.seatIndex == play.seatIndex }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // A card can carry both highlights: the trump highlight when its suit
                        // matches hokmSuit, and the winner highlight when its seat won the trick.
                        PlayingCardFace(
                            card = play.card,
                            widthDp = 54.dp,
                            heightDp = 78.dp,
                            highlight = play.card.suit == view.hokmSuit,
                            winnerHighlight = play.seatIndex == trick.winnerSeatIndex,
                        )
                        Text(
                            text = player.displayName.substringBefore(" (").trim().ifEmpty { player.displayName },
                            modifier = Modifier.widthIn(max = 58.dp),
                            color = HokmColors.inkDark,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            Button(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = HokmColors.walnutDark,
                    contentColor = HokmColors.brassLight,
                ),
            ) {
                Text(stringResource(R.string.continue_text), fontWeight = FontWeight.Bold)
            }
        }
    }
}
