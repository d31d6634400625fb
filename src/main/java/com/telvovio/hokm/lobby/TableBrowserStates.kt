package com.telvovio.hokm.lobby

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.TableSummary
import com.telvovio.hokm.ui.theme.HokmColors
import java.util.Locale

/** The server could not be reached: title, hint and a Retry button. */
@Composable
internal fun OfflineBanner(onRetry: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        color = HokmColors.ParchmentCream.copy(alpha = 0.96f),
        border = BorderStroke(1.5.dp, HokmColors.CrimsonAlert),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                stringResource(R.string.server_offline_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = HokmColors.CrimsonAlert,
            )
            Text(stringResource(R.string.server_offline_desc), style = MaterialTheme.typography.bodySmall, color = HokmColors.InkMuted)
            Button(
                onClick = onRetry,
                colors = ButtonDefaults.buttonColors(containerColor = HokmColors.WalnutDark, contentColor = HokmColors.BrassLight),
            ) { Text(stringResource(R.string.retry)) }
        }
    }
}

/** Retry with the browser's current filters. */
@Composable
internal fun OfflineBanner(viewModel: LobbyViewModel, openOnly: MutableState<Boolean>, noPasscodeOnly: MutableState<Boolean>) =
    OfflineBanner(onRetry = { viewModel.refreshTables(openOnly.value, noPasscodeOnly.value) })

@Composable
internal fun LoadingState() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = HokmColors.BrassLight)
    }
}

@Composable
internal fun EmptyState(@StringRes title: Int, @StringRes hint: Int) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            stringResource(title),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = HokmColors.BrassLight,
            textAlign = TextAlign.Center,
        )
        Text(stringResource(hint), style = MaterialTheme.typography.bodyMedium, color = HokmColors.ParchmentCream, textAlign = TextAlign.Center)
    }
}

/** A table card that opens the passcode prompt for a locked table and joins an open one. */
@Composable
internal fun TableBrowserItem(
    summary: TableSummary,
    locale: Locale,
    viewModel: LobbyViewModel,
    onEnteredWaitingRoom: () -> Unit,
    passcodeInput: MutableState<String>,
    passcodeTargetTable: MutableState<TableSummary?>,
) = TableCard(summary, locale) {
    if (summary.hasPasscode) {
        passcodeInput.value = ""
        passcodeTargetTable.value = summary
    } else {
        viewModel.joinTable(summary.tableId, null, onEnteredWaitingRoom)
    }
}
