package com.telvovio.hokm.lobby

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.EmojiReaction
import com.telvovio.hokm.model.SeatInfo
import com.telvovio.hokm.model.TableDetail
import com.telvovio.hokm.ui.components.EmojiPickerTray
import com.telvovio.hokm.ui.theme.HokmColors

/** Top bar title: a small eyebrow line above the title. */
@Composable
internal fun HokmBrandMark(eyebrow: String, title: String) {
    Column {
        Text(eyebrow, style = MaterialTheme.typography.labelSmall, color = HokmColors.BrassGold, maxLines = 1)
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun topBarColors(): TopAppBarColors =
    TopAppBarDefaults.topAppBarColors(
        containerColor = HokmColors.WalnutDark.copy(alpha = 0.92f),
        navigationIconContentColor = HokmColors.BrassLight,
        titleContentColor = HokmColors.BrassLight,
    )

/** A brass hairline under the top bar. */
internal fun Modifier.hokmTopBarTreatment(): Modifier = drawBehind {
    drawLine(HokmColors.BrassGold, Offset(0f, size.height), Offset(size.width, size.height), 1.dp.toPx())
}

/** The emoji tray over the seats; it only sends while [canSend]. */
@Composable
internal fun WaitingRoomEmojiTrayOverlay(
    visible: Boolean,
    canSend: Boolean,
    onEmojiSelected: (EmojiReaction) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (visible) {
        EmojiPickerTray(
            onSelectEmoji = { if (canSend) onEmojiSelected(it) },
            modifier = modifier.alpha(if (canSend) 1f else 0.5f),
        )
    }
}

/** The table code, a copy button and the seat hint. */
@Composable
internal fun WaitingRoomInviteContent(clipboard: ClipboardManager, current: TableDetail) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            stringResource(R.string.table_code_display, current.summary.tableCode),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = HokmColors.BrassLight,
        )
        OutlinedButton(
            onClick = { clipboard.setText(AnnotatedString(current.summary.tableCode)) },
            border = BorderStroke(1.dp, HokmColors.BrassGold),
        ) {
            Icon(Icons.Default.ContentCopy, contentDescription = null, tint = HokmColors.BrassLight)
            Text(stringResource(R.string.copy_code), color = HokmColors.BrassLight, modifier = Modifier.padding(start = 6.dp))
        }
        Text(stringResource(R.string.tap_seat_to_swap_hint), style = MaterialTheme.typography.bodySmall, color = HokmColors.ParchmentWarm)
    }
}

@Composable
internal fun BackNavigationIcon() =
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.leave_table))

@Composable
internal fun StartGameLabel() = Text(stringResource(R.string.start_game), fontWeight = FontWeight.Bold)

/** The occupant's initials inside the team-coloured circle. */
@Composable
internal fun TeamSeatAvatar(occupant: SeatInfo) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            occupant.displayName.take(2).uppercase(),
            style = MaterialTheme.typography.labelSmall,
            color = HokmColors.CardCream,
            fontWeight = FontWeight.Bold,
        )
    }
}
